/*
 * Registers /ce, a command tree open to gamemaster-level sources that prints reports to the
 * sender, one styled chat line per string. The report subcommands pass PackReport's lines to send.
 * dump writes PackReport.dump() into the server directory. preset needs one permission level more
 * and applies a ConfigPresets preset. Each handler returns a count (lines sent, lines written or
 * settings changed), and 0 on failure. Separately, the server-start handler logs every fuel
 * problem PackReport finds.
 */
package com.ixtano.command;

import com.ixtano.IxtaNo;
import com.ixtano.config.ConfigPresets;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * {@code /ce}, the reporting command.
 *
 * <p>{@code /ce dump} writes the whole report to a file. The report text itself comes from
 * {@link PackReport}.
 */
public final class CeCommand {

	/**
	 * Resolved against the server directory; each dump overwrites the previous file.
	 */
	public static final String DUMP_FILE = "create_engines-dump.txt";

	private CeCommand() {}

	public static void register(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}

	/**
	 * Takes the dispatcher directly, so the tree can be registered without an event.
	 */
	static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The requirement on the root applies to every subcommand below it.
		dispatcher.register(Commands.literal("ce")
			.requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))

			.executes(context -> send(context.getSource(), PackReport.help()))
			.then(Commands.literal("help")
				.executes(context -> send(context.getSource(), PackReport.help())))
			.then(Commands.literal("config")
				.executes(context -> send(context.getSource(), PackReport.config())))
			.then(Commands.literal("fuels")
				.executes(context -> send(context.getSource(), PackReport.fuels())))
			.then(Commands.literal("parts")
				.executes(context -> send(context.getSource(), PackReport.parts())))
			.then(Commands.literal("api")
				.executes(context -> send(context.getSource(), PackReport.api())))
			.then(Commands.literal("dump")
				.executes(context -> dump(context.getSource())))

			// Applying a preset writes the server's config, so it needs a higher permission level.
			.then(Commands.literal("preset")
				.requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS + 1))
				.executes(context -> send(context.getSource(), java.util.List.of("Presets: "
					+ String.join(", ", ConfigPresets.NAMES)
					+ ". /ce preset <name> applies that preset's balance and switches.")))
				.then(Commands.argument("name", StringArgumentType.word())
					.suggests((context, builder) -> SharedSuggestionProvider.suggest(ConfigPresets.NAMES, builder))
					.executes(context -> preset(context.getSource(), StringArgumentType.getString(context, "name"))))));
	}

	/**
	 * An unknown name fails with the list of valid names and returns 0.
	 */
	private static int preset(CommandSourceStack source, String name) {
		if (!ConfigPresets.exists(name)) {
			source.sendFailure(Component.literal("There is no preset called " + name + ". The presets are "
				+ String.join(", ", ConfigPresets.NAMES) + "."));
			return 0;
		}

		ConfigPresets.Result result = ConfigPresets.apply(name);

		java.util.List<String> lines = new java.util.ArrayList<>();
		// Example: 3 changed and 5 already matching gives "3 settings changed, 5 already had that
		// value".
		lines.add("Preset " + name + ": " + result.changed().size() + " settings changed, "
			+ result.same() + " already had that value. Saved to the world's server config.");
		lines.addAll(result.changed().stream().map(line -> "  " + line).toList());
		send(source, lines);

		// Problems are reported after the summary, as failure messages.
		for (String problem : result.problems())
			source.sendFailure(Component.literal(problem));

		return result.changed().size();
	}

	private static int dump(CommandSourceStack source) {
		java.util.List<String> lines = PackReport.dump();
		Path file = source.getServer().getServerDirectory().resolve(DUMP_FILE);

		try {
			// With no open options, Files.write creates the file or truncates an existing one.
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Returns 0 so the command counts as failed, and sends no success line.
			source.sendFailure(Component.literal("Could not write " + file + ": " + e.getMessage()));
			return 0;
		}

		send(source, java.util.List.of("Wrote " + lines.size() + " lines to " + file.toAbsolutePath()
			+ ". Attach it to a bug report."));
		return lines.size();
	}

	/**
	 * Returns the number of lines sent; false keeps the output from being broadcast to other
	 * operators.
	 */
	private static int send(CommandSourceStack source, java.util.List<String> lines) {
		for (String line : lines) {
			// A line like "fuel x ! bad" or "    ! missing" is shown in red; all other lines are
			// white.
			boolean bad = line.contains(" ! ") || line.startsWith("    !");
			source.sendSuccess(() -> Component.literal(line)
				.withStyle(bad ? ChatFormatting.RED : ChatFormatting.WHITE), false);
		}
		return lines.size();
	}

	/**
	 * Once the server has started, warns in the log about every fuel from a data pack that has an
	 * impossible number.
	 */
	public static void onServerStarted(ServerStartedEvent event) {
		for (String problem : PackReport.fuelProblems()) {
			IxtaNo.LOGGER.warn("A fuel a data pack supplies has an impossible number and will misbehave: {}", problem);
		}
	}
}
