/*
 * Shows a borderless input line at the bottom of the screen where the player types a message for
 * Brik. init builds it with a 256-character limit and focuses it. keyPressed lets the widgets and
 * screen handle a key first; on a confirmation key it sends the stripped text to the server, shows
 * a waiting overlay and closes. Blank input just closes.
 */
package com.elriro.brik.client.screen;

import com.elriro.brik.network.BrikNetwork;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Single-line input for talking to Brik. Enter sends the text to the server and closes the
 * screen; empty input just closes it.
 */
public class TalkScreen extends Screen {

	private static final int MAX_LENGTH = 256;

	private EditBox input;

	public TalkScreen() {
		super(Component.literal("Talk to Brik"));
	}

	@Override
	protected void init() {
		// 14 pixels above the bottom with 4-pixel side margins, inside the dark strip drawn behind
		// it.
		this.input = new EditBox(this.font, 4, this.height - 14, this.width - 8, 12,
				Component.literal("Talk to Brik"));
		this.input.setMaxLength(MAX_LENGTH);
		this.input.setHint(Component.literal("Say something to Brik, then press Enter...")
				.withStyle(ChatFormatting.DARK_GRAY));
		this.input.setBordered(false);
		this.addRenderableWidget(this.input);
		this.setInitialFocus(this.input);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Keys the focused input or the screen handle stop here, so only unhandled keys reach the
		// Enter check.
		if (super.keyPressed(event)) {
			return true;
		}
		if (event.isConfirmation()) {
			String text = this.input.getValue().strip();
			// Whitespace-only text or a missing player skips sending, but the screen still closes.
			if (!text.isEmpty() && this.minecraft.player != null) {
				ClientPlayNetworking.send(new BrikNetwork.TalkPayload(text));
				this.minecraft.player.sendOverlayMessage(Component.literal("Brik is thinking...")
						.withStyle(ChatFormatting.GRAY));
			}
			this.onClose();
			return true;
		}
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// dark strip behind the input line
		graphics.fill(2, this.height - 16, this.width - 2, this.height - 2, 0xC0000000);
		graphics.text(this.font, "Brik is listening", 4, this.height - 28, 0xFFF2C14E, true);
		// Called last so the input is drawn over the strip and label.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while he listens.
		return false;
	}
}
