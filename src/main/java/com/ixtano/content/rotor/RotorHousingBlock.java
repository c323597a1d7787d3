/*
 * A crankshaft block for the rotor housing that records installed parts as block-state properties,
 * while the injector assist is kept in its block entity. A use with an item runs wear gestures
 * first, then the assist, then the PARTS slot table through PartInstallation, and falls back to
 * crankshaft handling. A use without an item removes the assist or a part in the same way. After
 * any install or removal, WearService.plugChanged gets whether a spark plug was present before and
 * after. The placement, neighbour and removal hooks ignore glow-only state changes and keep pipes
 * and engine topology up to date.
 */
package com.ixtano.content.rotor;

import com.ixtano.content.EngineGlow;
import com.ixtano.content.NewPartRequirement;
import com.ixtano.content.PartCompression;
import com.ixtano.content.PartInstallation;
import com.ixtano.content.WearService;
import com.ixtano.content.airflow.AirflowPort;
import com.ixtano.content.airflow.Pipes;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CEItems;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A rotor housing on the crankshaft: carries the shaft and takes installable rotor,
 * injector, spark plug and coil parts, plus an optional injector assist.
 */
public class RotorHousingBlock extends CrankshaftBlock implements AirflowPort, SpecialBlockItemRequirement {

    public static final BooleanProperty HAS_ROTOR = BooleanProperty.create("rotor");
    public static final BooleanProperty HAS_INJECTOR = BooleanProperty.create("injector");
    /** Set when the installed injector is the precision one; a dressing state of HAS_INJECTOR. */
    public static final BooleanProperty FINE_INJECTOR = BooleanProperty.create("fine_injector");
    public static final BooleanProperty HAS_SPARK_PLUG = BooleanProperty.create("spark_plug");
    /** The ignition coil, which needs a spark plug in place first. */
    public static final BooleanProperty HAS_COIL = BooleanProperty.create("coil");
    public static final EnumProperty<PartCompression> COMPRESSION = EnumProperty.create("compression", PartCompression.class);
    public static final EnumProperty<RotorMake> MAKE = EnumProperty.create("make", RotorMake.class);

    public static final int CHAMBERS = 3;

    /**
     * Fits an injector assist onto a housing that has none yet. Handled ahead of the generic
     * installer; without an injector the player is told one is needed.
     */
    private static boolean fitsAssist(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player) {
        // Returns false, letting the generic installer run, when the stack is not an assist, the
        // block entity is missing, or an assist is already fitted.
        if (!CEItems.INJECTOR_ASSIST.isIn(stack)) return false;
        if (!(level.getBlockEntity(pos) instanceof RotorHousingBlockEntity housing)
                || housing.hasAssist()) return false;
        if (!state.getValue(HAS_INJECTOR)) {
            // The message is sent from the server only, but both sides return true so they agree
            // the use was handled.
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("create_engines.part.needs_injector"), true);
            return true; // the gesture is claimed — never an accidental placement
        }
        // The assist is set, the item consumed and the sound played on the server only. Creative
        // players keep the item.
        if (!level.isClientSide) {
            housing.setAssist(true);
            if (!player.isCreative()) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 0.6f, 1.4f);
        }
        return true;
    }

    /** The installable part slots of the housing. */
    private static final PartInstallation.Slot[] PARTS = {
            // The rotor, with its compression and make variants.
            new PartInstallation.Slot(HAS_ROTOR, CEItems.ROTOR)
                    .withCompressions(COMPRESSION, CEItems.HIGH_COMPRESSION_ROTOR, CEItems.LOW_COMPRESSION_ROTOR)
                    .withMakes(MAKE, CEItems.LIGHTWEIGHT_ROTOR, CEItems.PRECISION_ROTOR),
            // The injector, with the precision injector as its fine tier.
            new PartInstallation.Slot(HAS_INJECTOR, CEItems.FUEL_INJECTOR, FINE_INJECTOR, CEItems.PRECISION_INJECTOR),
            new PartInstallation.Slot(HAS_SPARK_PLUG, CEItems.SPARK_PLUG),
            // The coil: only on a plugged housing.
            new PartInstallation.Slot(HAS_COIL, CEItems.IGNITION_COIL, HAS_SPARK_PLUG, "needs_plug"),
    };

    public RotorHousingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new housing starts empty, with standard compression and make, and unlit.
        registerDefaultState(defaultBlockState()
                .setValue(HAS_ROTOR, false)
                .setValue(HAS_INJECTOR, false)
                .setValue(FINE_INJECTOR, false)
                .setValue(HAS_SPARK_PLUG, false)
                .setValue(HAS_COIL, false)
                .setValue(COMPRESSION, PartCompression.STANDARD)
                .setValue(MAKE, RotorMake.STANDARD)
                .setValue(BlockStateProperties.LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The superclass adds the crankshaft's own properties, including the axis read in
        // acceptsPipe; the housing's properties are added on top.
        super.createBlockStateDefinition(builder);
        builder.add(HAS_ROTOR, HAS_INJECTOR, FINE_INJECTOR, HAS_SPARK_PLUG, HAS_COIL, COMPRESSION, MAKE, BlockStateProperties.LIT);
    }

    @Override
    public boolean isThrow() {
        return true;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A full cube, whatever the installed parts.
        return Shapes.block();
    }

    // Pipes attach on any side off the shaft axis.
    @Override
    public boolean acceptsPipe(BlockState state, Direction side, PortKind kind) {
        // Example: with the shaft on X, north, south, up and down accept a pipe, while east and
        // west do not; the port kind is not checked.
        return side.getAxis() != state.getValue(BlockStateProperties.AXIS);
    }

    /**
     * The housing's schematic requirements: the installed parts, plus the assist while it
     * is fitted.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, @Nullable BlockEntity blockEntity) {
        // Part requirements come from the PARTS slots set in the current state. A null or foreign
        // block entity fails the instanceof check, so only the parts are required.
        ItemRequirement req = PartInstallation.requirement(state, PARTS);
        return blockEntity instanceof RotorHousingBlockEntity housing && housing.hasAssist()
                ? req.union(NewPartRequirement.of(CEItems.INJECTOR_ASSIST.asStack()))
                : req;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Maintenance gestures first.
        ItemInteractionResult worn = WearService.onRotor(stack, level, pos, player, hand);
        // Any result other than a pass ends handling here, so wear gestures take priority over
        // installing.
        if (worn != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return worn;
        // The held part's wear, read before installing can consume the stack.
        double carried = WearService.wearOf(stack);
        // A claimed assist gesture returns success before the part table is tried.
        if (fitsAssist(stack, state, level, pos, player))
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        ItemInteractionResult result = PartInstallation.tryInstall(stack, state, level, pos, player, PARTS);
        // The passed-in state gives the plug flag before the install, and the level's current
        // state gives it after. getOptionalValue reads a state without the property as no plug.
        if (result != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION)
            WearService.plugChanged(level, pos, state.getValue(HAS_SPARK_PLUG),
                    level.getBlockState(pos).getOptionalValue(HAS_SPARK_PLUG).orElse(false), carried);
        // Nothing fit: fall back to the crankshaft's handling.
        return result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                ? super.useItemOn(stack, state, level, pos, player, hand, hit)
                : result;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Shift-click removes the assist, but only while no spark plug is installed.
        if (player.isShiftKeyDown() && !state.getValue(HAS_SPARK_PLUG)
                && level.getBlockEntity(pos) instanceof RotorHousingBlockEntity housing && housing.hasAssist()) {
            // Only the server changes the block entity; creative players get no item back.
            if (!level.isClientSide) {
                housing.setAssist(false);
                if (!player.isCreative())
                    player.getInventory().placeItemBackInInventory(CEItems.INJECTOR_ASSIST.asStack());
                level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_BREAK, SoundSource.BLOCKS, 0.6f, 1.4f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The callback passes dressPlug a flag that is true only for the spark plug slot, along
        // with the removed part item.
        if (PartInstallation.tryRemove(state, level, pos, player,
                (slot, part) -> WearService.dressPlug(level, pos, slot.property() == HAS_SPARK_PLUG, part), PARTS)) {
            // The wear is 0.0 because no part item is brought in by a removal.
            WearService.plugChanged(level, pos, state.getValue(HAS_SPARK_PLUG),
                    level.getBlockState(pos).getOptionalValue(HAS_SPARK_PLUG).orElse(false), 0.0);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // When neither the assist nor a part was removed, the crankshaft's handling applies.
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // A glow-only state change is not a real placement.
        if (EngineGlow.onlyGlowChanged(state, oldState)) return;
        super.onPlace(state, level, pos, oldState, isMoving);
        // Neighbouring pipes are attached only when a different block stood here before, so
        // installing a part, which swaps this block's own state, does not reattach them.
        if (!oldState.is(this)) Pipes.attachNeighbours(level, pos, state);
        // Topology is marked dirty on every change that is not glow-only, including part installs
        // and variant changes.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos,
                                boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // Runs after the crankshaft's neighbour handling, for every neighbour update.
        EngineTopology.fluidMoved(level, pos, block, fromPos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A glow-only state change must not drop parts.
        if (EngineGlow.onlyGlowChanged(state, newState)) return;
        // The assist drops only on the server, only when the block is not moving, and only when
        // the block is replaced by a different block, not a state change of itself.
        if (!level.isClientSide && !isMoving && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof RotorHousingBlockEntity housing && housing.hasAssist())
            Block.popResource(level, pos, CEItems.INJECTOR_ASSIST.asStack());
        // Part drops use the same dressPlug callback as removal, so a dropped spark plug is
        // dressed the same way as one taken out by hand.
        PartInstallation.dropParts(state, level, pos, newState, isMoving,
                (slot, part) -> WearService.dressPlug(level, pos, slot.property() == HAS_SPARK_PLUG, part), PARTS);
        // The assist and parts are handled before the superclass removal runs.
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public BlockEntityType<? extends RotorHousingBlockEntity> getBlockEntityType() {
        return CEBlockEntities.ROTOR_HOUSING.get();
    }
}
