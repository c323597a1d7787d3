package com.ixtano.content.fuel;

import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.SpillFire;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.registry.CEDataMaps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;

// The liquid block of a fuel. It behaves like an ordinary fluid block, but when
// fuel fire is enabled it catches fire from touching ignition sources and
// passes the fire on to neighbouring fuel blocks.
public class FuelLiquidBlock extends LiquidBlock {
    public static final int SPREAD_DELAY = 3;

    public FuelLiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    // The ignition sources: fire, soul fire, lava (block or fluid), magma and
    // lit campfires.
    public static boolean isIgnitionSource(BlockState state) {
        if (state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.LAVA)
                || state.is(Blocks.MAGMA_BLOCK)) return true;
        // The block is tested first because only a campfire state has LIT, and reading it from
        // another block would throw.
        if (state.is(Blocks.CAMPFIRE) && state.getValue(CampfireBlock.LIT)) return true;
        // This tests the fluid state, so any block holding lava fluid counts, not only the lava
        // block.
        return state.getFluidState().is(Fluids.LAVA) || state.getFluidState().is(Fluids.FLOWING_LAVA);
    }

    private static boolean burns(BlockState state) {
        // Both tests are needed: a fuel block whose fluid has no fuel entry never burns or passes
        // fire on.
        return state.getBlock() instanceof FuelLiquidBlock
                && CEDataMaps.fuel(state.getFluidState().getType()) != null;
    }

    private static double flammability(BlockState state) {
        // With volatility off, every fuel catches and spreads at the rate for flammability 1.
        if (!Tuning.fuelFireByVolatility) return 1.0;
        FuelSpec spec = CEDataMaps.fuel(state.getFluidState().getType());
        return spec == null ? 1.0 : spec.flammability();
    }

    private static int spreadDelay(BlockState state) {
        return SpillFire.delay(flammability(state));
    }

    // Whether any of the six neighbours is an ignition source; always false
    // while fuel fire is disabled.
    private boolean touchesIgnition(Level level, BlockPos pos) {
        if (!Tuning.fuelFire) return false;
        for (Direction side : Direction.values()) {
            if (isIgnitionSource(level.getBlockState(pos.relative(side)))) return true;
        }
        return false;
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Random ticking always runs, so fuel that already touches a source can catch even when no
        // placement or neighbour update woke it.
        return true;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.randomTick(state, level, pos, random);
        if (touchesIgnition(level, pos)) level.scheduleTick(pos, this, spreadDelay(state));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        wake(level, pos);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        super.neighborChanged(state, level, pos, block, fromPos, moving);
        wake(level, pos);
    }

    // Schedules an ignition tick when an ignition source is adjacent and no tick
    // is pending yet.
    private void wake(Level level, BlockPos pos) {
        // The pending-tick check stops repeated neighbour updates from pushing back or piling up
        // the ignition tick.
        if (!level.isClientSide && touchesIgnition(level, pos)
                && !level.getBlockTicks().hasScheduledTick(pos, this)) {
            level.scheduleTick(pos, this, spreadDelay(level.getBlockState(pos)));
        }
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The tick can fire after fuel fire was turned off or after the block changed, so both are
        // checked again here.
        if (!Tuning.fuelFire || !burns(state)) {
            return;
        }
        double chance = SpillFire.catchChance(flammability(state));
        // A chance of 1 or more burns without drawing a random number. Otherwise a chance of 0.25,
        // for example, catches on about one tick in four.
        if (chance < 1.0 && random.nextDouble() >= chance) {
            // Did not catch this time: try again later while still in contact.
            if (touchesIgnition(level, pos)) {
                level.scheduleTick(pos, this, spreadDelay(state));
            }
            return;
        }
        burnAway(level, pos);
    }

    // Replaces the fuel with fire, lights the air above if fire can stand there,
    // and schedules ignition ticks for neighbouring fuel blocks.
    private static void burnAway(ServerLevel level, BlockPos pos) {
        BlockState flame = BaseFireBlock.getState(level, pos);
        // Fire that cannot stand here is placed without notifying neighbours, so this placement
        // does not trigger their wake. Neighbouring fuel is scheduled below instead.
        level.setBlock(pos, flame, flame.canSurvive(level, pos) ? Block.UPDATE_ALL : Block.UPDATE_CLIENTS);
        BlockPos above = pos.above();
        // Fire is added above only where that space is air.
        if (level.getBlockState(above).isAir()
                && Blocks.FIRE.defaultBlockState().canSurvive(level, above)) {
            level.setBlock(above, BaseFireBlock.getState(level, above), Block.UPDATE_ALL);
        }
        for (Direction side : Direction.values()) {
            BlockPos neighbour = pos.relative(side);
            BlockState neighbourState = level.getBlockState(neighbour);
            if (burns(neighbourState)) {
                // Each neighbour is scheduled with its own block and its own delay, so fuels of
                // different flammability spread at their own pace.
                level.scheduleTick(neighbour, neighbourState.getBlock(), spreadDelay(neighbourState));
            }
        }
    }
}
