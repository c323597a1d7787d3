// Stand-in for Minecraft's ChatComponent: the chat lines received, oldest first.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private static final int KEPT = 100;
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        // Keeps the newest 100 as Minecraft does, but oldest first, where Minecraft adds each new
        // message at the front.
        if (messages.size() >= KEPT) messages.remove(0);
        messages.add(message);
    }

    public List<Component> getMessages() {
        return List.copyOf(messages);
    }
}
