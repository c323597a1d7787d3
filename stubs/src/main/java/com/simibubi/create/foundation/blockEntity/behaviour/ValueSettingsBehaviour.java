// Stand-in for Create's ValueSettingsBehaviour: a behaviour whose value is set through a row/value board.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public interface ValueSettingsBehaviour {

    /** A board position: which row, and the value along it. */
    record ValueSettings(int row, int value) {
    }

    ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult);

    ValueSettings getValueSettings();

    void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown);

    /** A short tick sound where the value changed. */
    default void playFeedbackSound(BlockEntityBehaviour origin) {
        if (origin.getWorld() == null)
            return;
        origin.getWorld().playSound(null, origin.getPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.25f, 2f);
    }
}
