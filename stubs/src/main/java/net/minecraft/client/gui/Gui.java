// Stand-in for Minecraft's Gui (the in-game HUD): keeps the action-bar message and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Gui {
    /** Ticks an action-bar message stays up. */
    private static final int OVERLAY_TICKS = 60;

    private final ChatComponent chat = new ChatComponent();
    @Nullable
    private Component overlayMessage;
    private int overlayTime;

    public void setOverlayMessage(Component message, boolean animateColour) {
        // animateColour is ignored in this stub; the game cycles the message colour when this flag
        // is set.
        overlayMessage = message;
        overlayTime = OVERLAY_TICKS;
    }

    /** The action-bar message still showing, or null. */
    @Nullable
    public Component getOverlayMessage() {
        return overlayTime > 0 ? overlayMessage : null;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void tick() {
        if (overlayTime > 0) overlayTime--;
    }
}
