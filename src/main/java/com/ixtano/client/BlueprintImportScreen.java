/*
 * Lets a player paste a blueprint's text into one text box and send it to the server as a
 * BlueprintImport.Payload, and separately copies a recorded blueprint's text to the clipboard.
 * open and create build the screen through the private constructor, and init places the box and
 * two buttons around the screen centre. The import button calls send, which strips the text,
 * checks it with BlueprintImport.fits, then either sends it or shows a red action-bar message, and
 * closes the screen either way.
 */
package com.ixtano.client;

import com.ixtano.content.blueprint.BlueprintImport;
import com.ixtano.content.blueprint.RecordedBlueprint;
import com.ixtano.registry.CELang;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A screen to paste a blueprint's text into and send it to the server.
 */
public class BlueprintImportScreen extends Screen {

	private EditBox box;

	public static void open() {
		Minecraft.getInstance().setScreen(create());
	}

	/**
	 * Copies a recorded blueprint's text to the clipboard.
	 *
	 * @param recorded the recorded blueprint
	 */
	public static void copy(RecordedBlueprint recorded) {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.keyboardHandler.setClipboard(recorded.text());
		// The true argument puts the message on the action bar instead of in chat; with no player
		// present, nothing is shown, but the clipboard is still set.
		if (minecraft.player != null) minecraft.player.displayClientMessage(CELang.translate("blueprint.copied").component(), true);
	}

	public static BlueprintImportScreen create() {
		return new BlueprintImportScreen();
	}

	private BlueprintImportScreen() {
		super(CELang.translate("blueprint.import.title").component());
	}

	@Override
	protected void init() {
		int mid = width / 2;
		box = new EditBox(font, mid - 150, height / 2 - 10, 300, 20, title);
		// The box accepts up to 120,000 characters; whether the text may actually be sent is
		// decided later by BlueprintImport.fits in send.
		box.setMaxLength(120_000);
		addRenderableWidget(box);
		setInitialFocus(box);

		addRenderableWidget(Button.builder(CELang.translate("blueprint.import.button").component(), b -> send())
				.bounds(mid - 152, height / 2 + 18, 100, 20).build());
		addRenderableWidget(Button.builder(CELang.translate("blueprint.import.cancel").component(), b -> onClose())
				.bounds(mid + 52, height / 2 + 18, 100, 20).build());
	}

	private void send() {
		String text = box.getValue().strip();
		// Empty or whitespace-only text just closes the screen, with no packet and no message.
		if (text.isBlank()) {
			onClose();
			return;
		}
		if (BlueprintImport.fits(text)) {
			PacketDistributor.sendToServer(new BlueprintImport.Payload(text));
		} else if (minecraft != null && minecraft.player != null) {
			minecraft.player.displayClientMessage(CELang.translate("blueprint.import.too_long", 30000).component().copy()
					.withStyle(ChatFormatting.RED), true);
		}
		// The screen closes whether or not anything was sent.
		onClose();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		g.drawCenteredString(font, title, width / 2, height / 2 - 40, 0xFFFFFFFF);
		g.drawCenteredString(font, CELang.translate("blueprint.import.hint").component(), width / 2, height / 2 - 26, 0xFFA0A0A0);
	}
}
