// Stand-in for the game's client play network handler, not the game: the connection to a stand-in server
// with the given root commands and payload channels, which keeps each line it receives.
package net.minecraft;

import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class class_634 {
    private final CommandDispatcher<Object> commands = new CommandDispatcher<>();
    private final Set<String> channels = new HashSet<>();
    private final Consumer<String> received;

    // Names with a ':' are payload channels the server takes, the others its root commands
    public class_634(List<String> names, Consumer<String> received) {
        this.received = received;
        for (String name : names) {
            if (name.contains(":")) {
                channels.add(name);
            } else {
                commands.getRoot().addChild(new CommandNode<>(name));
            }
        }
    }

    public CommandDispatcher<Object> method_2886() {
        return commands;
    }

    public void method_45730(String command) {
        received.accept("/" + command);
    }

    public boolean takesChannel(class_2960 id) {
        return channels.contains(id.toString());
    }

    // The server decodes the bytes with the codec registered for the channel
    public void receivePayload(class_2960 id, class_9129 buffer) {
        Object payload = PayloadTypeRegistry.playC2S().codec(id).decode(buffer);
        StringJoiner line = new StringJoiner(" ").add(id.toString());
        try {
            for (RecordComponent component : payload.getClass().getRecordComponents()) {
                Method accessor = component.getAccessor();
                accessor.setAccessible(true);
                line.add(String.valueOf(accessor.invoke(payload)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        received.accept(line.toString());
    }
}
