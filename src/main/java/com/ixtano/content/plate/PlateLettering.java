package com.ixtano.content.plate;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a plate's letters sit. The block of lines is centred on its text, so the plate reads the
 * same however many lines it carries.
 */
public final class PlateLettering
{
	/** One line of lettering; {@code figures} marks a line of figures rather than words. */
	public record Line(String text, boolean figures) {}

	public static final int LINE_PITCH = 11;
	static final int LETTER_HEIGHT = 8;

	private PlateLettering() {}

	/** The non-empty lines in reading order: name, builder, figures, badge. */
	public static List<Line> lines(String name, String builtBy, String figures, String badge)
	{
		var lines = new ArrayList<Line>(4);
		// Only empty strings are skipped. A null argument throws here.
		if (!name.isEmpty())
			lines.add(new Line(name, false));
		if (!builtBy.isEmpty())
			lines.add(new Line(builtBy, false));
		if (!figures.isEmpty())
			lines.add(new Line(figures, true));
		if (!badge.isEmpty())
			lines.add(new Line(badge, true));
		return lines;
	}

	/** The top of the lettering, with the block of lines centred on zero. Zero for no lines. */
	public static float top(int lines)
	{
		// Height of the block is (lines - 1) * LINE_PITCH + LETTER_HEIGHT, and the top is half of
		// that above zero. For example, 3 lines give (2 * 11 + 8) / 2 = 15, so the letters run
		// from -15 to +15.
		return lines <= 0 ? 0 : -((lines - 1) * LINE_PITCH + LETTER_HEIGHT) / 2f;
	}
}
