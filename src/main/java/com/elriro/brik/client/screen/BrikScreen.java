/*
 * Draws Brik's status panel from the last status payload the client holds, and lets the player
 * toggle Ore Sense, send him to rest or call him back, and cycle his kin. init places four buttons
 * along the panel's bottom row. Each frame, extractRenderState recomputes the panel height and
 * rebuilds the widgets if that row moved. It then updates button visibility and labels and draws
 * form, vitals, strength, six gear slots and next-form progress. The Ore Sense and kin buttons
 * send a request to the server and at once store a copied payload with the changed field, so the
 * panel shows the change until the server's next status replaces it.
 */
package com.elriro.brik.client.screen;

import com.elriro.brik.client.BrikClientState;
import com.elriro.brik.companion.Kin;
import com.elriro.brik.companion.WorldSetting;
import com.elriro.brik.network.BrikNetwork;
import com.elriro.brik.progression.BrikForm;
import com.elriro.brik.progression.GearScore;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Status panel for Brik: his form, vitals, strength, the gear that is scored and the progress
 * toward his next form, plus buttons for Ore Sense, resting and kin.
 */
public class BrikScreen extends Screen {

	/**
	 * left() centres the panel with this width, and the button row starts 10 pixels inside its
	 * left edge and ends 10 pixels inside its right edge.
	 */
	private static final int PANEL_WIDTH = 280;
	/**
	 * Height without vitals; panelHeight chooses between this and the taller variant below.
	 */
	private static final int PANEL_HEIGHT = 212;
	/** Used when there are vitals to show. */
	private static final int PANEL_HEIGHT_WITH_BODY = 236;
	/**
	 * Distance from the panel's bottom edge to the top of the 20-pixel button row;
	 * extractRenderState compares the Ore Sense button's y with this to notice a height change.
	 */
	private static final int BUTTON_ROW = 24;

	/** Text color per material value of a gear slot. */
	private static final int[] MATERIAL_COLORS = {0xFF808080, 0xFFB08560, 0xFFE07B39, 0xFFE6DCD2, 0xFF4FD1C5, 0xFF8C7A86};
	/**
	 * Opaque ARGB colours shared by text, bars and hints.
	 */
	private static final int TEXT = 0xFFFFFFFF;
	private static final int MUTED = 0xFFA8A29A;
	private static final int GOOD = 0xFF7FE0A0;
	private static final int ACCENT = 0xFFF2C14E;
	private static final int HURT = 0xFFE0453A;

	/**
	 * Kept so each frame can change their visibility and labels; the other two buttons are never
	 * touched after init.
	 */
	private Button oreSenseButton;
	private Button kinButton;

	public BrikScreen() {
		super(Component.literal("Brik"));
	}

	@Override
	protected void init() {
		// left() is width/2 - 140, so this is the panel's left edge plus 10; on a 480-wide screen
		// the panel starts at 100 and the row at 110.
		int x = this.width / 2 - 130;
		// On a 400-high screen without vitals, top is (400 - 212) / 2 = 94, so the row sits at 94
		// + 212 - 24 = 282.
		int y = top() + panelHeight() - BUTTON_ROW;
		// Ore Sense toggle, sent to the server
		this.oreSenseButton = this.addRenderableWidget(Button
				.builder(oreSenseLabel(true), button -> {
					// Without a status the current setting is unknown, so the click does nothing.
					BrikNetwork.StatusPayload status = BrikClientState.status();
					if (status == null) {
						return;
					}
					// The request is the inverse of the last known setting, not of the button's
					// label.
					boolean on = !status.oreSense();
					ClientPlayNetworking.send(new BrikNetwork.SetOreSensePayload(on));
					// show the change right away; the next status from the server replaces it
					BrikClientState.setStatus(withOreSense(status, on));
				})
				.bounds(x, y, 86, 20).build());
		// The label is fixed at init from the client's resting flag; a click flips the flag
		// locally, tells the server and closes the screen, so the label never goes stale.
		this.addRenderableWidget(Button
				.builder(Component.translatable(BrikClientState.resting() ? "gui.brik.call" : "gui.brik.rest"), button -> {
					boolean rest = !BrikClientState.resting();
					BrikClientState.setResting(rest);
					ClientPlayNetworking.send(new BrikNetwork.SetRestingPayload(rest));
					this.onClose();
				})
				.bounds(x + 90, y, 50, 20).build());
		// Kin: cycles to the next kin
		this.kinButton = this.addRenderableWidget(Button
				.builder(Component.literal(Kin.BROTHER.displayName()), button -> {
					BrikNetwork.StatusPayload status = BrikClientState.status();
					if (status == null) {
						return;
					}
					// Starts from the kin named in the status; Kin.next decides which kin follows.
					Kin next = Kin.byName(status.kin()).next();
					ClientPlayNetworking.send(new BrikNetwork.SetKinPayload(next.id()));
					BrikClientState.setStatus(withKin(status, next));
				})
				.bounds(x + 144, y, 62, 20)
				.tooltip(Tooltip.create(Component.translatable("gui.brik.kin.tooltip")))
				.build());
		this.addRenderableWidget(Button
				.builder(CommonComponents.GUI_DONE, button -> this.onClose())
				.bounds(x + 210, y, 50, 20).build());
	}

	private static Component oreSenseLabel(boolean on) {
		return Component.literal("Ore Sense: " + (on ? "On" : "Off"));
	}

	/**
	 * Copies every status field unchanged except oreSense, for the local echo after a toggle; the
	 * arguments must stay in the constructor's order.
	 */
	private static BrikNetwork.StatusPayload withOreSense(BrikNetwork.StatusPayload s, boolean on) {
		return new BrikNetwork.StatusPayload(
				s.tier(), s.strength(), s.gearScore(), s.slotValues(), s.slotItems(),
				s.nextTier(), s.attunement(), s.qualified(), s.offering(), on,
				s.vitals(), s.regaining(), s.worldSetting(), s.kin());
	}

	/**
	 * Same copy as withOreSense, replacing only the kin with the new kin's id.
	 */
	private static BrikNetwork.StatusPayload withKin(BrikNetwork.StatusPayload s, Kin kin) {
		return new BrikNetwork.StatusPayload(
				s.tier(), s.strength(), s.gearScore(), s.slotValues(), s.slotItems(),
				s.nextTier(), s.attunement(), s.qualified(), s.offering(), s.oreSense(),
				s.vitals(), s.regaining(), s.worldSetting(), kin.id());
	}

	private int left() {
		return (this.width - PANEL_WIDTH) / 2;
	}

	/**
	 * Taller when the status has a positive max health or is fractured, the same two cases in
	 * which extractRenderState draws a vitals block.
	 */
	private int panelHeight() {
		BrikNetwork.StatusPayload status = BrikClientState.status();
		boolean vitalsShown = status != null
				&& (status.vitals().maxHealth() > 0F || status.vitals().fractured());
		return vitalsShown ? PANEL_HEIGHT_WITH_BODY : PANEL_HEIGHT;
	}

	private int top() {
		// Centres vertically but keeps the panel at least 2 pixels from the top; a 200-high screen
		// with vitals gives (200 - 236) / 2 = -18, clamped to 2.
		return Math.max(2, (this.height - panelHeight()) / 2);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running behind the panel.
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int left = left();
		int top = top();
		// The panel grows or shrinks as vitals come and go; the buttons follow its bottom row.
		if (oreSenseButton.getY() != top + panelHeight() - BUTTON_ROW) {
			// rebuildWidgets runs init again, which places the button row against the new height.
			this.rebuildWidgets();
		}
		graphics.fill(left, top, left + PANEL_WIDTH, top + panelHeight(), 0xE01C1916);
		graphics.outline(left, top, PANEL_WIDTH, panelHeight(), 0xFF8A6A4A);
		BrikNetwork.StatusPayload status = BrikClientState.status();
		// Ore Sense is only offered from the Spark form on
		oreSenseButton.visible = status != null
				&& BrikForm.byTier(status.tier()).atLeast(BrikForm.SPARK);
		kinButton.visible = status != null;
		if (status != null) {
			// Init-time labels are replaced on every frame that has a status; without one, both
			// buttons are hidden.
			oreSenseButton.setMessage(oreSenseLabel(status.oreSense()));
			kinButton.setMessage(Component.literal(Kin.byName(status.kin()).displayName()));
		}
		// Widgets are drawn before the status text, so the early return for a missing status still
		// shows the rest and Done buttons.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);

		int x = left + 12;
		int y = top + 10;
		if (status == null) {
			graphics.text(font, "Brik isn't with you right now.", x, y, MUTED, false);
			return;
		}

		BrikForm form = BrikForm.byTier(status.tier());
		graphics.text(font, "Brik \u00b7 " + form.displayName(), x, y, ACCENT, true);
		String section = "Form " + form.tier() + " of 6 \u00b7 "
				+ WorldSetting.byName(status.worldSetting()).displayName();
		// Right-aligned: the panel's right edge minus a 12-pixel margin minus the text width.
		graphics.text(font, section, left + PANEL_WIDTH - 12 - font.width(section), y, MUTED, false);
		y += 16;

		// Vitals
		BrikNetwork.Vitals vitals = status.vitals();
		if (vitals.fractured()) {
			int seconds = vitals.reformSeconds();
			// the item that rekindles his current form, or plain "metal"
			BrikForm next = BrikForm.byTier(status.tier());
			// The fractured hint names the item that rekindles his current form, or the word metal
			// when the form has none.
			String metal = next.rekindleItem() == null ? "metal"
					: new ItemStack(next.rekindleItem()).getHoverName().getString();
			// Minutes and zero-padded seconds; 125 seconds shows 2:05.
			graphics.text(font, "Fractured: reforms in " + String.format("%d:%02d", seconds / 60, seconds % 60),
					x, y, HURT, false);
			graphics.text(font, "Sleep through the night, or give him " + metal + ".",
					x, y + 10, MUTED, false);
			y += 22;
		} else if (vitals.maxHealth() > 0F) {
			graphics.text(font, "Health", x, y, TEXT, false);
			// Fill is health over max health; this branch only runs with a positive max, so the
			// division is never by zero.
			bar(graphics, x + 60, y + 2, 120, vitals.health() / vitals.maxHealth(), HURT);
			graphics.text(font, Math.round(vitals.health()) + "/" + Math.round(vitals.maxHealth()),
					x + 186, y, TEXT, false);
			y += 12;
			// Kept stacks take precedence over the totem line
			String totemLine = vitals.totem() ? "Carrying a Totem of Undying" : "No Totem (give him one to save him once)";
			// Kept stacks replace the totem line, and waitingForRoom picks between the two
			// wordings.
			if (vitals.keptStacks() > 0) {
				totemLine = vitals.waitingForRoom() ? "Holding " + vitals.keptStacks() + " stacks of yours: make room"
						: "Keeping " + vitals.keptStacks() + " stacks of yours where you fell";
			}
			graphics.text(font, totemLine, x, y, MUTED, false);
			y += 12;
		}

		// Strength as a percentage
		graphics.text(font, "Strength", x, y, TEXT, false);
		// Strength is a fraction; 0.734 becomes Math.round(73.4) = 73%.
		int comboPercent = Math.round(status.strength() * 100F);
		bar(graphics, x + 60, y + 2, 120, status.strength(), ACCENT);
		graphics.text(font, comboPercent + "%", x + 186, y, TEXT, false);

		y += 16;
		// One line per gear slot, colored by its material value
		graphics.text(font, "Your gear", x, y, TEXT, false);
		y += 11;
		// Always six rows; a slot missing from either list shows value 0 and an empty item, which
		// shortItem turns into Empty.
		for (int slot = 0; slot < 6; slot++) {
			// The value picks the colour of both the item name and the number from
			// MATERIAL_COLORS.
			int value = slot < status.slotValues().size() ? status.slotValues().get(slot) : 0;
			graphics.text(font, GearScore.SLOT_NAMES[slot], x + 8, y, MUTED, false);
			String item = slot < status.slotItems().size() ? status.slotItems().get(slot) : "";
			String label = shortItem(item);
			// Cut to 168 pixels so the name ends at the panel's left plus 256, before the value
			// column at left plus 260.
			graphics.text(font, font.plainSubstrByWidth(label, 168), x + 76, y, MATERIAL_COLORS[value], false);
			graphics.text(font, String.valueOf(value), left + PANEL_WIDTH - 20, y, MATERIAL_COLORS[value], false);
			y += 11;
		}

		y += 6;
		// A next tier of 0 means no further form, so only the score and a closing note are drawn.
		if (status.nextTier() == 0) {
			graphics.text(font, "Gear Score " + String.format("%.2f", status.gearScore()), x, y, TEXT, false);
			y += 14;
			graphics.text(font, "He's taken all the shape he can for now.", x, y, MUTED, false);
			graphics.text(font, "More forms arrive in later updates.", x, y + 10, MUTED, false);
			return;
		}

		BrikForm next = BrikForm.byTier(status.nextTier());
		// The dragon-gated form skips the gear and attunement checks and uses the server's
		// qualified flag with a Nether Star offering instead.
		if (next.requiresDragon()) {
			boolean slain = status.qualified();
			graphics.text(font, "Gear Score " + String.format("%.2f", status.gearScore()), x, y, TEXT, false);
			y += 14;
			graphics.text(font, "Legend: beat the Ender Dragon together", x, y, slain ? GOOD : TEXT, false);
			graphics.text(font, slain ? "Done" : "Not yet",
					left + PANEL_WIDTH - 12 - font.width(slain ? "Done" : "Not yet"), y,
					slain ? GOOD : MUTED, false);
			y += 14;
			ItemStack star = offeringStack(status.offering());
			graphics.item(star, x, y - 2);
			String hint = slain ? "Ready! Crouch + right-click him with a Nether Star."
					: "Then offer him a Nether Star (from the Wither).";
			hint(graphics, hint, x + 20, y + 2, slain ? GOOD : MUTED);
			return;
		}
		// Gear score alone decides this: 2.40 against a need of 2.5 is drawn in plain text, 2.50
		// in green.
		boolean qualified = status.gearScore() >= next.gearScoreNeeded();
		graphics.text(font, "Gear Score " + String.format("%.2f", status.gearScore())
				+ "  (" + next.displayName() + " needs " + String.format("%.1f", next.gearScoreNeeded()) + ")",
				x, y, qualified ? GOOD : TEXT, false);
		y += 14;

		// Attunement the server says is needed for the next form
		int target = status.attunementTarget();
		// ready compares against the server-supplied target rather than the form's own
		// requirement.
		boolean ready = status.attunement() >= target;
		graphics.text(font, "Attunement", x, y, TEXT, false);
		// The divisor is clamped to at least 1 so a zero requirement never divides by zero; 30 of
		// 120 fills 30 of the 120 pixels.
		bar(graphics, x + 60, y + 2, 120, (float) status.attunement() / Math.max(1, next.attunementNeeded()),
				ready ? GOOD : 0xFFE07B39);
		// Halfway marker on a regain
		if (status.regaining()) {
			// One-pixel tick at x + 120, the middle of the 120-wide bar that starts at x + 60.
			graphics.fill(x + 60 + 60, y, x + 60 + 61, y + 7, TEXT);
		}
		graphics.text(font, status.attunement() + "/" + target, x + 186, y, TEXT, false);
		y += 14;
		// The note moves y down 8 more, pushing the offering row below it.
		if (status.regaining() && !ready) {
			graphics.text(font, "Winning back his " + next.displayName() + " form: halfway is enough.",
					x, y - 3, ACCENT, false);
			y += 8;
		}

		ItemStack offering = offeringStack(status.offering());
		graphics.item(offering, x, y - 2);
		// Order of precedence: ready first, then missing gear, then attunement still to earn.
		String hint = ready
				? "Ready! Crouch + right-click him with " + offering.getHoverName().getString() + "."
				: !qualified
				? "Wear " + next.gearMaterial() + " gear to start attuning."
				: "Play and fight together to fill the bar.";
		hint(graphics, hint, x + 20, y + 2, ready ? GOOD : MUTED);
	}

	/** Word-wrapped hint text. */
	private void hint(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
		// Hints start at the panel's left plus 32, so 236 pixels ends 12 pixels inside the right
		// edge.
		int width = PANEL_WIDTH - 44; // stay inside the panel's right edge
		StringBuilder line = new StringBuilder();
		// Greedy wrap: words join the current line until the next would exceed the width, then the
		// line is drawn and that word starts a new one; a lone word wider than the limit still
		// gets its own line.
		for (String word : text.split(" ")) {
			String candidate = line.isEmpty() ? word : line + " " + word;
			if (font.width(candidate) > width && !line.isEmpty()) {
				graphics.text(font, line.toString(), x, y, color, false);
				y += 10;
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(candidate);
			}
		}
		String last = line.toString();
		// Only this final line is cut to the width.
		graphics.text(font, font.plainSubstrByWidth(last, width), x, y, color, false);
	}

	/** Short slot label: "Empty" for nothing, and a remembered item shown as "(remembered)" or "(as ...)". */
	private static String shortItem(String item) {
		// An empty string and the word nothing both count as an empty slot.
		if (item.isEmpty() || item.equals("nothing")) {
			return "Empty";
		}
		String marker = " (still counting the ";
		// Splits names like "nothing (still counting the Iron Helmet)": the part before the marker
		// is what is worn now, the part after is what still counts, giving "Iron Helmet
		// (remembered)".
		int at = item.indexOf(marker);
		if (at >= 0) {
			String now = item.substring(0, at);
			// Drops the last character, taken to be the closing parenthesis.
			String remembered = item.substring(at + marker.length(), item.length() - 1);
			return now.equals("nothing") ? remembered + " (remembered)" : now + " (as " + remembered + ")";
		}
		return item;
	}

	private static ItemStack offeringStack(String id) {
		// An empty id yields an empty stack without a registry lookup.
		if (id.isEmpty()) {
			return ItemStack.EMPTY;
		}
		return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
	}

	/**
	 * Dark 5-pixel track, then the filled part; fractions above 1 are capped at full width, and
	 * 0.5 of 120 fills 60 pixels.
	 */
	private static void bar(GuiGraphicsExtractor graphics, int x, int y, int width, float fraction, int color) {
		graphics.fill(x, y, x + width, y + 5, 0xFF3A332C);
		graphics.fill(x, y, x + Math.round(width * Math.min(1F, fraction)), y + 5, color);
	}
}
