// Stand-in for the Minecraft client and Fabric Loader, not the game: loads the client entrypoints named in
// fabric.mod.json, then plays the game's part on typed commands and prints what the mods make happen.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class Main {
    private static final int SCALED_WIDTH = 480;
    private static final int SCALED_HEIGHT = 270;
    private static final class_310 CLIENT = class_310.method_1551();
    private static final List<String> OUTPUT = new ArrayList<>();

    static {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            String modJson = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only a flat array of class-name strings under "client" is read; Fabric Loader also
            // takes entrypoint objects with an adapter and value, and runs the "main" entrypoints
            // before these.
            Matcher clientList = Pattern.compile("\"client\"\\s*:\\s*\\[([^\\]]*)]").matcher(modJson);
            Matcher entrypoint = Pattern.compile("\"([^\"]+)\"").matcher(clientList.find() ? clientList.group(1) : "");
            while (entrypoint.find()) {
                ((ClientModInitializer) Class.forName(entrypoint.group(1)).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mod from fabric.mod.json", e);
        }
    }

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            run(line.trim());
            takeOutput().forEach(System.out::println);
        }
    }

    public static void run(String line) throws InterruptedException {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "join" -> join(rest.split(" +"));
            case "leave" -> leave();
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "chat" -> chat(rest);
            case "key" -> key(rest.charAt(0));
            case "hold" -> hold(rest);
            case "screen" -> screen(rest.equals("open"));
            case "hud" -> hud(rest.equals("hide"));
            case "render" -> render();
            case "wait" -> sleep(Long.parseLong(rest));
            case "" -> { }
            default -> OUTPUT.add("unknown command: " + words[0]
                    + " (join NAME..., leave, tick [N], chat TEXT, key LETTER, hold [NAME], screen open|close, hud hide|show, render, wait MS)");
        }
    }

    // Lines the server received, chat that was shown and what the HUD drew, since the last call
    public static List<String> takeOutput() {
        List<String> taken = List.copyOf(OUTPUT);
        OUTPUT.clear();
        return taken;
    }

    public static void join(String... names) {
        CLIENT.connection = new class_634(List.of(names), received -> OUTPUT.add("server: " + received));
        CLIENT.field_1724 = new class_746();
    }

    public static void leave() {
        CLIENT.connection = null;
        CLIENT.field_1724 = null;
    }

    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
        }
    }

    public static void chat(String text) {
        class_2561 message = class_2561.literal(text);
        if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
            OUTPUT.add("chat: " + text);
            ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
        }
    }

    // GLFW's key code for a letter is its upper-case character
    public static void key(char letter) {
        class_304 binding = KeyBindingHelper.bindingFor(Character.toUpperCase(letter));
        if (binding != null) {
            binding.press();
        }
        tick(1);
    }

    public static void hold(String itemName) {
        if (CLIENT.field_1724 != null) {
            CLIENT.field_1724.mainHand = itemName.isEmpty() ? class_1799.EMPTY : new class_1799(itemName);
        }
    }

    public static void screen(boolean open) {
        // Assigns the field directly, so no screen's init or removed runs, as the game's setScreen
        // would do.
        CLIENT.field_1755 = open ? new class_437() : null;
    }

    public static void hud(boolean hidden) {
        CLIENT.field_1690.field_1842 = hidden;
    }

    public static void render() {
        class_332 context = new class_332(SCALED_WIDTH, SCALED_HEIGHT);
        // Fires the callback even when field_1842 is set, whereas the game does not render the HUD
        // then.
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
        context.calls().forEach(call -> OUTPUT.add("hud: " + call));
    }

    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}
