/*
 * Exercises the mod by feeding text commands to Main.run and checking the lines Main.takeOutput
 * returns: what reaches the server, what chat shows and what the HUD draws. HUD state lives in
 * static objects such as BloodlineClientHudState.INSTANCE and the registered key bindings, so it
 * carries from one test to the next unless a test undoes it. drawnSlots turns one render into slot
 * names, and a few tests read the slot records directly for names and cooldowns.
 */
package dev.galranix.bloodlinehotkeys.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the mod through the stand-in game client, which loads it from fabric.mod.json as the game would
class BloodlineHotkeysTest {
    /**
     * Only textures drawn as found on the classpath match, so a slot whose icon file is absent
     * drops out of drawnSlots. The name is the word before .png, such as pause.
     */
    private static final Pattern TEXTURE = Pattern.compile("abilities/(\\w+)\\.png found");

    // Each test starts as a player who joined a bloodline server and left it: keys taken, state reset
    @BeforeEach
    void joinAndLeave() throws InterruptedException {
        // Closing the screen and showing the HUD first means a screen or hidden HUD left by an
        // earlier test cannot block keys or drawing.
        play("screen close", "hud show", "join bloodlinemod", "tick", "leave", "tick");
    }

    /**
     * The commands run in the given order and output is read once, after the last, so one returned
     * list covers them all.
     */
    private static List<String> play(String... commands) throws InterruptedException {
        for (String command : commands) {
            Main.run(command);
        }
        return Main.takeOutput();
    }

    // The slots the HUD draws, in order, each shaded one marked locked
    private static List<String> drawnSlots() throws InterruptedException {
        List<String> slots = new ArrayList<>();
        for (String line : play("render")) {
            Matcher texture = TEXTURE.matcher(line);
            if (texture.find()) {
                slots.add(texture.group(1));
            } else if (line.endsWith("#99000000")) {
                slots.set(slots.size() - 1, slots.get(slots.size() - 1) + " locked");
            }
        }
        return slots;
    }

    // The jobs

    @Test
    void loadRegistersThePayloadTypeAndTheFiveKeys() {
        // A non-null codec under bloodline:hotkey in the client-to-server registry shows that
        // loading the mod registered the payload.
        assertNotNull(PayloadTypeRegistry.playC2S().codec(class_2960.method_60655("bloodline", "hotkey")));
        String keys = "VBNGH";
        for (int i = 0; i < keys.length(); i++) {
            // The char widens to the int key code the helper stores, so V to H map to slots 1 to 5
            // in that order.
            class_304 binding = KeyBindingHelper.bindingFor(keys.charAt(i));
            assertEquals("key.bloodline.slot" + (i + 1), binding.translationKey);
            assertEquals("bloodline_hotkeys:hotkeys", binding.category.id().toString());
        }
    }

    @Test
    void hudTurnsOnWithBloodlinemodAndSaysHelloEachSecondUntilSynced() throws InterruptedException {
        // A server with the payload channel but no bloodlinemod command leaves the HUD off: no
        // hello and no drawing.
        assertEquals(List.of(), play("join bloodline:hotkey", "tick", "render"));
        // The first tick sends the hello as a payload; the second tick sends nothing because less
        // than a second has passed.
        assertEquals(List.of("server: bloodline:hotkey hello"), play("join bloodlinemod bloodline:hotkey", "tick", "tick"));
        assertEquals(List.of("server: bloodline:hotkey hello"), play("wait 1010", "tick"));
        // Once a sync line arrives the hellos stop, and the sync line itself is not shown.
        assertEquals(List.of(), play("chat [BloodlineSync] earthian:5", "wait 1010", "tick"));
        play("leave", "tick", "join bloodlinemod", "tick");
        // After leaving and rejoining, the earthian:5 sync is gone; these are the three slots an
        // aqua:1 sync draws elsewhere in this class.
        assertEquals(List.of("exertion", "suffocation locked", "water_domain locked"), drawnSlots());
        // Only three slots exist, so the fifth key sends nothing.
        assertEquals(List.of(), play("key H"));
    }

    @Test
    void syncLineIsHiddenAndSetsSlotsLevelAndMode() throws InterruptedException {
        // Without the payload channel the hello goes as the /bloodlinemod command, and the hidden
        // sync line adds no output.
        assertEquals(List.of("server: /bloodlinemod"), play("join bloodlinemod", "tick", "chat [BloodlineSync] voider:3:public"));
        assertEquals(List.of("pause", "silent_killer", "mind_control", "enderman_guard locked", "infinite_void_domain locked"),
                drawnSlots());
        // The public mode renames slot five, while its icon stays infinite_void_domain.
        assertEquals("Void Collapse", BloodlineClientHudState.INSTANCE.slots().get(4).displayName());
    }

    @Test
    void hudLinesAreHiddenAndStartBarsCooldownAndNotice() throws InterruptedException {
        // Durations are in milliseconds: 20000 becomes the 20s label, and cooldown:ability4
        // targets the fourth slot.
        List<String> out = play("join bloodlinemod", "tick", "chat [BloodlineSync] earthian:5",
                "chat [BloodlineHud] earthian_cage:20000", "chat [BloodlineHud] void_flight:10000",
                "chat [BloodlineHud] cooldown:ability4:60000", "chat [BloodlineHud] notice:error:Cage broken", "render");
        assertEquals("server: /bloodlinemod", out.get(0));
        // Boxes are 32 wide and 39 apart, so the fourth starts at 146 + 3 × 39 = 263.
        assertTrue(out.contains("hud: fill 263,170 to 295,202 #CFFFFFFF"));
        // Text is centred on x 240: "Cage broken" is 11 × 6 = 66 wide, and 240 − 33 = 207;
        // likewise 195 + 45 and 189 + 51 give 240.
        assertTrue(out.contains("hud: text \"Cage broken\" at 207,110 #FFFFB3B3"));
        assertTrue(out.contains("hud: text \"Void Flight 10s\" at 195,142 #FFB48BFF"));
        assertTrue(out.contains("hud: text \"Obsidian Cage 20s\" at 189,124 #FFEAD7B2"));
        // The notice is gone within 2.3 seconds.
        assertTrue(play("wait 2300", "render").stream().noneMatch(line -> line.contains("Cage broken")));
        // The cooldown outlasts a later sync line and a turn with the OmniBlade in hand
        assertTrue(play("chat [BloodlineSync] earthian:5", "hold OmniBlade", "tick", "hold", "tick", "render").stream()
                .anyMatch(line -> line.endsWith("to 295,202 #CFFFFFFF")));
    }

    @Test
    void chatHintsAreShownAndSwitchBloodlineAndLevel() throws InterruptedException {
        // Plain hint lines stay visible in chat, unlike sync lines, yet still set the bloodline
        // and level.
        assertEquals(List.of("server: /bloodlinemod", "chat: Switched to Voider level 2"),
                play("join bloodlinemod", "tick", "chat Switched to Voider level 2"));
        assertEquals(List.of("pause", "silent_killer", "mind_control locked", "enderman_guard locked", "infinite_void_domain locked"),
                drawnSlots());
        play("chat Earthian upgraded to level 4");
        assertEquals(List.of("ground_slam", "world_break", "world_break", "obsidian_cage", "consume locked"), drawnSlots());
        play("chat Bloodline loaded: Omni");
        // A hint with no level draws three Omni slots with none locked.
        assertEquals(List.of("omni_override", "trait_shift", "omni_override"), drawnSlots());
        play("chat Your bloodline is Spartan level 1");
        // Each of the four hint phrasings is recognised.
        assertEquals(List.of("fireball", "eternal_flames locked", "rage_of_sparta locked", "flame_barrier locked", "spartas_domain locked"),
                drawnSlots());
    }

    @Test
    void hotkeysSendTheirSlotsCommandsAsPayloads() throws InterruptedException {
        play("join bloodlinemod bloodline:hotkey", "tick", "chat [BloodlineSync] earthian:5");
        // With the channel present, V and H go as payloads naming ability1 and ability5, not as
        // chat commands.
        assertEquals(List.of("server: bloodline:hotkey ability1", "server: bloodline:hotkey ability5"), play("key V", "key H"));
    }

    @Test
    void holdingOmniBladeSwapsToItsSlotsUntilLetGo() throws InterruptedException {
        play("join bloodlinemod", "tick", "chat [BloodlineSync] aqua:1", "hold OmniBlade", "tick");
        assertEquals(List.of("judgement_slash", "trait_rend", "rift_step", "execution_decree", "domain_break"), drawnSlots());
        play("hold", "tick");
        // Letting go of the blade restores the aqua slots without a new sync.
        assertEquals(List.of("exertion", "suffocation locked", "water_domain locked"), drawnSlots());
    }

    @Test
    void hudDrawsTheSlotBarCentredAboveTheBottomWithIconsAndLocks() throws InterruptedException {
        List<String> out = play("join bloodlinemod", "tick", "chat [BloodlineSync] earthian:4", "render");
        // Index 0 is the hello, so index 1 is the first box: five boxes 39 apart span 146 to 334,
        // centred on 240, with the top at y 170.
        assertEquals("hud: fill 146,170 to 178,202 #AA241911", out.get(1));
        assertEquals(List.of("ground_slam", "world_break", "world_break", "obsidian_cage", "consume locked"), drawnSlots());
    }

    // The hello

    @Test
    void helloFallsBackToTheChatCommandAndStopsAfterTwelveTries() throws InterruptedException {
        List<String> sent = new ArrayList<>(play("join bloodlinemod"));
        for (int i = 0; i < 13; i++) {
            sent.addAll(play("tick", "wait 1010"));
        }
        // Thirteen tick-and-wait rounds give only twelve hellos, so the thirteenth try is skipped.
        assertEquals(Collections.nCopies(12, "server: /bloodlinemod"), sent);
    }

    // Sync lines and levels

    @Test
    void syncLineWithTooFewPartsIsShownAsChatAndChangesNothing() throws InterruptedException {
        play("join bloodlinemod", "tick", "chat [BloodlineSync] earthian:2");
        assertEquals(List.of("chat: [BloodlineSync] voider"), play("chat [BloodlineSync] voider"));
        // The earthian:2 state stays, with two slots open.
        assertEquals(List.of("ground_slam", "world_break", "world_break locked", "obsidian_cage locked", "consume locked"), drawnSlots());
    }

    @Test
    void levelsAreHeldToOneToFiveAndUnlockSlotsUpToThem() throws InterruptedException {
        play("join bloodlinemod", "tick", "chat [BloodlineSync] spartan:9");
        // Level 9 is held to 5, opening every slot; level 0 below is held to 1.
        assertEquals(List.of("fireball", "eternal_flames", "rage_of_sparta", "flame_barrier", "spartas_domain"), drawnSlots());
        play("chat [BloodlineSync] spartan:0");
        assertEquals(List.of("fireball", "eternal_flames locked", "rage_of_sparta locked", "flame_barrier locked", "spartas_domain locked"),
                drawnSlots());
    }

    @Test
    void publicModeRenamesTheFifthSlotAndChangesItsCooldownUntilAnotherModeArrives() throws InterruptedException {
        // The second line has no mode, so public_smp from the first stays in force.
        play("join bloodlinemod", "tick", "chat [BloodlineSync] spartan:5:public_smp", "chat [BloodlineSync] spartan:5");
        BloodlineHudSlot slot = BloodlineClientHudState.INSTANCE.slots().get(4);
        assertEquals("Inferno Rush", slot.displayName());
        assertEquals(1800, slot.previewCooldownSeconds());
        play("chat [BloodlineSync] spartan:5:scripted");
        slot = BloodlineClientHudState.INSTANCE.slots().get(4);
        assertEquals("Sparta's Domain", slot.displayName());
        // Scripted mode brings back the 86400 s cooldown, against 1800 s in public mode.
        assertEquals(86400, slot.previewCooldownSeconds());
    }

    // HUD lines

    @Test
    void cooldownLineForAnUnknownCommandIsHiddenAndChangesNothing() throws InterruptedException {
        play("join bloodlinemod", "tick", "chat [BloodlineSync] earthian:5");
        List<BloodlineHudSlot> before = BloodlineClientHudState.INSTANCE.slots();
        // There is no ninth slot, yet the line is still hidden from chat.
        assertEquals(List.of(), play("chat [BloodlineHud] cooldown:ability9:60000"));
        assertEquals(before, BloodlineClientHudState.INSTANCE.slots());
    }

    // Hotkeys

    @Test
    void hotkeysFallBackToChatCommandsWithoutThePayloadChannel() throws InterruptedException {
        play("join bloodlinemod", "tick", "chat [BloodlineSync] aqua:3");
        // N is slot 3, sent as the /ability3 command because the server lacks the channel.
        assertEquals(List.of("server: /ability3"), play("key N"));
    }

    @Test
    void hotkeysSendNothingForLockedOrMissingSlotsWithAScreenOpenOrOffABloodlineServer() throws InterruptedException {
        play("join bloodlinemod", "tick", "chat [BloodlineSync] aqua:1");
        // B is slot 2, locked at level 1, and G is slot 4, which aqua lacks.
        assertEquals(List.of(), play("key B", "key G"));
        assertEquals(List.of(), play("screen open", "key V"));
        // A server without the bloodlinemod command counts as off a bloodline server.
        assertEquals(List.of(), play("screen close", "join lobby", "key V"));
    }

    @Test
    void hotkeyPayloadRefusesCommandsOverSixtyFourChars() throws InterruptedException {
        play("join bloodlinemod bloodline:hotkey");
        // Sixty-four characters is the inclusive limit; sixty-five throws IllegalStateException.
        assertTrue(BloodlineNetworking.sendHotkey("a".repeat(64)));
        assertThrows(IllegalStateException.class, () -> BloodlineNetworking.sendHotkey("a".repeat(65)));
    }

    // HUD render

    @Test
    void hudDrawsNothingWhenHiddenOrWithNoPlayerInGame() throws InterruptedException {
        play("join bloodlinemod", "tick");
        assertEquals(List.of(), play("hud hide", "render"));
        // Leaving removes the player, and nothing is drawn even with the HUD shown.
        assertEquals(List.of(), play("hud show", "leave", "render"));
    }
}
