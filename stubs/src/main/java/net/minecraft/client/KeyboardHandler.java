// Stand-in for Minecraft's KeyboardHandler: keeps the clipboard text in memory.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        // The text is kept in this field only; the game writes it to the system clipboard.
        clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
