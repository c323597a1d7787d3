// Stand-in for Jade's BlockAccessor: the looked-at block, and the data its server providers wrote.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAccessor {
    Level getLevel();

    BlockPos getPosition();

    BlockState getBlockState();

    BlockEntity getBlockEntity();

    CompoundTag getServerData();
}
