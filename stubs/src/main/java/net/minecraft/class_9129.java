// Stand-in for the game's packet byte buffer, not the game: strings as a VarInt length and UTF-8 bytes.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class class_9129 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readIndex;

    /**
     * Writes a string of any length, unlike the game, which rejects strings over 32767 chars.
     */
    public class_9129 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            written.write(length & 0x7F | 0x80);
            length >>>= 7;
        }
        written.write(length);
        written.writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        byte[] bytes = written.toByteArray();
        int length = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = bytes[readIndex++];
            length |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                break;
            }
        }
        String value = new String(bytes, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        // IllegalStateException here, where the game throws DecoderException.
        if (value.length() > maxLength) {
            throw new IllegalStateException("String of " + value.length() + " chars is longer than " + maxLength);
        }
        return value;
    }
}
