/*
 * Defines the maker's plate, a directional sheet block whose FACING points away from the engine
 * part it is placed on. Four join flags are recomputed for neighbouring plates through
 * WallSheetJoins.settleGroup. Placement records the stack's custom name and the placer's name. An
 * item use applies a finish through PlateFinish. An empty hand reaches the engine behind the
 * plate, checks that its curve and its as-new figures are both measured, and stamps peak figures
 * into stampTarget(). A scheduled tick runs the entity's serverTick and reschedules itself every
 * tick.
 */
package com.ixtano.content.plate;

import com.ixtano.content.WallSheetJoins;
import com.ixtano.content.dyno.DynoBlockEntity;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.sim.PlateFigures;
import com.ixtano.registry.CEBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The Maker's Plate: a nameplate screwed to an engine part, facing away from it. An empty hand
 * stamps the engine's peak figures on it; a dye, water or ink finishes it. Plates side by side join
 * into one bigger plate.
 */
public class MakerPlateBlock extends DirectionalBlock implements IBE<MakerPlateBlockEntity> {

    public MakerPlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default faces NORTH with WallSheetJoins.alone applied. settleGroup sets the join
        // flags again after placement.
        registerDefaultState(WallSheetJoins.alone(defaultBlockState().setValue(FACING, Direction.NORTH)));
    }

    /** The engine the part behind the plate belongs to, if any. */
    public static @Nullable EngineController engineBehind(Level level, BlockPos pos, BlockState state) {
        // The part sits one block behind FACING. A plate put on a part's north face has
        // FACING=NORTH, so this looks one block south, back into the part.
        return DynoBlockEntity.engineAt(level, pos.relative(state.getValue(FACING).getOpposite()));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is declared here with the four join flags. The constructor's default state and
        // every getValue(FACING) need all five to exist.
        builder.add(FACING, WallSheetJoins.JOIN_DOWN, WallSheetJoins.JOIN_LEFT, WallSheetJoins.JOIN_UP,
                WallSheetJoins.JOIN_RIGHT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING, which is why the plate always points away from the
        // block it was put on.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The box is 16x16 and one pixel thick, handed to WallSheetJoins.turnedBox with the facing
        // to orient it.
        return WallSheetJoins.turnedBox(state.getValue(FACING), 0, 0, 0, 16, 1, 16);
    }

    /** An anvil name is engraved, with the name of whoever placed it. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        MakerPlateBlockEntity plate = getBlockEntity(level, pos);
        // Only the server records names. A stack without a custom name gives an empty name, and a
        // null placer gives an empty builder name.
        if (plate == null || level.isClientSide) return;
        plate.setNameAndBuilder(stack.has(DataComponents.CUSTOM_NAME) ? stack.getHoverName().getString() : "",
                placer == null ? "" : placer.getName().getString());
        // adoptFinish runs only after the names are set.
        plate.adoptFinish();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        MakerPlateBlockEntity plate = getBlockEntity(level, pos);
        // Without a block entity, the default block interaction gets to run, which can fall
        // through to useWithoutItem.
        if (plate == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Finishes are applied to stampTarget(), the same object that stamping writes to below,
        // not directly to this entity.
        return PlateFinish.apply(stack, plate.stampTarget(), level, pos, player);
    }

    /** An empty hand stamps the engine's figures, once its curve has been measured. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        MakerPlateBlockEntity plate = getBlockEntity(level, pos);
        if (plate == null) return InteractionResult.PASS;
        // The client just reports success. Every check and message below happens on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        EngineController engine = engineBehind(level, pos, state);
        if (engine == null) {
            player.displayClientMessage(Component.translatable("create_engines.plate.no_engine"), true);
            return InteractionResult.SUCCESS;
        }
        EngineController.Curve curve = engine.curve();
        if (!curve.complete()) {
            player.displayClientMessage(Component.translatable("create_engines.plate.measuring"), true);
            return InteractionResult.SUCCESS;
        }
        // PlateFigures.of can return null. Both null and figures that are not stamped end in the
        // no_power message.
        PlateFigures figures = PlateFigures.of(curve.rpm(), curve.torque());
        if (figures == null || !figures.stamped()) {
            player.displayClientMessage(Component.translatable("create_engines.plate.no_power"), true);
            return InteractionResult.SUCCESS;
        }
        // The figures the plate is next judged against are measured too before it is stamped.
        PlateFigures asNew = engine.asNewFigures();
        // A missing as-new figure set shows the same measuring message as an incomplete curve, and
        // nothing is stamped.
        if (asNew == null) {
            player.displayClientMessage(Component.translatable("create_engines.plate.measuring"), true);
            return InteractionResult.SUCCESS;
        }
        plate.stampTarget().stamp(figures, asNew);
        // The message shows the peak power in MakerPlateBlockEntity.compact's form, plus the rpm
        // at which that power was reached.
        player.displayClientMessage(Component.translatable("create_engines.plate.stamped",
                MakerPlateBlockEntity.compact(figures.peakPower()), figures.powerRpm()), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Settling runs only when the block was not a plate before. Join-flag state changes on an
        // existing plate, which keep the same block, do not start another settle.
        if (!oldState.is(this)) WallSheetJoins.settleGroup(level, pos, MakerPlateBlock.class);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        MakerPlateBlockEntity plate = getBlockEntity(level, pos);
        if (plate != null) plate.serverTick();
        // Rescheduling one tick ahead means that once a tick is scheduled, serverTick runs every
        // game tick for as long as the plate stays.
        level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // State-only changes, such as new join flags, keep the plate and skip all removal work.
        if (state.is(newState.getBlock())) return;
        IBE.onRemove(state, level, pos, newState);
        // Every neighbouring plate re-settles its own group, so the remaining plates' joins are
        // recomputed. Removing the middle one of three plates in a row gives each side its own
        // call.
        for (Direction side : Direction.values()) {
            if (level.getBlockState(pos.relative(side)).getBlock() instanceof MakerPlateBlock)
                WallSheetJoins.settleGroup(level, pos.relative(side), MakerPlateBlock.class);
        }
    }

    @Override
    public Class<MakerPlateBlockEntity> getBlockEntityClass() {
        return MakerPlateBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MakerPlateBlockEntity> getBlockEntityType() {
        return CEBlockEntities.MAKER_PLATE.get();
    }
}
