/*
 * Connected-texture behaviour for cased cogwheels. A face joins its neighbour only when the base
 * encased-cog rule allows it and StyledCasingCTBehaviour.joinsBySkin agrees for that face.
 */
package com.ixtano.client;

import com.simibubi.create.content.decoration.encasing.EncasedCogCTBehaviour;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@link EncasedCogCTBehaviour} for cased cogwheels that, like {@link StyledCasingCTBehaviour},
 * joins only casings showing the same skin.
 */
public class StyledCogCTBehaviour extends EncasedCogCTBehaviour {

    public StyledCogCTBehaviour(CTSpriteShiftEntry shift) {
        super(shift);
    }

    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader,
            BlockPos pos, BlockPos otherPos, Direction face) {
        // Both checks must pass, and the base rule is asked first, so the skin check runs only for
        // pairs it would already join.
        return super.connectsTo(state, other, reader, pos, otherPos, face)
                && StyledCasingCTBehaviour.joinsBySkin(state, other, face);
    }
}
