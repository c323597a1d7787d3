package com.ixtano.content.governor;

import com.ixtano.registry.CELang;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

// The RPM wheel shared by the governor family. Each wheel gets its own label,
// slot, behaviour type and default.
class GovernedSpeedBehaviour extends ScrollValueBehaviour {
    private final BehaviourType<ScrollValueBehaviour> type;

    GovernedSpeedBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot,
            BehaviourType<ScrollValueBehaviour> type, int standard) {
        super(label, be, slot);
        this.type = type;
        // The range starts at the fixed MAX_TARGET. setValue widens it to the configured ceiling
        // whenever a value is set.
        between(GovernorBlockEntity.MIN_TARGET, GovernorBlockEntity.MAX_TARGET);
        // This assignment skips setValue's range check, so a default must already lie within
        // MIN_TARGET..MAX_TARGET.
        value = standard;
        withFormatter(v -> v + " RPM");
    }

    @Override
    public BehaviourType<?> getType() {
        return type;
    }

    // Two rows: exact RPM up to 256, and a coarse row in steps of coarseStep().
    @Override
    public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        // Each row has 256 positions. With a ceiling of 1000 the coarse row spans 0..1280 in steps
        // of 5, and the label caps what it shows at 1000.
        return new ValueSettingsBoard(label, 256, 16,
                List.of(CELang.translate("value.governed_speed.exact").component(), coarseLabel()),
                new ValueSettingsFormatter(settings -> Component.literal(
                        Math.min(rpmOf(settings), GovernorBlockEntity.maxTarget()) + " RPM")));
    }

    @Override
    public ValueSettings getValueSettings() {
        int rpm = getValue();
        // Up to 256 the value sits on the exact row; above it the coarse row
        // shows it rounded down to a whole step.
        return rpm <= 256 ? new ValueSettings(0, rpm)
                          : new ValueSettings(1, rpm / coarseStep());
    }

    @Override
    public void setValueSettings(Player player, ValueSettings settings, boolean ctrlDown) {
        // Exact-row positions below 20, including 0, set MIN_TARGET.
        int rpm = Mth.clamp(rpmOf(settings),
                GovernorBlockEntity.MIN_TARGET, GovernorBlockEntity.maxTarget());
        // An unchanged value plays no sound.
        if (rpm == getValue()) return;
        setValue(rpm);
        playFeedbackSound(this);
    }

    @Override
    public void setValue(int value) {
        // Re-read the ceiling, which follows the server config.
        between(GovernorBlockEntity.MIN_TARGET, GovernorBlockEntity.maxTarget());
        super.setValue(value);
    }

    // The RPM a board setting stands for.
    private static int rpmOf(ValueSettings settings) {
        return settings.row() == 0 ? settings.value() : settings.value() * coarseStep();
    }

    // At least 5, and large enough that the coarse row reaches the ceiling.
    private static int coarseStep() {
        // For example, a ceiling of 2048 gives ceil(2048/256) = 8, so the coarse row reaches 256 x
        // 8 = 2048.
        return Math.max(5, Mth.positiveCeilDiv(
                GovernorBlockEntity.maxTarget(), GovernorBlockEntity.EXACT_MAX));
    }

    private static Component coarseLabel() {
        int step = coarseStep();
        // The plain coarse label stands for a step of 5; any other step is named in the text.
        return step == 5
                ? CELang.translate("value.governed_speed.coarse").component()
                : CELang.translate("value.governed_speed.steps", step).component();
    }
}
