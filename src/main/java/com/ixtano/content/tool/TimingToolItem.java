package com.ixtano.content.tool;

import com.ixtano.advancement.CETriggers;
import com.ixtano.advancement.Milestone;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineScanner;
import com.ixtano.engine.topology.FiringPlanner;
import com.ixtano.engine.topology.RotorPlanner;
import com.ixtano.registry.CELang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The engine timing tool, which also tunes fuel. Shift+right-click cycles the mode (one per
 * {@link FiringPlanner.Style}, then fuel tuning) and shows it on the actionbar; the mode is kept on
 * the stack as {@link DataComponents#CUSTOM_DATA}.
 *
 * <p>Right-clicking a block of an engine either retunes its fuel or computes a fresh firing plan
 * from the engine's current layout, applies it to throws, cam lobes and rotor housings, and
 * reports how the firing order came out.
 */
public class TimingToolItem extends Item {

	private static final String STYLE_TAG = "Style";
	private static final FiringPlanner.Style[] STYLES = FiringPlanner.Style.values();
	/** Wheel positions: one per {@link FiringPlanner.Style}, then the fuel-tuning mode. */
	private static final int MODES = FiringPlanner.Style.values().length + 1;
	/**
	 * The last mode index, one past the final style.
	 */
	private static final int TUNE = FiringPlanner.Style.values().length;

	public TimingToolItem(Properties properties) {
		super(properties);
	}

	private static int mode(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null)
			return 0;
		// floorMod keeps any stored value inside 0..MODES-1. A missing tag reads as 0, the first
		// style, and with 4 modes a stored -1 maps to 3.
		return Math.floorMod(data.copyTag().getInt(STYLE_TAG), MODES);
	}

	public static FiringPlanner.Style style(ItemStack stack) {
		int mode = mode(stack);
		// Fuel-tuning mode has no firing style of its own, so callers get SMOOTH.
		return mode == TUNE ? FiringPlanner.Style.SMOOTH : STYLES[mode];
	}

	public static boolean tuning(ItemStack stack) {
		return mode(stack) == TUNE;
	}

	private static void setMode(ItemStack stack, int mode) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(STYLE_TAG, mode));
	}

	private static Component modeName(ItemStack stack) {
		int mode = mode(stack);
		String key = mode == TUNE ? "tune" : STYLES[mode].name().toLowerCase(Locale.ROOT);
		return CELang.translate("tool.timing_tool.style." + key).component();
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// A plain right-click in the air does nothing and lets other handlers act.
		if (!player.isShiftKeyDown())
			return InteractionResultHolder.pass(stack);
		cycle(stack, level, player);
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		// Without a player there is nobody to report to, so the click is passed on.
		if (player == null)
			return InteractionResult.PASS;
		ItemStack stack = context.getItemInHand();

		if (player.isShiftKeyDown()) {
			cycle(stack, level, player);
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		// Timing and tuning run only on the server. The client still reports success so the hand
		// swings.
		if (!level.isClientSide) {
			if (tuning(stack))
				tune(level, context.getClickedPos(), player);
			else
				time(level, context.getClickedPos(), stack, player);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	private static void cycle(ItemStack stack, Level level, Player player) {
		// The mode changes only on the server. The client returns early so it neither edits the
		// stack nor repeats the message and sound.
		if (level.isClientSide)
			return;
		// Wraps from fuel tuning back to the first style.
		setMode(stack, (mode(stack) + 1) % MODES);
		player.displayClientMessage(CELang.translate("tool.timing_tool.style", modeName(stack)).component(), true);
		level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS,
			0.5f, 1.4f);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
		TooltipFlag isAdvanced) {
		tooltipComponents.add(CELang.translate("tool.timing_tool.style", modeName(stack)).component().copy()
			.withStyle(ChatFormatting.AQUA));
		tooltipComponents.add(CELang.translate("tool.timing_tool.hint").component().copy()
			.withStyle(ChatFormatting.DARK_GRAY));
	}

	/** A planning job: the timeable piston cylinders with their throws and cam lobes. */
	private record Job(List<FiringPlanner.Cylinder> cylinders, List<BlockPos> throwPositions,
		List<CrankshaftBlockEntity> throwEntities, List<Integer> throwSenses, List<BlockPos> lobePositions,
		List<CamshaftBlockEntity> lobeEntities, int skipped) {}

	/**
	 * The outcome of timing an engine: the piston firing plan, if any, and the rotor housings
	 * retimed alongside it.
	 */
	public record Result(@Nullable FiringPlanner.Plan plan, int skipped, int cylinders, int lines, int rotors,
		double rotorDeviation) {

		/**
		 * For results with no rotors; the deviation is 0.
		 */
		public Result(@Nullable FiringPlanner.Plan plan, int skipped, int cylinders, int lines) {
			this(plan, skipped, cylinders, lines, 0, 0);
		}

		/** True when rotors were timed with a deviation under half a degree. */
		public boolean rotorsEven() {
			// Requiring at least one rotor keeps an empty result from counting as even.
			return rotors > 0 && rotorDeviation < 0.5;
		}
	}

	/**
	 * Scans the engine reached from {@code clicked} and retunes its fuel through its controller.
	 * Returns null when no engine with a controller is found.
	 */
	@Nullable
	public static EngineController.Tuning tuneFuel(Level level, BlockPos clicked) {
		var seeds = EngineScanner.crankSeeds(level, clicked);
		EngineLayout layout = seeds.isEmpty() ? null
			: EngineScanner.scan(level, seeds.iterator().next());
		// Only the first crank seed is scanned, and fuel is tuned through the primary crankshaft's
		// controller.
		if (layout != null && level.getBlockEntity(layout.primary()) instanceof CrankshaftBlockEntity crank
			&& crank.controller() != null)
			return crank.controller().tuneFuel(level);
		return null;
	}

	private static void tune(Level level, BlockPos clicked, Player player) {
		EngineController.Tuning tuning = tuneFuel(level, clicked);
		if (tuning == null) {
			tell(player, CELang.translate("tool.timing_tool.no_engine").component(), ChatFormatting.RED);
			return;
		}
		// A stopped engine is reported before checking whether anything was tuned.
		if (tuning.rpm() == 0) {
			tell(player, CELang.translate("tool.timing_tool.tune.stopped").component(), ChatFormatting.GOLD);
			return;
		}
		if (tuning.tuned() == 0) {
			tell(player, CELang.translate("tool.timing_tool.tune.nothing").component(), ChatFormatting.GOLD);
			return;
		}
		tell(player, CELang.translate("tool.timing_tool.tune.done", tuning.tuned(), tuning.rpm()).component(),
			ChatFormatting.GREEN);
		if (tuning.skipped() > 0)
			player.displayClientMessage(CELang.translate("tool.timing_tool.tune.skipped", tuning.skipped()).component()
				.copy()
				.withStyle(ChatFormatting.GRAY), false);
		level.playSound(null, clicked, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 0.7f, 1.4f);
		if (player instanceof ServerPlayer serverPlayer)
			CETriggers.EVENT.get().trigger(serverPlayer, Milestone.FUEL_TUNED);
	}

	private static void time(Level level, BlockPos clicked, ItemStack stack, Player player) {
		Result result = apply(level, clicked, style(stack));
		if (result == null) {
			tell(player, CELang.translate("tool.timing_tool.no_engine").component(), ChatFormatting.RED);
			return;
		}
		// The result counts as empty only when neither pistons nor rotors were timed.
		if (result.plan() == null && result.rotors() == 0) {
			tell(player, CELang.translate("tool.timing_tool.no_cylinders").component(), ChatFormatting.RED);
			return;
		}

		if (result.plan() != null)
			report(player, result.plan(), result.skipped());
		if (result.rotors() > 0)
			reportRotors(player, result, result.plan() == null);
		if (result.lines() > 1)
			player.displayClientMessage(
				CELang.translate("tool.timing_tool.coupled", result.lines()).component().copy()
					.withStyle(ChatFormatting.GRAY),
				false);
		level.playSound(null, clicked, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 0.7f, 1.8f);
		if (player instanceof ServerPlayer serverPlayer)
			CETriggers.EVENT.get().trigger(serverPlayer, Milestone.TOOL_USED);

		// Timed means an even order of at least four pistons, or at least two evenly timed rotors
		// alongside an even (or absent) piston plan.
		boolean pistonsTimed = result.plan() != null && result.plan().even() && result.plan().order().length >= 4;
		// A plan that exists but is uneven blocks the milestone even if the rotors are even.
		boolean rotorsTimed = result.rotorsEven() && result.rotors() >= 2
			&& (result.plan() == null || result.plan().even());
		if ((pistonsTimed || rotorsTimed) && player instanceof ServerPlayer serverPlayer)
			CETriggers.EVENT.get().trigger(serverPlayer, Milestone.TOOL_TIMED);
	}

	/**
	 * The timing logic without a player: solve and apply a firing plan for the engine reached from
	 * {@code clicked}, as using the tool would. Returns null if that block joins no engine.
	 */
	@Nullable
	public static Result apply(Level level, BlockPos clicked, FiringPlanner.Style style) {
		var seeds = EngineScanner.crankSeeds(level, clicked);
		EngineLayout layout = seeds.isEmpty() ? null : EngineScanner.scan(level, seeds.iterator().next());
		if (layout == null)
			return null;

		Job job = plan(level, layout);
		int direction = direction(level, layout);
		List<RotorJob> rotorJobs = rotors(level, layout);
		if (job.cylinders().isEmpty()) {
			if (rotorJobs.isEmpty())
				return new Result(null, job.skipped(), 0, layout.lines());
			// With no pistons there are no fixed angles, so the rotors are spaced only among
			// themselves.
			double deviation = timeRotors(rotorJobs, style, direction, new double[0]);
			return new Result(null, job.skipped(), 0, layout.lines(), rotorJobs.size(), deviation);
		}

		// Current throw angles, signed by each throw's sense and wrapped to [0, 360), and the
		// current lobe angles.
		double[] throwAngles = new double[job.throwEntities().size()];
		for (int i = 0; i < throwAngles.length; i++)
			throwAngles[i] = job.throwEntities().get(i).throwAngle();
		// Senses are applied after reading, so the planner sees each throw in one common frame.
		// For example, sense -1 on 90 gives -90, which wraps to 270.
		for (int i = 0; i < throwAngles.length; i++)
			throwAngles[i] = wrap(job.throwSenses().get(i) * throwAngles[i]);
		double[] lobeAngles = new double[job.lobeEntities().size()];
		for (int i = 0; i < lobeAngles.length; i++)
			lobeAngles[i] = job.lobeEntities().get(i).lobeAngle();

		FiringPlanner.Plan plan = FiringPlanner.solve(style, direction, throwAngles, lobeAngles, job.cylinders());
		// CAMS_ONLY leaves every throw as it was and rewrites only the lobes.
		if (style != FiringPlanner.Style.CAMS_ONLY) {
			for (int i = 0; i < throwAngles.length; i++)
				job.throwEntities().get(i).throwAngle
					.setValue(throwStep(job.throwSenses().get(i) * plan.throwAngles()[i]));
		}
		for (int i = 0; i < lobeAngles.length; i++)
			job.lobeEntities().get(i).lobeAngle.setValue((int) Math.round(plan.lobeAngles()[i] / 7.5));

		double deviation = rotorJobs.isEmpty() ? 0
			: timeRotors(rotorJobs, style, direction, plan.fireAngles());
		return new Result(plan, job.skipped(), job.cylinders().size(), layout.lines(), rotorJobs.size(), deviation);
	}

	/** A rotor housing to time, with its cylinder's sense. */
	private record RotorJob(RotorHousingBlockEntity housing, int sense) {}

	/**
	 * Gathers the housings of the engine's rotary cylinders in chamber 0 that no fault disables.
	 */
	private static List<RotorJob> rotors(Level level, EngineLayout layout) {
		List<RotorJob> found = new ArrayList<>();
		for (EngineLayout.Cylinder cylinder : layout.cylinders()) {
			// Only chamber 0 is gathered, and each housing must also carry a throw angle.
			if (!cylinder.rotary() || cylinder.chamber() != 0 || CylinderFault.disables(cylinder.faults()))
				continue;
			if (level.getBlockEntity(cylinder.pos()) instanceof RotorHousingBlockEntity housing
				&& housing.throwAngle != null)
				found.add(new RotorJob(housing, cylinder.sense()));
		}
		return found;
	}

	private static double timeRotors(List<RotorJob> jobs, FiringPlanner.Style style, int direction, double[] fixed) {
		double[] current = new double[jobs.size()];
		for (int i = 0; i < current.length; i++)
			current[i] = RotorPlanner.phaseOf(jobs.get(i).housing().throwAngle(), jobs.get(i).sense(), direction);

		RotorPlanner.Plan plan = RotorPlanner.solve(style.stride(), fixed, current);
		// As with pistons, CAMS_ONLY reads rotor phases but never rewrites a housing.
		if (style != FiringPlanner.Style.CAMS_ONLY) {
			for (int i = 0; i < current.length; i++)
				jobs.get(i).housing().throwAngle
					.setValue(throwStep(RotorPlanner.eccentricFor(plan.phases()[i], jobs.get(i).sense(), direction)));
		}
		return plan.deviation();
	}

	private static double wrap(double angle) {
		// Handles negative remainders. For example, -90 % 360 is -90, then +360 gives 270.
		return ((angle % 360) + 360) % 360;
	}

	/** The nearest of the 24 throw settings, 15 degrees apart. */
	private static int throwStep(double angle) {
		// floorMod keeps the step in 0..23 for negative or full-turn angles. For example, 355
		// rounds to 24, which becomes 0, and -15 becomes 23.
		return Math.floorMod((int) Math.round(angle / 15.0), 24);
	}

	private static int direction(Level level, EngineLayout layout) {
		return level.getBlockEntity(layout.primary()) instanceof CrankshaftBlockEntity crank
			? (crank.getTheoreticalSpeed() < 0 ? -1 : 1)
			: 1;
	}

	private static Job plan(Level level, EngineLayout layout) {
		Map<BlockPos, Integer> cranks = new LinkedHashMap<>();
		Map<BlockPos, Integer> cams = new LinkedHashMap<>();
		List<FiringPlanner.Cylinder> cylinders = new ArrayList<>();
		List<CrankshaftBlockEntity> throwEntities = new ArrayList<>();
		List<Integer> throwSenses = new ArrayList<>();
		List<CamshaftBlockEntity> lobeEntities = new ArrayList<>();
		int skipped = 0;

		for (EngineLayout.Cylinder cylinder : layout.cylinders()) {
			// Rotary cylinders are timed separately by the rotor planner.
			if (cylinder.rotary())
				continue;
			BlockPos lobePos = cylinder.lobe();
			// Cylinders disabled by a fault, or missing their throw or cam lobe, are skipped.
			if (CylinderFault.disables(cylinder.faults())
				|| lobePos == null
				|| !(level.getBlockEntity(cylinder.throwPos()) instanceof CrankshaftBlockEntity crank)
				|| crank.throwAngle == null
				|| !(level.getBlockEntity(lobePos) instanceof CamshaftBlockEntity cam)
				|| cam.lobeAngle == null) {
				skipped++;
				continue;
			}

			// Cylinders sharing a throw reuse one id, and the throw keeps the sense of the first
			// cylinder that reached it. Ids are insertion indices, so they line up with
			// throwEntities and throwSenses.
			int throwId = cranks.computeIfAbsent(cylinder.throwPos(), p -> {
				throwEntities.add(crank);
				throwSenses.add(cylinder.sense());
				return throwEntities.size() - 1;
			});
			int lobeId = cams.computeIfAbsent(lobePos, p -> {
				lobeEntities.add(cam);
				return lobeEntities.size() - 1;
			});

			// The bore's angle, wrapped to [0, 360) and rounded to hundredths of a degree.
			double bore = cylinder.tdcAngle() + cylinder.sense() * crank.throwAngle();
			// Rounding to hundredths drops floating-point noise from the sum. For example, tdc 90,
			// sense -1 and throw 120 give -30, which becomes 330.00.
			bore = Math.round((((bore % 360) + 360) % 360) * 100.0) / 100.0;
			cylinders.add(new FiringPlanner.Cylinder(throwId, bore, lobeId));
		}

		// The LinkedHashMap key order is insertion order, so position i matches entity i in each
		// list.
		return new Job(cylinders, List.copyOf(cranks.keySet()), throwEntities, throwSenses,
			List.copyOf(cams.keySet()), lobeEntities, skipped);
	}

	/**
	 * Summarize the firing order: whether the intervals between bangs are even, with the interval
	 * or the distinct gaps, and the order itself; then how many cylinders were skipped.
	 */
	private static void report(Player player, FiringPlanner.Plan plan, int skipped) {
		int n = plan.order().length;
		StringBuilder order = new StringBuilder();
		for (int index : plan.order()) {
			if (!order.isEmpty())
				order.append('-');
			// Cylinders are numbered from 1 in the message.
			order.append(index + 1);
		}
		ChatFormatting colour = ChatFormatting.GREEN;
		Component message;
		if (n < 2) {
			// A single cylinder has no interval to report.
			message = CELang.translate("tool.timing_tool.single").component();
		} else if (plan.even()) {
			// 720 degrees split across n bangs. For example, 6 cylinders give 120.
			message = CELang.translate("tool.timing_tool.even", n, Math.round(720.0f / n), order.toString())
				.component();
		} else {
			colour = ChatFormatting.GOLD;
			message = CELang.translate("tool.timing_tool.uneven", n, gaps(plan), order.toString()).component();
		}
		tell(player, message, colour);
		if (skipped > 0)
			player.displayClientMessage(CELang.translate("tool.timing_tool.skipped", skipped).component().copy()
				.withStyle(ChatFormatting.GRAY), false);
	}

	/**
	 * Report the rotor half of a timing run: a lone rotor, evenly timed rotors, or the rounded
	 * deviation of unevenly timed ones. Shown on the actionbar only when no pistons were timed.
	 */
	private static void reportRotors(Player player, Result result, boolean alone) {
		Component message;
		ChatFormatting colour;
		// A lone rotor gets its own message only when no pistons were timed. Next to pistons, it
		// goes through the even or uneven check.
		if (result.rotors() < 2 && alone) {
			message = CELang.translate("tool.timing_tool.rotor").component();
			colour = ChatFormatting.GREEN;
		} else if (result.rotorsEven()) {
			message = CELang.translate("tool.timing_tool.rotors.even", result.rotors()).component();
			colour = ChatFormatting.GREEN;
		} else {
			message = CELang.translate("tool.timing_tool.rotors.uneven", result.rotors(),
				Math.round(result.rotorDeviation())).component();
			colour = ChatFormatting.GOLD;
		}
		// Next to a piston report, rotor results go to chat so they don't overwrite the actionbar
		// line.
		if (alone)
			tell(player, message, colour);
		else
			player.displayClientMessage(message.copy().withStyle(colour), false);
	}

	/** The distinct rounded gaps between consecutive bangs, ascending, joined by slashes. */
	private static String gaps(FiringPlanner.Plan plan) {
		StringBuilder text = new StringBuilder();
		double[] intervals = FiringPlanner.intervals(plan.fireAngles());
		Arrays.sort(intervals);
		// NaN never compares within 0.5, so the first gap is always kept.
		double last = Double.NaN;
		for (double gap : intervals) {
			// Gaps within half a degree of the last kept one count as the same gap. For example,
			// 179.8, 180.1 and 240 give "180° / 240°".
			if (Math.abs(gap - last) < 0.5)
				continue;
			last = gap;
			if (!text.isEmpty())
				text.append(" / ");
			text.append(Math.round(gap)).append('\u00B0');
		}
		return text.toString();
	}

	private static void tell(Player player, Component message, ChatFormatting colour) {
		player.displayClientMessage(message.copy().withStyle(colour), true);
	}
}
