// Stand-in for Fabric API's payload type registry, not Fabric API: keeps each client-to-server codec by its id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry();

    private final Map<class_2960, class_9139<class_9129, class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    /**
     * A repeated id silently replaces the earlier codec, whereas Fabric API throws
     * IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        codecs.put(id.id(), (class_9139<class_9129, class_8710>) codec);
    }

    public class_9139<class_9129, class_8710> codec(class_2960 id) {
        return codecs.get(id);
    }
}
