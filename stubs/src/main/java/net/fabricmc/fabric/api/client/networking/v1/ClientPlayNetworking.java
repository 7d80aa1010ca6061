// Stand-in for Fabric API's client play networking, not Fabric API: payloads go to the connected server stand-in.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        class_634 connection = class_310.method_1551().method_1562();
        return connection != null && connection.takesChannel(id.id());
    }

    public static void send(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9129 buffer = new class_9129();
        PayloadTypeRegistry.playC2S().codec(id).encode(buffer, payload);
        // Delivered in-process; with no connection this throws NullPointerException, not Fabric
        // API's IllegalStateException.
        class_310.method_1551().method_1562().receivePayload(id, buffer);
    }
}
