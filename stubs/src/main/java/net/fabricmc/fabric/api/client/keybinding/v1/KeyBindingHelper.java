// Stand-in for Fabric API's key binding helper, not Fabric API: keeps each binding by its key code for the game stand-in.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final Map<Integer, class_304> BY_KEY_CODE = new HashMap<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Fabric API refuses a second binding with the same name; this stub quietly keeps the last
        // binding for each key code.
        BY_KEY_CODE.put(keyBinding.keyCode, keyBinding);
        return keyBinding;
    }

    public static class_304 bindingFor(int keyCode) {
        return BY_KEY_CODE.get(keyCode);
    }
}
