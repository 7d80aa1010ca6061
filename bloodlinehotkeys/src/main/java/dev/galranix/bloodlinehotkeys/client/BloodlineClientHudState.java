/*
 * Holds the client HUD state as one shared singleton. This covers the live slot list, a saved slot
 * list per profile, the current bloodline key, level and mode, handshake progress, and end times
 * for the cage bar, the void flight bar and a short notice. Chat lines feed it: tagged server
 * lines through captureHiddenMessage and plain text through captureBloodlineHint. Cooldowns arrive
 * through syncSlotCooldown. tick resets everything when disconnected, enables the HUD only when
 * the server's command tree offers bloodlinemod, switches profile by the OmniBlade item, and
 * retries the handshake. Every timer is an absolute System.currentTimeMillis value compared with
 * the caller's now.
 */
package dev.galranix.bloodlinehotkeys.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_310;

public final class BloodlineClientHudState {
    public static final BloodlineClientHudState INSTANCE = new BloodlineClientHudState();

    /**
     * The slots currently shown; it is replaced in place by setProfile and syncSlotCooldown, and
     * readers get a copy through slots().
     */
    private final List<BloodlineHudSlot> slots = new ArrayList<>();
    /**
     * Snapshot of each profile's slots taken when switching away, used to carry running cooldowns
     * back when that profile is rebuilt.
     */
    private final Map<HudProfile, List<BloodlineHudSlot>> profileSlots = new EnumMap<>(HudProfile.class);
    private String activeBloodlineKey = "aqua";
    private int activeLevel = 1;
    private String modeProfile = "scripted";
    private HudProfile activeProfile = HudProfile.AQUA_PREVIEW;
    /**
     * Set by the first [BloodlineSync] line; while false, tick keeps sending handshakes.
     */
    private boolean announced;
    private long lastHandshakeAt;
    /**
     * Counts handshakes since the last disconnect; it is not reset when the HUD merely becomes
     * disabled, so at most 12 are sent per connection.
     */
    private int handshakeAttempts;
    private boolean enabled;
    private long earthianCageEndsAt;
    private long voidFlightEndsAt;
    /**
     * Length of the current void flight, kept so progress can be measured against it; the cage bar
     * instead uses a fixed 20-second total.
     */
    private long voidFlightDurationMillis;
    private String noticeText = "";
    private String noticeStyle = "info";
    private long noticeEndsAt;

    /**
     * Runs resetPreviewState so the HUD starts with level-1 aqua preview slots.
     */
    private BloodlineClientHudState() {
        resetPreviewState();
    }

    public List<BloodlineHudSlot> slots() {
        return List.copyOf(slots);
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * False for an out-of-range index or a locked slot.
     */
    public boolean canUseSlot(int slotIndex) {
        return slotIndex >= 0 && slotIndex < slots.size() && slots.get(slotIndex).unlocked();
    }

    public void tick(class_310 client) {
        // When field_1724 or method_1562() is null, every field returns to its default. Slots and
        // snapshots are cleared before setProfile, so it rebuilds level-1 aqua slots with no
        // cooldowns carried over.
        if (client.field_1724 == null || client.method_1562() == null) {
            announced = false;
            lastHandshakeAt = 0L;
            handshakeAttempts = 0;
            enabled = false;
            activeBloodlineKey = "aqua";
            activeLevel = 1;
            modeProfile = "scripted";
            slots.clear();
            profileSlots.clear();
            setProfile(HudProfile.AQUA_PREVIEW);
            earthianCageEndsAt = 0L;
            voidFlightEndsAt = 0L;
            voidFlightDurationMillis = 0L;
            noticeText = "";
            noticeEndsAt = 0L;
            return;
        }

        // The HUD is only active on servers that expose the bloodlinemod command
        enabled = client.method_1562().method_2886().getRoot().getChild("bloodlinemod") != null;
        if (!enabled) {
            announced = false;
            return;
        }

        // Re-evaluated every tick so the profile follows the item from method_6047() as it
        // changes.
        updateActiveProfile(client.field_1724.method_6047());

        long now = System.currentTimeMillis();
        // At most one handshake per second and 12 in total, for example at 0 s, 1 s, ... 11 s,
        // stopping early once a sync line sets announced.
        if (!announced && handshakeAttempts < 12 && now - lastHandshakeAt >= 1000L) {
            // Fall back to the chat command when the hotkey payload can't be sent
            if (!BloodlineNetworking.sendHotkey("hello")) {
                client.method_1562().method_45730("bloodlinemod");
            }
            lastHandshakeAt = now;
            handshakeAttempts++;
        }
    }

    /**
     * Only the first slot whose command matches is replaced, keeping its other fields. A duration
     * of 0 or less clears the end time, and for example 180000 at time T sets the end to T+180000.
     * Snapshots of inactive profiles are not touched.
     */
    public void syncSlotCooldown(String command, long cooldownDurationMillis) {
        long now = System.currentTimeMillis();

        if (command == null || command.isBlank()) {
            return;
        }

        for (int slotIndex = 0; slotIndex < slots.size(); slotIndex++) {
            BloodlineHudSlot slot = slots.get(slotIndex);
            if (command.equals(slot.command())) {
                slots.set(slotIndex, new BloodlineHudSlot(slot.index(), slot.id(), slot.displayName(), slot.unlocked(),
                        slot.command(), slot.previewCooldownSeconds(), cooldownDurationMillis,
                        cooldownDurationMillis <= 0L ? 0L : now + cooldownDurationMillis));
                return;
            }
        }
    }

    /**
     * Does not touch enabled or the handshake fields; setProfile rebuilds the slots from the reset
     * level and mode.
     */
    public void resetPreviewState() {
        activeBloodlineKey = "aqua";
        activeLevel = 1;
        modeProfile = "scripted";
        earthianCageEndsAt = 0L;
        voidFlightEndsAt = 0L;
        voidFlightDurationMillis = 0L;
        noticeText = "";
        noticeEndsAt = 0L;
        setProfile(HudProfile.AQUA_PREVIEW);
    }

    public void setActiveBloodlineKey(String bloodlineKey) {
        // Null or blank falls back to aqua; while OMNI_BLADE is active only the key is stored, and
        // updateActiveProfile applies it once the item no longer matches.
        this.activeBloodlineKey = bloodlineKey == null || bloodlineKey.isBlank() ? "aqua" : bloodlineKey;
        if (activeProfile != HudProfile.OMNI_BLADE) {
            setProfile(HudProfile.forBloodline(activeBloodlineKey));
        }
    }

    public void setActiveState(String bloodlineKey, int level) {
        this.activeBloodlineKey = bloodlineKey == null || bloodlineKey.isBlank() ? "aqua" : bloodlineKey;
        // Level is clamped to 1..5, for example 7 becomes 5 and 0 becomes 1.
        this.activeLevel = Math.max(1, Math.min(5, level));
        if (activeProfile != HudProfile.OMNI_BLADE) {
            setProfile(HudProfile.forBloodline(activeBloodlineKey));
        }
    }

    public void setActiveState(String bloodlineKey, int level, String modeProfile) {
        // The mode is stored before delegating so the slots rebuilt there already use the new mode
        // names and cooldowns.
        this.modeProfile = modeProfile == null || modeProfile.isBlank() ? "scripted" : modeProfile;
        setActiveState(bloodlineKey, level);
    }

    public void captureBloodlineHint(String message) {
        if (message == null || message.isBlank()) {
            return;
        }

        // For example "Switched to Spartan level 3" passes "Spartan level 3" on, which sets the
        // key to Spartan and the level to 3.
        if (message.startsWith("Switched to ")) {
            applyBloodlineMessage(message.substring("Switched to ".length()));
            return;
        }

        if (message.startsWith("Bloodline loaded: ")) {
            applyBloodlineMessage(message.substring("Bloodline loaded: ".length()));
            return;
        }

        if (message.startsWith("Your bloodline is ")) {
            applyBloodlineMessage(message.substring("Your bloodline is ".length()));
            return;
        }

        if (message.contains(" upgraded to level ")) {
            // "Earthian upgraded to level 4" splits into Earthian and 4; a line with the phrase
            // twice gives three parts and is ignored.
            String[] parts = message.split(" upgraded to level ");
            if (parts.length == 2) {
                setActiveBloodlineKey(parts[0].trim());
                activeLevel = parseLevel(parts[1].trim(), activeLevel);
                // setActiveBloodlineKey built the slots with the old level, so they are rebuilt
                // after the level changes.
                if (activeProfile != HudProfile.OMNI_BLADE) {
                    setProfile(HudProfile.forBloodline(activeBloodlineKey));
                }
            }
        }
    }

    /**
     * Returns true only for lines it consumed, which the caller hides from chat. [BloodlineHud]
     * payloads are earthian_cage:ms, void_flight:ms, cooldown:command:ms or notice:style:text.
     * Unknown or malformed ones return false and stay visible. Durations keep only their digits,
     * and unparseable ones become 0, which ends the bar at once.
     */
    public boolean captureHiddenMessage(String message) {
        if (message == null) {
            return false;
        }
        if (message.startsWith("[BloodlineHud] ")) {
            String payload = message.substring("[BloodlineHud] ".length()).trim();
            if (payload.startsWith("earthian_cage:")) {
                earthianCageEndsAt = System.currentTimeMillis()
                        + parseDurationMillis(payload.substring("earthian_cage:".length()).trim(), 0L);
                return true;
            }
            if (payload.startsWith("void_flight:")) {
                voidFlightDurationMillis = parseDurationMillis(payload.substring("void_flight:".length()).trim(), 0L);
                voidFlightEndsAt = System.currentTimeMillis() + voidFlightDurationMillis;
                return true;
            }
            if (payload.startsWith("cooldown:")) {
                String[] parts = payload.split(":", 3);
                if (parts.length == 3) {
                    syncSlotCooldown(parts[1].trim(), parseDurationMillis(parts[2].trim(), 0L));
                    return true;
                }
            }
            if (payload.startsWith("notice:")) {
                // The limit of 3 keeps colons inside the text, so "notice:error:Cooldown: 5s"
                // gives style error and text "Cooldown: 5s"; each notice lasts 2200 ms.
                String[] parts = payload.split(":", 3);
                if (parts.length == 3) {
                    noticeStyle = parts[1].trim().isEmpty() ? "info" : parts[1].trim();
                    noticeText = parts[2].trim();
                    noticeEndsAt = System.currentTimeMillis() + 2200L;
                    return true;
                }
            }
            return false;
        }
        if (!message.startsWith("[BloodlineSync] ")) {
            return false;
        }
        // Set before the payload is checked, so even a malformed sync line stops the handshake
        // retries.
        announced = true;
        String payload = message.substring("[BloodlineSync] ".length()).trim();
        // For example "spartan:3:public" gives key spartan, level 3 and mode public; with only two
        // parts the current mode is kept, and extra parts are ignored.
        String[] parts = payload.split(":");
        if (parts.length >= 2) {
            String incomingMode = parts.length >= 3 ? parts[2].trim() : modeProfile;
            setActiveState(parts[0].trim(), parseLevel(parts[1].trim(), activeLevel), incomingMode);
            return true;
        }
        return false;
    }

    public boolean hasEarthianCageBar(long now) {
        return earthianCageEndsAt > now;
    }

    public float earthianCageProgress(long now) {
        if (earthianCageEndsAt <= now) {
            return 0.0f;
        }
        // Progress is measured against a fixed 20 seconds, for example 5000 ms left gives 0.25;
        // longer durations are clamped to 1.0 until less than 20 s remain.
        long total = 20_000L;
        long remaining = earthianCageEndsAt - now;
        return Math.max(0.0f, Math.min(1.0f, (float) remaining / total));
    }

    public String earthianCageLabel(long now) {
        long remaining = Math.max(0L, earthianCageEndsAt - now);
        // Rounds up to whole seconds, so 1 to 1000 ms show 1s and 1001 ms shows 2s.
        long seconds = (remaining + 999L) / 1000L;
        return "Obsidian Cage " + seconds + "s";
    }

    public boolean hasVoidFlightBar(long now) {
        return voidFlightEndsAt > now;
    }

    public float voidFlightProgress(long now) {
        if (voidFlightEndsAt <= now || voidFlightDurationMillis <= 0L) {
            return 0.0f;
        }
        long remaining = voidFlightEndsAt - now;
        // Measured against the announced duration, for example 12000 ms left of 30000 gives 0.4.
        return Math.max(0.0f, Math.min(1.0f, (float) remaining / voidFlightDurationMillis));
    }

    public String voidFlightLabel(long now) {
        long remaining = Math.max(0L, voidFlightEndsAt - now);
        long seconds = (remaining + 999L) / 1000L;
        return "Void Flight " + seconds + "s";
    }

    public boolean hasNotice(long now) {
        return noticeEndsAt > now && noticeText != null && !noticeText.isBlank();
    }

    public String noticeText() {
        return noticeText;
    }

    public int noticeTextColor() {
        // Null or unknown styles use the info colours; the three notice colour methods share the
        // same style keys.
        return switch (noticeStyle == null ? "info" : noticeStyle) {
            case "error" -> 0xFFFFB3B3;
            case "success" -> 0xFFCCF4D1;
            case "warning" -> 0xFFFFE3AD;
            default -> 0xFFE8E8E8;
        };
    }

    public int noticeBackgroundColor() {
        return switch (noticeStyle == null ? "info" : noticeStyle) {
            case "error" -> 0xA6511C1C;
            case "success" -> 0xA6193A24;
            case "warning" -> 0xA6544120;
            default -> 0xA62E343C;
        };
    }

    public int noticeBorderColor() {
        return switch (noticeStyle == null ? "info" : noticeStyle) {
            case "error" -> 0xFFD27777;
            case "success" -> 0xFF79C38F;
            case "warning" -> 0xFFE0B96B;
            default -> 0xFF8EA1B5;
        };
    }

    private void updateActiveProfile(class_1799 stack) {
        // Holding OmniBlade overrides the bloodline profile; the rebuild happens only on a change
        // of profile, since level and mode changes rebuild elsewhere.
        HudProfile next = isOmniBlade(stack) ? HudProfile.OMNI_BLADE : HudProfile.forBloodline(activeBloodlineKey);
        if (next != activeProfile) {
            setProfile(next);
        }
    }

    private void setProfile(HudProfile profile) {
        // Keep each profile's running cooldowns when its slots are rebuilt
        profileSlots.put(activeProfile, List.copyOf(slots));
        List<BloodlineHudSlot> previous = profileSlots.getOrDefault(profile, List.of());
        long now = System.currentTimeMillis();
        activeProfile = profile;
        slots.clear();
        for (BloodlineHudSlot slot : profile.createSlots(activeLevel, modeProfile)) {
            // Old slots are matched by index, which works because every profile lists its slots
            // with indices 0 upward. A still-running cooldown keeps its duration and end time,
            // while the unlocked flag and names come from the new slot.
            BloodlineHudSlot old = slot.index() < previous.size() ? previous.get(slot.index()) : null;
            slots.add(old == null || !old.hasCooldown(now) ? slot : new BloodlineHudSlot(slot.index(), slot.id(),
                    slot.displayName(), slot.unlocked(), slot.command(), slot.previewCooldownSeconds(),
                    old.cooldownDurationMillis(), old.cooldownEndsAt()));
        }
    }

    private void applyBloodlineMessage(String payload) {
        String trimmed = payload == null ? "" : payload.trim();
        if (trimmed.isBlank()) {
            return;
        }
        String levelMarker = " level ";
        // Searches case-insensitively from the end, so "Voider Level 2" gives key Voider and level
        // 2; text without the marker changes only the key.
        int levelIndex = trimmed.toLowerCase(Locale.ROOT).lastIndexOf(levelMarker);
        if (levelIndex >= 0) {
            String bloodlinePart = trimmed.substring(0, levelIndex).trim();
            String levelPart = trimmed.substring(levelIndex + levelMarker.length()).trim();
            setActiveBloodlineKey(bloodlinePart);
            activeLevel = parseLevel(levelPart, activeLevel);
            if (activeProfile != HudProfile.OMNI_BLADE) {
                setProfile(HudProfile.forBloodline(activeBloodlineKey));
            }
            return;
        }

        setActiveBloodlineKey(trimmed);
    }

    private int parseLevel(String text, int fallback) {
        try {
            // Keeps only the digits before parsing, so "3." gives 3. No digits, or a number too
            // large for int, throws and returns the fallback.
            return Math.max(1, Math.min(5, Integer.parseInt(text.replaceAll("[^0-9]", ""))));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Same digit filtering with long, so "20000ms" gives 20000 and an overflowing or digitless
     * value returns the fallback.
     */
    private long parseDurationMillis(String text, long fallback) {
        try {
            return Math.max(0L, Long.parseLong(text.replaceAll("[^0-9]", "")));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private boolean isOmniBlade(class_1799 stack) {
        // Matches only a stack for which method_7960() is false and whose method_7964() text is
        // exactly OmniBlade.
        return stack != null && !stack.method_7960() && "OmniBlade".equals(stack.method_7964().getString());
    }

    /**
     * Each constant builds a fixed slot list for a level and mode. levelSlot unlocks slot N
     * (counting from 1) once the level reaches N, while OMNI_BLADE slots are unlocked at any
     * level. Public mode changes the last slot's name, and for SPARTAN and VOIDER also its preview
     * cooldown.
     */
    private enum HudProfile {
        AQUA_PREVIEW {
            @Override
            List<BloodlineHudSlot> createSlots(int level, String modeProfile) {
                return List.of(
                        levelSlot(0, "exertion", "Water Dash", "ability1", 60, level, 1),
                        levelSlot(1, "suffocation", "Suffocation Curse", "ability2", 180, level, 2),
                        levelSlot(2, "water_domain", "Tidal Surge", "ability3", 300, level, 3)
                );
            }
        },
        EARTHIAN {
            @Override
            List<BloodlineHudSlot> createSlots(int level, String modeProfile) {
                return List.of(
                        levelSlot(0, "ground_slam", "Ground Slam", "ability1", 600, level, 1),
                        levelSlot(1, "world_break", "Root Trap", "ability2", 180, level, 2),
                        levelSlot(2, "world_break", "Worldbreaker", "ability3", 300, level, 3),
                        levelSlot(3, "obsidian_cage", "Obsidian Cage", "ability4", 1200, level, 4),
                        levelSlot(4, "consume", "Consume", "ability5", 14400, level, 5)
                );
            }
        },
        SPARTAN {
            @Override
            List<BloodlineHudSlot> createSlots(int level, String modeProfile) {
                return List.of(
                        levelSlot(0, "fireball", "Fireball", "ability1", 120, level, 1),
                        levelSlot(1, "eternal_flames", "Flaming Hands", "ability2", 600, level, 2),
                        levelSlot(2, "rage_of_sparta", "Hell Dominion", "ability3", 300, level, 3),
                        levelSlot(3, "flame_barrier", "Flame Barrier", "ability4", 1200, level, 4),
                        levelSlot(4, "spartas_domain", isPublicMode(modeProfile) ? "Inferno Rush" : "Sparta's Domain", "ability5", isPublicMode(modeProfile) ? 1800 : 86400, level, 5)
                );
            }
        },
        VOIDER {
            @Override
            List<BloodlineHudSlot> createSlots(int level, String modeProfile) {
                return List.of(
                        levelSlot(0, "pause", "Void Blink", "ability1", 45, level, 1),
                        levelSlot(1, "silent_killer", "Void Send", "ability2", 720, level, 2),
                        levelSlot(2, "mind_control", "Void Flight", "ability3", 1800, level, 3),
                        levelSlot(3, "enderman_guard", "Enderman Guard", "ability4", 1200, level, 4),
                        levelSlot(4, "infinite_void_domain", isPublicMode(modeProfile) ? "Void Collapse" : "Infinite Void", "ability5", isPublicMode(modeProfile) ? 2700 : 86400, level, 5)
                );
            }
        },
        OMNI {
            @Override
            List<BloodlineHudSlot> createSlots(int level, String modeProfile) {
                return List.of(
                        levelSlot(0, "omni_override", "Omni Access", "ability1", 300, level, 1),
                        levelSlot(1, "trait_shift", "Trait Shift", "ability2", 900, level, 2),
                        levelSlot(2, "omni_override", "Omni Focus", "ability3", 1800, level, 3)
                );
            }
        },
        OMNI_BLADE {
            @Override
            List<BloodlineHudSlot> createSlots(int level, String modeProfile) {
                return List.of(
                        unlockedSlot(0, "judgement_slash", "Judgement Slash", "ability1", 180),
                        unlockedSlot(1, "trait_rend", "Trait Rend", "ability2", 900),
                        unlockedSlot(2, "rift_step", "Rift Step", "ability3", 1800),
                        unlockedSlot(3, "execution_decree", "Execution Decree", "ability4", 600),
                        unlockedSlot(4, "domain_break", isPublicMode(modeProfile) ? "Cataclysm Break" : "Domain Break", "ability5", 3600)
                );
            }
        };

        abstract List<BloodlineHudSlot> createSlots(int level, String modeProfile);

        /**
         * Case-insensitive; universal and omni both map to OMNI, and null or unknown keys fall
         * back to AQUA_PREVIEW.
         */
        static HudProfile forBloodline(String key) {
            if (key == null) {
                return AQUA_PREVIEW;
            }
            return switch (key.toLowerCase(Locale.ROOT)) {
                case "earthian" -> EARTHIAN;
                case "spartan" -> SPARTAN;
                case "voider" -> VOIDER;
                case "universal", "omni" -> OMNI;
                default -> AQUA_PREVIEW;
            };
        }

        static boolean isPublicMode(String modeProfile) {
            if (modeProfile == null) {
                return false;
            }
            String normalized = modeProfile.toLowerCase(Locale.ROOT);
            // Accepts three spellings of public, case-insensitive; anything else, including
            // scripted, counts as not public.
            return normalized.equals("public") || normalized.equals("public-smp") || normalized.equals("public_smp");
        }

        static BloodlineHudSlot unlockedSlot(int index, String id, String displayName, String command, int previewCooldownSeconds) {
            return slot(index, id, displayName, true, command, previewCooldownSeconds);
        }

        static BloodlineHudSlot lockedSlot(int index, String id, String displayName, String command, int previewCooldownSeconds) {
            return slot(index, id, displayName, false, command, previewCooldownSeconds);
        }

        static BloodlineHudSlot levelSlot(int index, String id, String displayName, String command, int previewCooldownSeconds, int level, int requiredLevel) {
            return slot(index, id, displayName, level >= requiredLevel, command, previewCooldownSeconds);
        }

        /**
         * The preview seconds become a duration in milliseconds, for example 60 gives 60000, with
         * an end time of 0 so no cooldown is running yet.
         */
        static BloodlineHudSlot slot(int index, String id, String displayName, boolean unlocked, String command, int previewCooldownSeconds) {
            return new BloodlineHudSlot(index, id, displayName, unlocked, command, previewCooldownSeconds,
                    previewCooldownSeconds * 1000L, 0L);
        }
    }
}
