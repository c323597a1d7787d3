/*
 * Draws a recorded blueprint as a blue sheet with a top-down plan, a parts list and the plate
 * figures. The constructor decodes the text once with BlueprintCodec. If decoding fails, blueprint
 * and view stay null and damaged is set, and render then stops after the title and a damaged
 * notice. So drawPlan, drawParts and drawFigures, which all read blueprint or view, only run for a
 * decoded blueprint. The part lines are also built once, from counts, so each frame only lays out
 * text and coloured cells.
 */
package com.ixtano.client;

import com.ixtano.content.blueprint.RecordedBlueprint;
import com.ixtano.content.display.EngineReadout;
import com.ixtano.content.plate.MakerPlateBlockEntity;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintCodec;
import com.ixtano.engine.blueprint.BlueprintException;
import com.ixtano.engine.blueprint.PlanView;
import com.ixtano.engine.sim.PlateClass;
import com.ixtano.engine.sim.PlateFigures;
import com.ixtano.registry.CELang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Shows a recorded blueprint: a top-down plan, the parts list and the plate figures.
 */
public class BlueprintScreen extends Screen {

	private static final int WIDTH = 280;
	private static final int HEIGHT = 190;

	private static final int PAPER = 0xFF2F5894;
	private static final int PAPER_GRID = 0xFF3A68A8;
	private static final int EDGE = 0xFF16294A;
	private static final int INK = 0xFFD7E6FA;
	private static final int INK_DIM = 0xFF8FB3E0;

	/** The side length of the plan drawing. */
	private static final int DRAWING = 118;

	private final Blueprint blueprint;
	private final PlanView view;
	private final boolean damaged;
	/**
	 * One "count x name" line per distinct block id, filled once in the constructor in the order
	 * that counts returns.
	 */
	private final List<String> lines = new ArrayList<>();

	public static void open(RecordedBlueprint recorded) {
		Minecraft.getInstance().setScreen(create(recorded));
	}

	public static BlueprintScreen create(RecordedBlueprint recorded) {
		return new BlueprintScreen(recorded);
	}

	private BlueprintScreen(RecordedBlueprint recorded) {
		super(Component.literal(recorded.name()));

		Blueprint read = null;
		try {
			read = BlueprintCodec.decode(recorded.text());
		} catch (BlueprintException ruined) {
			// Text that cannot be decoded is shown as a damaged sheet.
		}

		this.blueprint = read;
		this.view = read == null ? null : PlanView.of(read.parts());
		this.damaged = read == null;

		if (read != null) for (Map.Entry<String, Integer> count : counts(read).entrySet())
			lines.add(count.getValue() + " x " + nameOf(count.getKey()));
	}

	/**
	 * How many of each block the blueprint holds, most first, ties by id.
	 *
	 * @param blueprint the blueprint
	 * @return block id to count, in display order
	 */
	static Map<String, Integer> counts(Blueprint blueprint) {
		// The TreeMap adds 1 per part for its block id. The sort then puts larger counts first and
		// breaks ties by id, so {a=2, b=5, c=2} becomes b, a, c. The LinkedHashMap keeps that
		// order for the caller.
		Map<String, Integer> counted = new TreeMap<>();
		for (Blueprint.Part part : blueprint.parts()) counted.merge(part.block(), 1, Integer::sum);

		List<Map.Entry<String, Integer>> order = new ArrayList<>(counted.entrySet());
		order.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : Integer.compare(b.getValue(), a.getValue()));

		Map<String, Integer> ordered = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> block : order) ordered.put(block.getKey(), block.getValue());
		return ordered;
	}

	/** The block's display name, or the id itself when the block is unknown. */
	private static String nameOf(String id) {
		// tryParse gives null for a malformed id. That case, and an id missing from the block
		// registry, both fall back to showing the raw id.
		ResourceLocation location = ResourceLocation.tryParse(id);
		if (location == null) return id;
		return BuiltInRegistries.BLOCK.getOptional(location).map(block -> block.getName().getString()).orElse(id);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * The plan colour for a block, chosen by the path of its id.
	 *
	 * @param block the block id
	 * @return the colour
	 */
	public static int colourOf(String block) {
		// With no colon, indexOf returns -1 and substring(0) keeps the whole string. The tests run
		// in order, so "cylinder_head" must be checked before the broader "cylinder" match. An id
		// that matches no test gets the final default colour.
		String id = block.substring(block.indexOf(':') + 1);

		if (id.startsWith("crank") || id.startsWith("rotor_housing")
				|| id.startsWith("cast_flywheel") || id.startsWith("dual_mass_flywheel")) return 0xFFC3CCD6;
		if (id.contains("cylinder_head")) return 0xFFE6E2D2;
		if (id.contains("cylinder")) return 0xFFE0A840;
		if (id.startsWith("cam") || id.startsWith("compression_brake")) return 0xFF72B872;
		if (id.contains("intake") || id.contains("throttle") || id.contains("maf") || id.contains("supercharger"))
			return 0xFF64A8E8;
		if (id.contains("exhaust") || id.contains("turbo") || id.contains("muffler") || id.contains("soot"))
			return 0xFFE4684A;

		return 0xFFA79AD0;
	}

	/** Darkens a colour by up to 45% as depth goes from 0 to 1. */
	public static int shade(int colour, double depth) {
		// Each channel is scaled and truncated, and alpha is forced opaque. At depth 1 a channel
		// of 200 becomes 110; at depth 0 the colour is unchanged.
		double keep = 1.0 - 0.45 * depth;
		int r = (int) (((colour >> 16) & 0xFF) * keep);
		int green = (int) (((colour >> 8) & 0xFF) * keep);
		int b = (int) ((colour & 0xFF) * keep);
		return 0xFF000000 | (r << 16) | (green << 8) | b;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);

		// Centres the fixed 280 by 190 sheet in the window; the edge fill reaches 2 pixels past it
		// on every side to form the frame.
		int left = (width - WIDTH) / 2;
		int top = (height - HEIGHT) / 2;

		// sheet, frame and grid
		g.fill(left - 2, top - 2, left + WIDTH + 2, top + HEIGHT + 2, EDGE);
		g.fill(left, top, left + WIDTH, top + HEIGHT, PAPER);
		// Grid lines are one pixel wide and 10 pixels apart, in both directions.
		for (int x = left + 10; x < left + WIDTH; x += 10) g.fill(x, top, x + 1, top + HEIGHT, PAPER_GRID);
		for (int y = top + 10; y < top + HEIGHT; y += 10) g.fill(left, y, left + WIDTH, y + 1, PAPER_GRID);

		g.drawString(font, title, left + 8, top + 8, INK, false);

		// A damaged sheet has no rating.
		String badge = damaged ? "" : PlateClass.badge(PlateClass.rating(blueprint.figures(), EngineController.speedScale()));
		if (!badge.isEmpty()) g.drawString(font, badge, left + WIDTH - 8 - font.width(badge), top + 8, 0xFFFFD27A, false);

		if (damaged) {
			g.drawString(font, CELang.translate("blueprint.sheet.damaged").component(), left + 8, top + 28, 0xFFFF9090, false);
			return;
		}

		if (!blueprint.builder().isEmpty())
			g.drawString(font, CELang.translate("goggles.plate.builder", blueprint.builder()).component(), left + 8, top + 20, INK_DIM, false);

		int planX = left + 8;
		int planY = top + 36;
		drawPlan(g, planX, planY);

		int listX = planX + DRAWING + 14;
		drawParts(g, listX, planY);
		drawFigures(g, planX, planY + DRAWING + 8);
	}

	/** Draws the parts seen from above, lower parts darker. */
	private void drawPlan(GuiGraphics g, int x0, int y0) {
		g.fill(x0 - 1, y0 - 1, x0 + DRAWING + 1, y0 + DRAWING + 1, EDGE);
		g.fill(x0, y0, x0 + DRAWING, y0 + DRAWING, 0xFF264A80);

		int minX = view.minX();
		int minZ = view.minZ();
		int minY = view.minY();
		int spanX = view.spanX();
		int spanZ = view.spanZ();
		// The cell size is the drawing size divided by the larger span, clamped to 1..10 pixels. A
		// span of 12 gives 118/12 = 9, and a span of 5 gives 23, which is clamped to 10.
		int cell = Math.max(1, Math.min(10, DRAWING / Math.max(spanX, spanZ)));

		// Half the leftover space goes on each side: span 12 at cell 9 uses 108 pixels, so the
		// origin moves in by 5.
		int originX = x0 + (DRAWING - spanX * cell) / 2;
		int originY = y0 + (DRAWING - spanZ * cell) / 2;

		// The range is at least 1, which keeps a single-layer plan from dividing by zero. The top
		// layer gets upness 0 and the lowest gets 1. For example, with minY 0, maxY 4 and a part
		// at y 1, upness is 0.75.
		double range = Math.max(1, view.maxY() - minY);

		for (Blueprint.Part part : view.seen()) {
			int px = originX + (part.x() - minX) * cell;
			int py = originY + (part.z() - minZ) * cell;
			double upness = 1.0 - (part.y() - minY) / range;
			int colour = shade(colourOf(part.block()), upness);
			g.fill(px, py, px + cell, py + cell, colour);
			// Cell outlines only when the cells are large enough.
			if (cell >= 4) {
				// Only the top and left edges are outlined; neighbouring cells supply the other
				// edges.
				g.fill(px, py, px + cell, py + 1, EDGE);
				g.fill(px, py, px + 1, py + cell, EDGE);
			}
		}

		g.drawString(font, CELang.translate("blueprint.sheet.plan").component(), x0, y0 + DRAWING + 3, INK_DIM, false);
	}

	private void drawParts(GuiGraphics g, int x0, int y0) {
		g.drawString(font, CELang.translate("blueprint.sheet.parts", blueprint.parts().size()).component(), x0, y0, INK, false);

		int y = y0 + 12;
		int shown = 0;
		// At most 9 lines are drawn. With 12 lines, the loop draws 9 and then a "more" line for 3.
		// With exactly 9, the loop ends before the check fires, so no "more" line appears.
		int room = 9;
		for (String line : lines) {
			if (shown >= room) {
				g.drawString(font, CELang.translate("blueprint.sheet.more", lines.size() - shown).component(), x0, y, INK_DIM, false);
				break;
			}
			// The sheet's left edge is recomputed, so each line is cut to the space from x0 to 8
			// pixels short of the sheet's right side, which is 132 pixels for the list column.
			g.drawString(font, font.plainSubstrByWidth(line, WIDTH - (x0 - (width - WIDTH) / 2) - 8), x0, y, INK_DIM, false);
			y += 10;
			shown++;
		}
	}

	private void drawFigures(GuiGraphics g, int x, int y) {
		PlateFigures figures = blueprint.figures();
		// A blueprint recorded without plate figures shows a notice in place of the torque and
		// power lines.
		if (figures == null) {
			g.drawString(font, CELang.translate("blueprint.sheet.no_plate").component(), x, y + 14, INK_DIM, false);
			return;
		}
		g.drawString(font, CELang.translate("goggles.plate.torque", MakerPlateBlockEntity.compact(figures.peakTorque()), figures.torqueRpm()).component(),
				x, y + 4, 0xFF9AE0FF, false);
		// Peak power is shown in compact form with its rpm, followed by the same value converted
		// to horsepower by EngineReadout.
		g.drawString(font, CELang.translate("goggles.plate.power", MakerPlateBlockEntity.compact(figures.peakPower()),
				figures.powerRpm(), EngineReadout.hp(EngineReadout.horsepower(figures.peakPower()))).component(), x, y + 16, 0xFF9AFFA8, false);
	}
}
