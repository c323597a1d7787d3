/*
 * Defines a directional cylinder head block whose block state records which optional parts are
 * fitted, while its block entity holds the gasket and broken or warped wear state. Using an item
 * goes first to WearService head handling, then to PartInstallation against the shared PARTS
 * table. Emptying the hand pulls a part back out. Either path reports spark plug changes back to
 * WearService. Placement, removal and neighbour changes feed EngineTopology and pipe attachment,
 * and a state change that only toggles the glow leaves the layout alone. Removal returns the
 * gasket and fitted parts separately from the loot table.
 */
package com.ixtano.content.head;

import com.ixtano.content.EngineGlow;
import com.ixtano.content.NewPartRequirement;
import com.ixtano.content.PartInstallation;
import com.ixtano.content.WearService;
import com.ixtano.content.airflow.AirflowPort;
import com.ixtano.content.airflow.Pipes;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CEItems;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.block.IBE;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The cylinder head. It carries optional fitted parts — a fuel injector (standard
 * or precision), a spark plug, an injector assist (needs an injector) and an
 * ignition coil (needs a plug) — plus a gasket held by its block entity.
 *
 * <p>Each fitted part can be pulled back out with the hand.</p>
 */
public class CylinderHeadBlock extends DirectionalBlock implements IBE<CylinderHeadBlockEntity>, IWrenchable, AirflowPort,
        SpecialBlockItemRequirement {

    public static final BooleanProperty HAS_INJECTOR = BooleanProperty.create("injector");
    public static final BooleanProperty HAS_SPARK_PLUG = BooleanProperty.create("spark_plug");
    /**
     * The injector slot in PARTS pairs this flag with the precision injector item, so it records
     * which kind of injector is fitted.
     */
    public static final BooleanProperty FINE_INJECTOR = BooleanProperty.create("fine_injector");
    /**
     * The assist slot in PARTS is built with HAS_INJECTOR as its extra property, and the coil slot
     * is built with HAS_SPARK_PLUG.
     */
    public static final BooleanProperty HAS_ASSIST = BooleanProperty.create("assist");
    public static final BooleanProperty HAS_COIL = BooleanProperty.create("coil");

    /** The four optional fitments. */
    private static final PartInstallation.Slot[] PARTS = {
            new PartInstallation.Slot(HAS_INJECTOR, CEItems.FUEL_INJECTOR, FINE_INJECTOR, CEItems.PRECISION_INJECTOR),
            new PartInstallation.Slot(HAS_SPARK_PLUG, CEItems.SPARK_PLUG),
            new PartInstallation.Slot(HAS_ASSIST, CEItems.INJECTOR_ASSIST, HAS_INJECTOR),
            new PartInstallation.Slot(HAS_COIL, CEItems.IGNITION_COIL, HAS_SPARK_PLUG, "needs_plug")
    };

    /**
     * Only the two-argument constructor can set this, and the one-argument constructor passes
     * false.
     */
    private final boolean precision;

    public CylinderHeadBlock(BlockBehaviour.Properties props) {
        this(props, false);
    }

    public CylinderHeadBlock(BlockBehaviour.Properties props, boolean precision) {
        super(props);
        this.precision = precision;
        // Every property given here must also be added in createBlockStateDefinition, or setValue
        // throws for an unknown property.
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.UP)
                .setValue(HAS_INJECTOR, false)
                .setValue(FINE_INJECTOR, false)
                .setValue(HAS_SPARK_PLUG, false)
                .setValue(HAS_ASSIST, false)
                .setValue(HAS_COIL, false)
                .setValue(BlockStateProperties.LIT, false));
    }

    /** {@code true} for the precision head. */
    public boolean precision() {
        return precision;
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT is part of the state so the glow can be toggled without touching the part flags.
        builder.add(FACING, HAS_INJECTOR, FINE_INJECTOR, HAS_SPARK_PLUG, HAS_ASSIST, HAS_COIL, BlockStateProperties.LIT);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The head points away from the face that was clicked, so a head placed on top of a block
        // faces UP.
        return defaultBlockState().setValue(FACING, ctx.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that the mirror applies to the current facing,
        // then reuses rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    // ---- Parts ----

    /**
     * The parts this head needs: the installed fitments, plus a factory-new
     * gasket of the fitted kind when the head holds a gasket item and isn't broken.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, @Nullable BlockEntity be) {
        // Starts from the fitments flagged in the state. A gasket is added only when the block
        // entity is a head holding a gasket item and not broken, so a warped head still lists its
        // gasket.
        ItemRequirement required = PartInstallation.requirement(state, PARTS);
        if (be instanceof CylinderHeadBlockEntity head && head.hasGasketItem() && !head.showsBroken()) {
            required = required.union(NewPartRequirement.of(WearService.itemFor(head.gasket())));
        }
        return required;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Head wear handling gets the first say; parts are only tried if it passes.
        ItemInteractionResult heads = WearService.onHead(stack, level, pos, player, hand);
        // Any result other than pass means the wear handling consumed the interaction, so no part
        // is installed on the same click.
        if (heads != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return heads;
        // The held stack's wear is read before tryInstall acts on the stack and is passed on to
        // plugChanged.
        double carried = WearService.wearOf(stack);
        ItemInteractionResult result = PartInstallation.tryInstall(stack, state, level, pos, player, PARTS);
        if (result != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            // Compares the plug flag of the state before the click with the state now in the
            // level. If the block no longer has the property, the orElse(false) reads the plug as
            // gone. This runs for any installed part, so a coil install passes matching before and
            // after values.
            WearService.plugChanged(level, pos, state.getValue(HAS_SPARK_PLUG),
                    level.getBlockState(pos).getOptionalValue(HAS_SPARK_PLUG).orElse(false), carried);
        }
        return result;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The callback runs for the removed part, and dressPlug is told true only when that part
        // came from the spark plug slot.
        if (PartInstallation.tryRemove(state, level, pos, player,
                (slot, part) -> WearService.dressPlug(level, pos, slot.property() == HAS_SPARK_PLUG, part), PARTS)) {
            // Nothing was inserted by hand here, so the carried wear passed on is 0.0.
            WearService.plugChanged(level, pos, state.getValue(HAS_SPARK_PLUG),
                    level.getBlockState(pos).getOptionalValue(HAS_SPARK_PLUG).orElse(false), 0.0);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    // ---- Airflow + topology ----

    @Override
    public boolean acceptsPipe(BlockState state, Direction side, PortKind kind) {
        // Only the base side refuses pipes, whatever the port kind. A head facing UP rejects DOWN
        // and accepts the other five sides.
        return side != state.getValue(FACING).getOpposite(); // the head seals at its base
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // A glow-only change skips both pipe attachment and the topology update.
        if (EngineGlow.onlyGlowChanged(state, old)) return;
        // Pipes are attached only when the block is newly a head, not when an existing head
        // changes state, such as after a part is installed.
        if (!old.is(this)) Pipes.attachNeighbours(level, pos, state);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // A broken or warped head drops nothing.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
                instanceof CylinderHeadBlockEntity head && (head.showsBroken() || head.showsWarped())) {
            // This affects loot only; fitted parts are still dropped through onRemove.
            return List.of();
        }
        return super.getDrops(state, params);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The gasket is handed back only on the server, only when the block is not being moved,
        // and only when it is replaced by a different block. A warped but unbroken head still
        // hands it back.
        if (!level.isClientSide && !moved && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof CylinderHeadBlockEntity head && !head.showsBroken()) {
            // An intact head hands back its gasket.
            ItemStack gasket = head.gasketStack();
            // An empty gasket stack means no gasket is fitted, so nothing is dropped.
            if (!gasket.isEmpty()) Block.popResource(level, pos, gasket);
        }
        // Drop the installed parts; the spark plug is dressed through WearService.
        PartInstallation.dropParts(state, level, pos, newState, moved,
                (slot, part) -> WearService.dressPlug(level, pos, slot.property() == HAS_SPARK_PLUG, part), PARTS);
        // Runs after the gasket has been read from the block entity above.
        IBE.onRemove(state, level, pos, newState);
        // A glow-only state change leaves the engine layout as it is.
        if (!EngineGlow.onlyGlowChanged(state, newState)) EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos neighbor, boolean moved) {
        // The super call runs first, then the topology is told which block changed and where.
        super.neighborChanged(state, level, pos, block, neighbor, moved);
        // Let the topology react to fluid moving next to the head.
        EngineTopology.fluidMoved(level, pos, block, neighbor);
    }

    @Override
    public Class<CylinderHeadBlockEntity> getBlockEntityClass() {
        return CylinderHeadBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CylinderHeadBlockEntity> getBlockEntityType() {
        return CEBlockEntities.CYLINDER_HEAD.get();
    }
}
