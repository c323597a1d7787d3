/*
 * Handles the blueprint item's two kinds of use: use() on air and useOn() on a block. Both split
 * work by side: the client opens the importer, viewer or copier, while the server records,
 * applies, exports and sends messages. The only state is the blueprint data component on the
 * stack, read through recorded() and written once a recording encodes. Recording hands the clicked
 * position and the sanitised custom name to BlueprintRecorder. It then encodes the result and
 * stores it with its name and part count, which the tooltip later shows.
 */
package com.ixtano.content.blueprint;

import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintCodec;
import com.ixtano.engine.blueprint.BlueprintDiff;
import com.ixtano.engine.blueprint.BlueprintException;
import com.ixtano.engine.blueprint.BlueprintNames;
import com.ixtano.engine.blueprint.BlueprintRules;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CELang;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.schematics.SchematicItem;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A blank blueprint records an engine when used on it. A recorded blueprint applies its
 * settings to an engine when used on one (shift-use records again), opens in the viewer
 * on right-click (shift copies it instead), and is exported as a Create schematic when
 * an empty schematic is held in the off hand.
 */
public class BlueprintItem extends Item {

	public BlueprintItem(Properties properties) {
		super(properties);
	}

	/**
	 * Null when the stack carries no blueprint component; use, useOn and the tooltip all treat
	 * that null as a blank blueprint.
	 */
	public static RecordedBlueprint recorded(ItemStack stack) {
		return stack.get(CEComponents.BLUEPRINT.get());
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		RecordedBlueprint blueprint = recorded(stack);

		// Blank: open the importer on the client.
		if (blueprint == null) {
			// Only the client runs the importer; the server just returns a consume result so the
			// hand still swings once.
			if (level.isClientSide) BlueprintViewer.importer.run();
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}

		// Main hand with an empty schematic in the off hand: export.
		if (hand == InteractionHand.MAIN_HAND && player.getOffhandItem().is(AllItems.EMPTY_SCHEMATIC.get())) {
			// Runs only on the server because it writes a file and changes the inventory.
			if (!level.isClientSide) export(level, player, blueprint);
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}

		// Shift copies the blueprint; otherwise it opens in the viewer.
		if (level.isClientSide) {
			if (player.isShiftKeyDown()) BlueprintViewer.copier.accept(blueprint);
			else BlueprintViewer.open(blueprint);
		}
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	/** Writes the recorded {@link Blueprint} as a Create schematic file under
	 *  {@code schematics/uploaded/<player>/} and swaps one empty schematic in the off
	 *  hand for a {@link SchematicItem} pointing at it. */
	private static void export(Level level, Player player, RecordedBlueprint recorded) {
		try {
			// A BlueprintException from either decode or the policy check lands in the refused
			// branch below, so nothing is written.
			Blueprint blueprint = BlueprintCodec.decode(recorded.text());
			// Checked against the same policy the recorder applies.
			BlueprintRules.check(blueprint, EngineBlueprintPolicy.INSTANCE);
			String player_ = player.getGameProfile().getName();
			// The player name becomes a folder, so the resolved path must stay under
			// schematics/uploaded; a name of ".." would normalize to "schematics" and fail the
			// startsWith test.
			Path base = Paths.get("schematics", "uploaded");
			Path dir = base.resolve(player_);

			if (!BlueprintNames.isSafeFolder(player_) || !dir.normalize().startsWith(base.normalize())) {
				tell(player, CELang.translate("blueprint.export.failed").component(), ChatFormatting.RED);
				return;
			}

			// A null file name is treated like an IOException and gets the same failure message.
			String file = BlueprintSchematic.write(blueprint, dir);
			if (file == null) {
				tell(player, CELang.translate("blueprint.export.failed").component(), ChatFormatting.RED);
				return;
			}

			// The schematic item is created for the written file under the player's name, and its
			// size is then written onto it before it reaches the player.
			ItemStack schematic = SchematicItem.create(level, file, player_);
			SchematicItem.writeSize(level, schematic);

			// The empty schematic is taken only after the file exists, so any earlier failure
			// leaves the off hand untouched.
			player.getOffhandItem().shrink(1);
			// With a full inventory the schematic is dropped at the player rather than lost.
			if (!player.getInventory().add(schematic)) player.drop(schematic, false);

			tell(player, CELang.translate("blueprint.exported", file).component(),
				ChatFormatting.GREEN);
		} catch (BlueprintException malformed) {
			tell(player, CELang.translate("blueprint.refused").component(), ChatFormatting.RED);
		} catch (IOException failed) {
			tell(player, CELang.translate("blueprint.export.failed").component(), ChatFormatting.RED);
		}
	}

	/** Builds the blueprint on the clicked face, turned toward the player's facing, and
	 *  reports the outcome. */
	public static void buildFor(Level level, UseOnContext context, RecordedBlueprint recorded, Player player) {
		// The rotation comes from the player's horizontal facing; for example, facing east gives
		// CLOCKWISE_90.
		BlueprintBuilder.Result result = BlueprintBuilder.buildOn(player, level,
			context.getClickedPos(), context.getClickedFace(), recorded,
			BlueprintTurner.forFacing(player.getDirection()));
		BlueprintBuilder.report(player, result, recorded.name());
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		if (player == null) return InteractionResult.PASS;

		ItemStack stack = context.getItemInHand();
		RecordedBlueprint recorded = recorded(stack);
		// True only when not sneaking and the stack holds a recording. Sneaking with a recording,
		// or any use of a blank, falls through to recording, which replaces the stored component.
		boolean creative = !player.isShiftKeyDown() && recorded != null;

		if (creative) {
			if (!level.isClientSide) apply(level, context, recorded, player);
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		// Returning early on the client keeps recording on the server alone, while the client
		// still shows success.
		if (level.isClientSide) return InteractionResult.SUCCESS;

		// nameOf yields an empty string when there is no custom name; the recorder then falls back
		// to a maker plate's name or DEFAULT_NAME.
		BlueprintRecorder.Result result = BlueprintRecorder.record(
			level,
			context.getClickedPos(),
			nameOf(stack),
			player.getGameProfile().getName()
		);

		if (!result.ok()) {
			tell(player, failure(result), ChatFormatting.RED);
			// Failures leave the stack unchanged but still consume the use.
			return InteractionResult.CONSUME;
		}

		String text;
		try {
			// Encoding can still refuse a recording the recorder accepted; in that case nothing is
			// stored and the player is told it is too big.
			text = BlueprintCodec.encode(result.blueprint());
		} catch (BlueprintException e) {
			tell(player, CELang.translate("blueprint.too_big").component(), ChatFormatting.RED);
			return InteractionResult.CONSUME;
		}

		Blueprint blueprint = result.blueprint();
		// The part count stored here is what the tooltip shows later.
		stack.set(CEComponents.BLUEPRINT.get(), new RecordedBlueprint(text, blueprint.name(), blueprint.parts().size()));

		tell(player, CELang.translate("blueprint.recorded", blueprint.parts().size()).component(),
			ChatFormatting.GREEN);

		// Skipped blocks go to chat (false), while tell() writes to the action bar (true), so both
		// messages stay visible.
		if (result.skipped() > 0) player.displayClientMessage(
			CELang.translate("blueprint.skipped", result.skipped()).component().copy()
				.withStyle(ChatFormatting.GRAY), false
		);

		// A null player makes the server send the sound to everyone nearby, including the user.
		level.playSound(
			null,
			context.getClickedPos(),
			SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT,
			SoundSource.PLAYERS,
			0.8f,
			1.2f
		);

		return InteractionResult.CONSUME;
	}

	private static void apply(Level level, UseOnContext context, RecordedBlueprint recorded, Player player) {
		BlueprintApplier.Result result = BlueprintApplier.apply(
			level,
			context.getClickedPos(),
			recorded
		);

		// Statuses without a case fall to default and send no message.
		switch (result.status()) {
			case APPLIED -> {
				tell(player, CELang.translate("blueprint.applied", result.changed()).component(),
					ChatFormatting.GREEN);

				level.playSound(
					null,
					context.getClickedPos(),
					SoundEvents.NETHERITE_BLOCK_PLACE,
					SoundSource.BLOCKS,
					0.7f,
					1.6f
				);
			}
			case ALREADY_SET -> tell(player, CELang.translate("blueprint.already_set").component(),
				ChatFormatting.AQUA);
			case NO_ENGINE -> tell(player, CELang.translate("blueprint.no_engine").component(),
				ChatFormatting.RED);
			case INCOMPLETE -> tell(player, CELang.translate("blueprint.incomplete").component(),
				ChatFormatting.RED);
			case REFUSED -> tell(player, CELang.translate("blueprint.refused").component(),
				ChatFormatting.RED);
			case DIFFERENT -> {
				tell(player, CELang.translate("blueprint.different", recorded.name()).component(),
					ChatFormatting.RED);

				// Each mismatch is sent as its own chat line under the action-bar summary.
				for (BlueprintDiff.Mismatch mismatch : result.mismatches())
					player.displayClientMessage(mismatchLine(mismatch), false);
			}
			default -> {
			}
		}
	}

	private static Component mismatchLine(BlueprintDiff.Mismatch m) {
		// Locale.ROOT keeps the translation key free of locale-specific case rules when building
		// "blueprint.mismatch." plus the kind.
		String where = m.x() + ", " + m.y() + ", " + m.z();
		String key = "blueprint.mismatch." + m.kind().name().toLowerCase(Locale.ROOT);

		return CELang.translate(key, m.block(), where, m.detail())
			.component().copy().withStyle(ChatFormatting.GRAY);
	}

	/** The item's custom name with control characters dropped, capped at 48 characters
	 *  and stripped; empty when the item has no custom name. */
	static String nameOf(ItemStack stack) {
		Component custom = stack.get(DataComponents.CUSTOM_NAME);
		if (custom == null) return "";

		StringBuilder name = new StringBuilder();
		// Control characters are skipped before the length check, so they never use up the
		// 48-character cap. Stripping happens after the cap; for example, "  Big V8  " becomes
		// "Big V8".
		for (char c : custom.getString().toCharArray()) {
			if (Character.isISOControl(c)) continue;
			if (name.length() >= 48) break;
			name.append(c);
		}
		return name.toString().strip();
	}

	private static Component failure(BlueprintRecorder.Result result) {
		// Every Failure constant has a case, so this switch expression needs no default.
		return switch (result.failure()) {
				case NO_ENGINE -> CELang.translate("blueprint.no_engine").component();
				case INCOMPLETE -> CELang.translate("blueprint.incomplete").component();
				case TOO_BIG -> CELang.translate("blueprint.too_big").component();

				case UNSUPPORTED -> CELang.translate(
					"blueprint.unsupported",
					result.detail()
				).component();
			};
	}

	private static void tell(Player player, Component message, ChatFormatting colour) {
		// The copy is styled so the translated component passed in is left as it was.
		player.displayClientMessage(message.copy().withStyle(colour), true);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext tooltipContext, List<Component> tooltip,
								TooltipFlag tooltipFlag) {
		RecordedBlueprint recorded = recorded(stack);

		// A blank blueprint shows only its two grey hint lines; a recorded one shows its name and
		// part count, then four usage hints.
		if (recorded == null) {
			tooltip.add(CELang.translate("tooltip.blueprint.blank").component().copy()
				.withStyle(ChatFormatting.GRAY));
			tooltip.add(CELang.translate("tooltip.blueprint.paste").component().copy()
				.withStyle(ChatFormatting.GRAY));
			return;
		}

		tooltip.add(CELang.translate("tooltip.blueprint.recorded", recorded.name(), recorded.parts()).component()
			.copy().withStyle(ChatFormatting.AQUA));
		tooltip.add(CELang.translate("tooltip.blueprint.copy").component().copy()
			.withStyle(ChatFormatting.GRAY));
		tooltip.add(CELang.translate("tooltip.blueprint.read").component().copy()
			.withStyle(ChatFormatting.GRAY));
		tooltip.add(CELang.translate("tooltip.blueprint.export").component().copy()
			.withStyle(ChatFormatting.GRAY));
		tooltip.add(CELang.translate("tooltip.blueprint.again").component().copy()
			.withStyle(ChatFormatting.DARK_GRAY));
	}
}
