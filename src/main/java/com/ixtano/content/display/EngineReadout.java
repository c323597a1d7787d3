package com.ixtano.content.display;

import com.ixtano.advancement.Achievements;
import com.ixtano.advancement.Milestone;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.Thermal;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Shared readings and formatting for the engine display sources, read
 * from the crankshaft's engine summary. Also awards the display
 * milestones.
 */
public final class EngineReadout {

    private EngineReadout() {}

    /** Ticks between display refreshes. */
    public static final int REFRESH_TICKS = 20;

    /** Stress units per horsepower. */
    public static final float SU_PER_HP = 350f;
    /**
     * Equal to 1 / SU_PER_HP. Example: 10 su at 128 rpm gives 1280 / 350, about 3.66 hp.
     */
    public static final float HP_PER_SU_RPM = 0.0028571428f;

    /** Output in hp that earns "The Stampede". */
    public static final float STAMPEDE_HP = 1600f;

    @Nullable
    public static EngineSummary summary(DisplayLinkContext ctx) {
        BlockEntity target = ctx.getSourceBlockEntity();
        // Null when the source block is not a crankshaft.
        return target instanceof CrankshaftBlockEntity crank ? crank.engineSummary() : null;
    }

    /** Horsepower from torque (su per rpm) and speed. */
    public static float horsepower(float su, float rpm) {
        // Negative products read as 0 hp.
        return Math.max(0f, su * rpm * HP_PER_SU_RPM);
    }

    /** Horsepower from a stress value already multiplied by rpm. */
    public static float horsepower(float suTimesRpm) {
        return Math.max(0f, suTimesRpm * HP_PER_SU_RPM);
    }

    /** Output: the load torque, capped by the available torque, at the current rpm. */
    public static float output(EngineSummary summary) {
        // Load beyond what the engine can give is not counted.
        return horsepower(Math.min(summary.loadTorque(), summary.availableTorque()), summary.rpm());
    }

    /** Capacity: what the available torque gives at the current rpm. */
    public static float capacity(EngineSummary summary) {
        return horsepower(summary.availableTorque(), summary.rpm());
    }

    /** Readout number: whole hp at three digits and up, a decimal below. */
    public static String hp(float horsepower) {
        // 250.4 shows as "250", 42.37 as "42.4".
        return horsepower >= 100 ? String.format(Locale.ROOT, "%.0f", horsepower)
                : String.format(Locale.ROOT, "%.1f", horsepower);
    }

    /** A boost value with two decimals, never negative. */
    public static String bar(float value) {
        return String.format(Locale.ROOT, "%.2f", Math.max(0f, value));
    }

    public static String torque(float availableTorque) {
        return CrankshaftBlockEntity.format(Math.max(0f, availableTorque));
    }

    public static float load(EngineSummary summary) {
        // Range 0 to 2. Load with no available torque reads as the maximum 2. Example: load 30 on
        // available 20 gives 1.5.
        if (summary.availableTorque() <= 0) return summary.loadTorque() > 0 ? 2f : 0f;
        return Math.clamp(summary.loadTorque() / summary.availableTorque(), 0f, 2f);
    }

    public static float warmth(EngineSummary summary) {
        // 0.7 maps to 1, capped at 1.5. Example: 0.35 gives 0.5.
        return Math.clamp(summary.temperature() / 0.7f, 0f, 1.5f);
    }

    public static float wear(EngineSummary summary) {
        // Clamped to 0..1.
        return summary.wear() < 0 ? 0f : Math.clamp(summary.wear(), 0f, 1f);
    }

    public static float oil(EngineSummary summary) {
        return Math.clamp(summary.condition(), 0f, 1f);
    }

    public static float smoothness(EngineSummary summary) {
        // Example: roughness 0.25 gives 0.75. Clamped to 0..1.
        return Math.clamp(1f - summary.roughness(), 0f, 1f);
    }

    /**
     * Status lines: state, speed, power, load, temperature and oil; a single
     * "none" line when there is no complete, unbroken engine.
     */
    public static List<MutableComponent> status(@Nullable EngineSummary summary) {
        // Incomplete and broken engines show a single "none" line, not their state.
        if (summary == null || summary.state() == EngineState.INCOMPLETE
                || summary.state() == EngineState.BROKEN)
            return List.of(CELang.translate("display.engine.none").component());

        return List.of(
                CELang.translate("display.engine.state." + summary.state().name().toLowerCase(Locale.ROOT))
                        .component(),
                CELang.translate("display.engine.speed", Math.round(summary.rpm())).component(),
                CELang.translate("display.engine.power", hp(output(summary))).component(),
                CELang.translate("display.engine.load", percent(load(summary))).component(),
                CELang.translate("display.engine.temperature",
                        Thermal.degrees(summary.temperature())).component(),
                CELang.translate("display.engine.oil", percent(oil(summary))).component());
    }

    /** Lang key of the fault cause, or the "none" key without a working engine. */
    public static String faultKey(@Nullable EngineSummary summary) {
        if (summary == null || summary.state() == EngineState.INCOMPLETE
                || summary.state() == EngineState.BROKEN)
            return "display.engine.none";
        return summary.cause().displayKey();
    }

    public static int percent(float value) {
        // Ratios map to whole percents: 1.5 gives 150.
        return Math.round(value * 100);
    }

    /** Awards "The Stampede" when a running engine shows at least STAMPEDE_HP. */
    public static void noteHorsepower(DisplayLinkContext ctx, @Nullable EngineSummary summary) {
        if (summary == null || summary.state() != EngineState.RUNNING || output(summary) < STAMPEDE_HP)
            return;
        Achievements.award(ctx.level(), List.of(ctx.getSourcePos()), Milestone.STAMPEDE);
    }

    /** Awards the display milestone when a running engine is shown. */
    public static void noteDisplayed(DisplayLinkContext ctx, @Nullable EngineSummary summary) {
        // Awarded to the source position only while the engine runs.
        if (summary == null || summary.state() != EngineState.RUNNING)
            return;
        Achievements.award(ctx.level(), List.of(ctx.getSourcePos()), Milestone.ENGINE_DISPLAYED);
    }
}
