// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a length limit and the editing keys (Ctrl+V pastes).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        // No filter or responder runs here, unlike Minecraft's setValue.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    /** Inserts at the cursor as much of the text as the length limit leaves room for. */
    public void insertText(String text) {
        // Text goes in unfiltered; Minecraft strips the section sign and control characters first.
        int room = maxLength - value.length();
        if (room <= 0 || text.isEmpty()) return;
        String taken = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursor) + taken + value.substring(cursor);
        cursor += taken.length();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Minecraft's check also rejects the section sign.
        if (!isFocused() || codePoint < ' ' || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused()) return false;
        // Minecraft also handles a selection and Ctrl+A, Ctrl+C and Ctrl+X.
        if (keyCode == 86 && (modifiers & 2) != 0) { // Ctrl+V
            insertText(net.minecraft.client.Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                            }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                            }
            }
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Minecraft also moves the cursor to the clicked character.
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        // The box shows the tail of its text that fits, as a scrolled field would around the cursor.
        String shown = value;
        while (!shown.isEmpty() && font.width(shown) > width - 8) shown = shown.substring(1);
        guiGraphics.drawString(font, "|" + shown + (isFocused() ? "_" : "") + "|", getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }
}
