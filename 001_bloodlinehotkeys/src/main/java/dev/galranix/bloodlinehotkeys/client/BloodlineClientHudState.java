/*
 * Holds the client's single HUD state: the ability slots to show with their cooldowns, the active
 * bloodline key, a level clamped to 1–5, a mode string, a timed cage bar and a short notice. Chat
 * text feeds it through captureHiddenMessage and captureBloodlineHint, tick re-checks the
 * connection and the held stack, and triggerSlot starts a slot's cooldown. Changes of key, level
 * or mode lead into setProfile, which rebuilds the slot list from the chosen HudProfile and
 * carries running cooldowns over by slot index. The state is shared through INSTANCE, and slots()
 * hands out copies.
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
     * Slots of the active profile, looked up by position; setProfile clears and refills this list
     * on every rebuild.
     */
    private final List<BloodlineHudSlot> slots = new ArrayList<>();
    /**
     * Last slot snapshot per profile, written on each setProfile, so switching away and back
     * restores cooldowns that are still running.
     */
    private final Map<HudProfile, List<BloodlineHudSlot>> profileSlots = new EnumMap<>(HudProfile.class);
    private String activeBloodlineKey = "aqua";
    private int activeLevel = 1;
    /**
     * Passed to createSlots; the public spellings swap some slot names and preview cooldowns.
     */
    private String modeProfile = "scripted";
    private HudProfile activeProfile = HudProfile.AQUA_PREVIEW;
    /**
     * Set once the one-time call at the end of tick has run; reset on disconnect or when disabled
     * so it runs again.
     */
    private boolean announced;
    private boolean enabled;
    /**
     * Epoch millis at which the cage bar stops showing; 0 means no bar.
     */
    private long earthianCageEndsAt;
    private String noticeText = "";
    private String noticeStyle = "info";
    private long noticeEndsAt;

    /**
     * activeProfile already starts as AQUA_PREVIEW, so the first setProfile stores an empty
     * snapshot and builds fresh aqua slots.
     */
    private BloodlineClientHudState() {
        this.resetPreviewState();
    }

    public List<BloodlineHudSlot> slots() {
        return List.copyOf(this.slots);
    }

    public boolean enabled() {
        return this.enabled;
    }

    /**
     * Out-of-range indexes return false instead of throwing, so a key bound to slot 3 does nothing
     * while a three-slot profile is active.
     */
    public boolean canUseSlot(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return false;
        }

        return this.slots.get(slotIndex).unlocked();
    }

    public void tick(class_310 client) {
        if (client.field_1724 == null || client.method_1562() == null) {
            this.announced = false;
            this.enabled = false;
            this.activeBloodlineKey = "aqua";
            this.activeLevel = 1;
            this.modeProfile = "scripted";
            this.slots.clear();
            this.profileSlots.clear();
            // slots and profileSlots are cleared first, so setProfile saves an empty snapshot and
            // rebuilds aqua slots with no cooldowns carried over from any profile.
            this.setProfile(HudProfile.AQUA_PREVIEW);
            this.earthianCageEndsAt = 0L;
            this.noticeText = "";
            this.noticeEndsAt = 0L;
            return;
        }

        // The HUD is only active on servers that expose the bloodlinemod command
        this.enabled = client.method_1562().method_2886().getRoot().getChild("bloodlinemod") != null;
        if (!this.enabled) {
            this.announced = false;
            return;
        }

        // Only switches when the result differs, so slots are not rebuilt on every tick.
        this.updateActiveProfile(client.field_1724.method_6047());
        if (!this.announced) {
            // Runs once per enabled session; the announced flag keeps it from repeating on every
            // tick.
            client.method_1562().method_45730("bloodlinemod");
            this.announced = true;
        }
    }

    /**
     * Replaces the slot record with one whose cooldown starts now, e.g. 30 seconds gives duration
     * 30000 and an end of now+30000. Zero or negative seconds clears the cooldown.
     */
    public void triggerSlot(int slotIndex, int cooldownSeconds) {
        long now = System.currentTimeMillis();

        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return;
        }

        BloodlineHudSlot source = this.slots.get(slotIndex);
        // Multiplying by 1000L keeps the product in long, so large second counts do not overflow
        // int.
        long cooldownDurationMillis = cooldownSeconds <= 0 ? 0L : cooldownSeconds * 1000L;
        this.slots.set(slotIndex, new BloodlineHudSlot(
            source.index(),
            source.id(),
            source.displayName(),
            source.unlocked(),
            source.command(),
            source.previewCooldownSeconds(),
            cooldownDurationMillis,
            cooldownDurationMillis == 0L ? 0L : now + cooldownDurationMillis
        ));
    }

    /**
     * profileSlots is left alone, so when aqua is already active its running cooldowns survive the
     * rebuild.
     */
    public void resetPreviewState() {
        this.activeBloodlineKey = "aqua";
        this.activeLevel = 1;
        this.modeProfile = "scripted";
        this.earthianCageEndsAt = 0L;
        this.noticeText = "";
        this.noticeEndsAt = 0L;
        this.setProfile(HudProfile.AQUA_PREVIEW);
    }

    public void setActiveBloodlineKey(String bloodlineKey) {
        this.activeBloodlineKey = bloodlineKey == null || bloodlineKey.isBlank() ? "aqua" : bloodlineKey;
        // While the held blade forces OMNI_BLADE, only the key is stored; the next tick picks the
        // bloodline profile again once the blade is no longer detected.
        if (this.activeProfile != HudProfile.OMNI_BLADE) {
            this.setProfile(HudProfile.forBloodline(this.activeBloodlineKey));
        }
    }

    public void setActiveState(String bloodlineKey, int level) {
        this.activeBloodlineKey = bloodlineKey == null || bloodlineKey.isBlank() ? "aqua" : bloodlineKey;
        // Clamped, e.g. 7 becomes 5 and 0 becomes 1; the rebuild below re-evaluates which slots
        // are unlocked at the new level.
        this.activeLevel = Math.max(1, Math.min(5, level));
        if (this.activeProfile != HudProfile.OMNI_BLADE) {
            this.setProfile(HudProfile.forBloodline(this.activeBloodlineKey));
        }
    }

    public void setActiveState(String bloodlineKey, int level, String modeProfile) {
        // Mode is stored before delegating so the rebuild inside setActiveState already sees it.
        this.modeProfile = modeProfile == null || modeProfile.isBlank() ? "scripted" : modeProfile;
        this.setActiveState(bloodlineKey, level);
    }

    public void captureBloodlineHint(String message) {
        if (message == null || message.isBlank()) {
            return;
        }

        // Only the first matching prefix is applied; the remainder goes to applyBloodlineMessage.
        if (message.startsWith("Switched to ")) {
            this.applyBloodlineMessage(message.substring("Switched to ".length()));
            return;
        }

        if (message.startsWith("Bloodline loaded: ")) {
            this.applyBloodlineMessage(message.substring("Bloodline loaded: ".length()));
            return;
        }

        if (message.startsWith("Your bloodline is ")) {
            this.applyBloodlineMessage(message.substring("Your bloodline is ".length()));
            return;
        }

        // E.g. "Spartan upgraded to level 4" sets key "Spartan" and level 4, and forBloodline maps
        // it to SPARTAN ignoring case.
        if (message.contains(" upgraded to level ")) {
            String[] parts = message.split(" upgraded to level ");
            if (parts.length == 2) {
                this.setActiveBloodlineKey(parts[0].trim());
                // setActiveBloodlineKey already rebuilt with the old level, so the profile is
                // rebuilt again after the level changes to update the unlocks.
                this.activeLevel = parseLevel(parts[1].trim(), this.activeLevel);
                if (this.activeProfile != HudProfile.OMNI_BLADE) {
                    this.setProfile(HudProfile.forBloodline(this.activeBloodlineKey));
                }
            }
        }
    }

    /**
     * Returns true when the message was consumed; the ALLOW_GAME listener negates this so that
     * consumed messages are hidden from chat.
     */
    public boolean captureHiddenMessage(String message) {
        if (message == null) {
            return false;
        }

        if (message.startsWith("[BloodlineHud] ")) {
            String payload = message.substring("[BloodlineHud] ".length()).trim();
            if (payload.startsWith("earthian_cage:")) {
                // Non-digits are stripped, so "earthian_cage:20000" puts the end 20000 ms ahead
                // and the bar starts full.
                this.earthianCageEndsAt = System.currentTimeMillis() + parseDurationMillis(payload.substring("earthian_cage:".length()).trim(), 0L);
                return true;
            }
            if (payload.startsWith("notice:")) {
                // Limit 3 keeps colons in the text, e.g. "notice:warning:Cooldown: 5s" gives style
                // warning and text "Cooldown: 5s", shown for 2200 ms.
                String[] parts = payload.split(":", 3);
                if (parts.length == 3) {
                    this.noticeStyle = parts[1].trim().isEmpty() ? "info" : parts[1].trim();
                    this.noticeText = parts[2].trim();
                    this.noticeEndsAt = System.currentTimeMillis() + 2200L;
                    return true;
                }
            }
            // An unknown or malformed [BloodlineHud] payload returns false, so that message still
            // shows in chat.
            return false;
        }

        if (!message.startsWith("[BloodlineSync] ")) {
            return false;
        }

        String payload = message.substring("[BloodlineSync] ".length()).trim();
        // E.g. "spartan:3:public" sets key, level and mode; with two parts the current mode is
        // kept, and an unparsable level keeps the current level.
        String[] parts = payload.split(":");
        if (parts.length < 2) {
            return false;
        }

        String incomingMode = parts.length >= 3 ? parts[2].trim() : this.modeProfile;
        this.setActiveState(parts[0].trim(), parseLevel(parts[1].trim(), this.activeLevel), incomingMode);
        return true;
    }

    public boolean hasEarthianCageBar(long now) {
        return this.earthianCageEndsAt > now;
    }

    /**
     * Measured against a fixed 20000 ms, e.g. 5000 ms left gives 0.25; longer durations stay
     * clamped at 1 until under 20000 ms remain.
     */
    public float earthianCageProgress(long now) {
        if (this.earthianCageEndsAt <= now) {
            return 0.0f;
        }

        long total = 20000L;
        long remaining = this.earthianCageEndsAt - now;
        return Math.max(0.0f, Math.min(1.0f, remaining / (float) total));
    }

    public String earthianCageLabel(long now) {
        long remaining = Math.max(0L, this.earthianCageEndsAt - now);
        // Rounds up, so 1500 ms left shows 2s and 1 ms shows 1s; past the end it shows 0s.
        long seconds = (remaining + 999L) / 1000L;
        return "Obsidian Cage " + seconds + "s";
    }

    public boolean hasNotice(long now) {
        // Expired and blank notices are both hidden.
        return this.noticeEndsAt > now && this.noticeText != null && !this.noticeText.isBlank();
    }

    public String noticeText() {
        return this.noticeText;
    }

    public int noticeTextColor() {
        // A null or unrecognised style falls back to the default colour, as info does.
        return switch (this.noticeStyle == null ? "info" : this.noticeStyle) {
            case "warning" -> 0xffffe3ad;
            case "error" -> 0xffffb3b3;
            case "success" -> 0xffccf4d1;
            default -> 0xffe8e8e8;
        };
    }

    private void updateActiveProfile(class_1799 stack) {
        // A detected blade takes precedence over the stored bloodline key.
        HudProfile next = isOmniBlade(stack) ? HudProfile.OMNI_BLADE : HudProfile.forBloodline(this.activeBloodlineKey);
        if (next != this.activeProfile) {
            this.setProfile(next);
        }
    }

    /**
     * Saves the current slots under the old profile, loads the target profile's saved snapshot,
     * then rebuilds. Rebuilt slots get the current level's unlocks and names, and a cooldown is
     * carried over only while it is still running.
     */
    private void setProfile(HudProfile profile) {
        // Keep each profile's running cooldowns when its slots are rebuilt
        this.profileSlots.put(this.activeProfile, List.copyOf(this.slots));
        List<BloodlineHudSlot> previous = this.profileSlots.getOrDefault(profile, List.of());
        long now = System.currentTimeMillis();
        this.activeProfile = profile;
        this.slots.clear();
        for (BloodlineHudSlot slot : profile.createSlots(this.activeLevel, this.modeProfile)) {
            // Matching is by index, not by id, and a missing saved entry gives a fresh slot.
            BloodlineHudSlot old = slot.index() < previous.size() ? previous.get(slot.index()) : null;
            this.slots.add(old == null || !old.hasCooldown(now) ? slot : new BloodlineHudSlot(slot.index(), slot.id(),
                    slot.displayName(), slot.unlocked(), slot.command(), slot.previewCooldownSeconds(),
                    old.cooldownDurationMillis(), old.cooldownEndsAt()));
        }
    }

    /**
     * Splits at the last " level ", ignoring case, e.g. "Voider level 2" sets key "Voider" and
     * level 2; text without it changes only the key.
     */
    private void applyBloodlineMessage(String payload) {
        String trimmed = payload == null ? "" : payload.trim();
        if (trimmed.isBlank()) {
            return;
        }

        String levelMarker = " level ";
        int levelIndex = trimmed.toLowerCase(Locale.ROOT).lastIndexOf(levelMarker);
        if (levelIndex >= 0) {
            String bloodlinePart = trimmed.substring(0, levelIndex).trim();
            String levelPart = trimmed.substring(levelIndex + levelMarker.length()).trim();
            this.setActiveBloodlineKey(bloodlinePart);
            this.activeLevel = parseLevel(levelPart, this.activeLevel);
            if (this.activeProfile != HudProfile.OMNI_BLADE) {
                this.setProfile(HudProfile.forBloodline(this.activeBloodlineKey));
            }
            return;
        }

        this.setActiveBloodlineKey(trimmed);
    }

    /**
     * Keeps digits only, so "3." gives 3 and "12" is clamped to 5. Empty or oversized digit runs
     * throw and return fallback.
     */
    private int parseLevel(String text, int fallback) {
        try {
            return Math.max(1, Math.min(5, Integer.parseInt(text.replaceAll("[^0-9]", ""))));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Stripping the minus sign means the result is never negative; text with no digits returns
     * fallback.
     */
    private long parseDurationMillis(String text, long fallback) {
        try {
            return Math.max(0L, Long.parseLong(text.replaceAll("[^0-9]", "")));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private boolean isOmniBlade(class_1799 stack) {
        // Matches on the stack's name text exactly, after method_7960 rules out an empty stack.
        return stack != null && !stack.method_7960() && "OmniBlade".equals(stack.method_7964().getString());
    }

    /**
     * Each constant builds its own fixed slot list. levelSlot unlocks a slot once level reaches
     * its requirement, so a level 3 EARTHIAN has three of its five slots unlocked, while
     * OMNI_BLADE unlocks all slots regardless of level.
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
                    levelSlot(4, "consume", "Consume", "ability5", 14_400, level, 5)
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
                    levelSlot(4, "spartas_domain", isPublicMode(modeProfile) ? "Inferno Rush" : "Sparta's Domain", "ability5", isPublicMode(modeProfile) ? 1800 : 86_400, level, 5)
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
                    levelSlot(4, "infinite_void_domain", isPublicMode(modeProfile) ? "Void Collapse" : "Infinite Void", "ability5", isPublicMode(modeProfile) ? 2700 : 86_400, level, 5)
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
         * Case-insensitive; "universal" also maps to OMNI, and null or unknown keys give
         * AQUA_PREVIEW.
         */
        static HudProfile forBloodline(String key) {
            if (key == null) {
                return AQUA_PREVIEW;
            }

            return switch (key.toLowerCase(Locale.ROOT)) {
                case "earthian" -> EARTHIAN;
                case "spartan" -> SPARTAN;
                case "voider" -> VOIDER;
                case "omni", "universal" -> OMNI;
                default -> AQUA_PREVIEW;
            };
        }

        static boolean isPublicMode(String modeProfile) {
            if (modeProfile == null) {
                return false;
            }

            String normalized = modeProfile.toLowerCase(Locale.ROOT);
            // Accepts three spellings, compared after lowercasing.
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

        static BloodlineHudSlot slot(int index, String id, String displayName, boolean unlocked, String command, int previewCooldownSeconds) {
            // Duration is preset from the preview seconds, e.g. 600 gives 600000, and
            // cooldownEndsAt 0 means no cooldown runs until triggerSlot sets one.
            return new BloodlineHudSlot(index, id, displayName, unlocked, command, previewCooldownSeconds, previewCooldownSeconds * 1000L, 0L);
        }
    }
}
