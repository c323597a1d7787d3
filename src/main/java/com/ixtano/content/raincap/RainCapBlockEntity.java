/*
 * Stores no data of its own. When it is removed on the client, it clears the flap entry that
 * RainCaps keeps under its position.
 */
package com.ixtano.content.raincap;

import com.ixtano.client.RainCaps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A rain cap's block entity: it holds nothing, and is there so its flap can be drawn. */
public class RainCapBlockEntity extends BlockEntity {

    public RainCapBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** A cap that goes forgets its flap on the client. */
    @Override
    public void setRemoved() {
        super.setRemoved();
        // The level is null before the entity is in a world. The client-side check means only the
        // client's RainCaps entry is cleared.
        if (level != null && level.isClientSide) RainCaps.forget(worldPosition);
    }
}
