/*
 * Lights while it stands on a condenser whose block below has ACTIVE set to true. The server polls
 * for this with scheduled ticks. Placing the block schedules a check one tick later, and each
 * check sets LIT to match and schedules the next check CHECK_INTERVAL ticks on. The client only
 * reads LIT in animateTick, where it draws flame, smoke and an occasional sound.
 */
package com.ixtano.content.refinery;

import com.ixtano.content.PartShapes;
import com.ixtano.engine.sim.ColumnShape;
import com.ixtano.registry.CESounds;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A flare stack on a condenser: it burns while the column under it works. */
public class FlareStackBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /** Ticks between looks at the column below. */
    private static final int CHECK_INTERVAL = 20;

    public FlareStackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return PartShapes.FLARE_STACK;
    }

    /** Whether it stands on a condenser over a working section. */
    private static boolean burns(Level level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).getBlock() instanceof ColumnPortBlock port
                && port.part() == ColumnShape.Part.CONDENSER
                && level.getBlockState(below.below()).getOptionalValue(ColumnSectionBlock.ACTIVE).orElse(false);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a fresh placement starts the polling loop. When LIT flips, the state is replaced
        // with the same block, and that must not start a second chain.
        if (!oldState.is(this)) level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean lit = burns(level, pos);
        // The block is written only when LIT changes, so block updates are not sent every second.
        if (lit != state.getValue(LIT)) level.setBlock(pos, state.setValue(LIT, lit), Block.UPDATE_ALL);
        // The check is rescheduled on every run, so the loop lasts as long as the block stays.
        level.scheduleTick(pos, this, CHECK_INTERVAL);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(LIT)) return;
        double x = pos.getX() + 0.5, y = pos.getY() + 1.0, z = pos.getZ() + 0.5;
        level.addParticle(ParticleTypes.FLAME, x, y, z, 0, 0.05, 0);
        // On average one animation tick in four adds smoke 0.3 above the flame.
        if (random.nextInt(4) == 0) level.addParticle(ParticleTypes.LARGE_SMOKE, x, y + 0.3, z, 0, 0.04, 0);
        // About one in forty plays the whoosh, at a pitch between 0.9 and 1.1.
        if (random.nextInt(40) == 0) {
            level.playLocalSound(x, y, z, CESounds.FLARE_WHOOSH.get(), SoundSource.BLOCKS, 0.6f,
                    0.9f + random.nextFloat() * 0.2f, false);
        }
    }
}
