/*
 * The engine cylinder block. Its state records the facing and the fitted parts (piston presence,
 * forged flag, compression, rod, ring count) as well as the encasing, while its block entity
 * records which kind of rod is fitted. A click with an item is tried in a fixed order: encasing, a
 * refusal if already encased, wear service, Piston Rings, non-standard rods, and finally the
 * generic slot table. An empty-hand click pops a ring before it tries to remove a part. Placement,
 * removal and neighbour changes all tell EngineTopology, and removal drops the casing, the parts
 * and the rings as items.
 */
package com.ixtano.content.cylinder;

import com.ixtano.content.CasingStyle;
import com.ixtano.content.Encasing;
import com.ixtano.content.NewPartRequirement;
import com.ixtano.content.PartCompression;
import com.ixtano.content.PartInstallation;
import com.ixtano.content.WearService;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CEItems;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.block.IBE;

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
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The engine cylinder: a directional block that takes a piston, a connecting
 * rod and up to three Piston Rings, and can be encased.
 */
public class CylinderBlock extends DirectionalBlock
        implements IBE<CylinderBlockEntity>, IWrenchable,
        SpecialBlockItemRequirement {

    /** Whether a piston is fitted. */
    public static final BooleanProperty HAS_PISTON = BooleanProperty.create("piston");
    /** Whether a connecting rod is fitted. */
    public static final BooleanProperty HAS_ROD = BooleanProperty.create("connecting_rod");
    /** Whether the fitted piston is the forged one. */
    public static final BooleanProperty FORGED_PISTON = BooleanProperty.create("forged_piston");
    /** Piston compression: standard, high or low. */
    public static final EnumProperty<PartCompression> COMPRESSION = EnumProperty.create("compression",
            PartCompression.class);
    /** Piston Rings fitted (0-3). */
    public static final IntegerProperty RINGS = IntegerProperty.create("rings", 0, 3);

    /**
     * The piston slot is built on HAS_PISTON with the plain and forged piston items tied to
     * FORGED_PISTON. It is then extended with COMPRESSION and the high and low compression items,
     * so all four piston variants share one slot.
     */
    private static final PartInstallation.Slot PISTON_SLOT =
        new PartInstallation.Slot(HAS_PISTON, CEItems.PISTON, FORGED_PISTON, CEItems.FORGED_PISTON)
            .withCompressions(COMPRESSION, CEItems.HIGH_COMPRESSION_PISTON, CEItems.LOW_COMPRESSION_PISTON);

    /**
     * The slot table is shared by install, remove, drop and schematic requirement, so a part added
     * here takes part in all four.
     */
    private static final PartInstallation.Slot[] PARTS = {
        PISTON_SLOT,
        new PartInstallation.Slot(HAS_ROD, CEItems.CONNECTING_ROD),
    };

    /** The piston fitted on this cylinder, for gathering. */
    public static ItemStack pistonStack(BlockState state) {
        // Delegates to the piston slot, which reads the fitted variant from the state.
        return PISTON_SLOT.fitted(state);
    }

    /** Strip the piston assembly and clear its Piston Rings. */
    public static BlockState withoutPiston(BlockState state) {
        // Rings sit on the piston, so emptying the piston slot also zeroes RINGS. This matches
        // fitRing, which refuses any ring while no piston is fitted.
        return PISTON_SLOT.emptied(state).setValue(RINGS, 0);
    }

    /** Whether a stack is any kind of piston assembly. */
    public static boolean isPiston(ItemStack stack) {
        // All four piston items count, whatever their forging or compression.
        return CEItems.PISTON.isIn(stack) || CEItems.FORGED_PISTON.isIn(stack)
            || CEItems.HIGH_COMPRESSION_PISTON.isIn(stack)
            || CEItems.LOW_COMPRESSION_PISTON.isIn(stack);
    }

    /** Whether this is the precision variant. */
    private final boolean precision;

    public CylinderBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    /**
     * The precision flag is fixed per block instance. The default state faces up, has no parts and
     * no rings, and is an unencased plain casing.
     */
    public CylinderBlock(BlockBehaviour.Properties properties, boolean precision) {
        super(properties);
        this.precision = precision;
        registerDefaultState(defaultBlockState()
            .setValue(FACING, Direction.UP)
            .setValue(HAS_PISTON, false)
            .setValue(FORGED_PISTON, false)
            .setValue(HAS_ROD, false)
            .setValue(COMPRESSION, PartCompression.STANDARD)
            .setValue(RINGS, 0)
            .setValue(Encasing.ENCASED, false)
            .setValue(Encasing.STYLE, CasingStyle.PLAIN));
    }

    /**
     * Reports the flag chosen when this block was constructed.
     */
    public boolean precision() {
        return precision;
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HAS_PISTON, FORGED_PISTON, HAS_ROD, COMPRESSION, RINGS,
                Encasing.ENCASED, Encasing.STYLE);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing follows the clicked face, so a cylinder placed on top of a block faces UP.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation the mirror implies for the current facing, which
        // then goes through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, @Nullable BlockEntity blockEntity) {
        // The base requirement comes from the fitted slots in the state.
        ItemRequirement needed = PartInstallation.requirement(state, PARTS);
        // A non-standard rod is owed as its own item instead of the stock
        // connecting rod.
        if (blockEntity instanceof CylinderBlockEntity body
                && state.getValue(HAS_ROD) && body.rodKind() != Wear.Rod.STANDARD) {
            // With a non-standard rod fitted, the requirement is rebuilt as if no rod were
            // present, so the stock connecting rod is not owed. The rod's own item is then added
            // in its place.
            ItemRequirement real = PartInstallation.requirement(state.setValue(HAS_ROD, false), PARTS);
            needed = real.union(NewPartRequirement.of(WearService.itemFor(body.rodKind())));
        }
        // Rings are owed as one consumed stack sized to the count, for example a RINGS value of 2
        // gives a stack of two Piston Rings.
        if (state.getValue(RINGS) == 0) return needed;
        return needed.union(new ItemRequirement(ItemRequirement.ItemUseType.CONSUME,
            new ItemStack(CEItems.PISTON_RING.get(), state.getValue(RINGS))));
    }

    /** Fit one more Piston Ring. */
    private ItemInteractionResult fitRing(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player) {
        // The refusal key is chosen in order. No piston gives "needs_piston", three rings already
        // gives "rings_full", and otherwise the key is null and a ring is fitted; with one ring,
        // for example, RINGS becomes 2.
        String refusal = !state.getValue(HAS_PISTON) ? "needs_piston"
            : state.getValue(RINGS) >= 3 ? "rings_full" : null;
        // Only the server changes the world or messages the player. Both sides still report
        // success, even when the ring is refused, so the click is consumed.
        if (!level.isClientSide) {
            if (refusal != null) {
                player.displayClientMessage(Component
                    .translatable("create_engines.part." + refusal), true);
            } else {
                level.setBlockAndUpdate(pos, state.setValue(RINGS, state.getValue(RINGS) + 1));
                // Creative players keep the ring in hand.
                if (!player.isCreative()) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_PLACE,
                    SoundSource.BLOCKS, 0.4f, 1.8f);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Sneak-pop one ring back out, only while no rod is fitted. */
    private static boolean removeRing(BlockState state, Level level, BlockPos pos, Player player) {
        // A ring only comes out while sneaking, with no rod fitted and at least one ring present.
        // Returning false lets the caller go on to part removal.
        if (!player.isShiftKeyDown() || state.getValue(HAS_ROD) || state.getValue(RINGS) == 0) return false;
        if (!level.isClientSide) {
            level.setBlockAndUpdate(pos, state.setValue(RINGS, state.getValue(RINGS) - 1));
            // Outside creative the ring goes back to the player's inventory, not onto the ground.
            if (!player.isCreative()) player.getInventory().placeItemBackInInventory(
                CEItems.PISTON_RING.asStack());
            level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_BREAK,
                SoundSource.BLOCKS, 0.4f, 1.8f);
        }
        return true;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Encasing gets first say; any result other than a pass ends the interaction there.
        ItemInteractionResult cased = Encasing.encase(stack, state, level, pos, player);
        if (cased != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return cased;
        // An encased cylinder takes no parts.
        if (state.getValue(Encasing.ENCASED)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Wear service first, then rings, special rods and regular parts.
        ItemInteractionResult serviced =
            WearService.onCylinder(stack, level, pos, player, hand);
        // Any result from wear service other than a pass stops the part logic below.
        if (serviced != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return serviced;
        if (CEItems.PISTON_RING.isIn(stack)) return fitRing(stack, state, level, pos, player);
        // The wear carried by the held part is read before the stack can be shrunk, so it is still
        // there to hand to partsChanged.
        double carried = WearService.wearOf(stack);
        Wear.Rod rod = WearService.rodOf(stack);
        // Only a non-standard rod takes this path, and only into an empty rod slot. A standard rod
        // falls through to the generic slot table.
        if (rod != null && rod != Wear.Rod.STANDARD && !state.getValue(HAS_ROD)) {
            if (!level.isClientSide) {
                BlockState next = state.setValue(HAS_ROD, true);
                level.setBlockAndUpdate(pos, next);
                // partsChanged gets the old and new states plus the carried wear. The rod kind is
                // set on the block entity after the state update.
                WearService.partsChanged(level, pos, state, next, carried);
                if (level.getBlockEntity(pos) instanceof CylinderBlockEntity body) body.setRodKind(rod);
                if (!player.isCreative()) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_PLACE,
                    SoundSource.BLOCKS, 0.6f, 1.4f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // The generic slot table handles pistons and the standard rod.
        ItemInteractionResult result =
            PartInstallation.tryInstall(stack, state, level, pos, player, PARTS);
        if (result != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            // After an install, the old state is compared with whatever state the install left in
            // the world.
            WearService.partsChanged(level, pos, state, level.getBlockState(pos), carried);
        }
        return result;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        InteractionResult uncased = Encasing.uncase(state, context);
        // A null from uncase means there was nothing to uncase, so the default wrench behaviour
        // applies.
        return uncased != null ? uncased : IWrenchable.super.onWrenched(state, context);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        InteractionResult uncased = Encasing.uncase(state, context);
        // Same fallback as the plain wrench, for the sneak-wrench action.
        return uncased != null ? uncased : IWrenchable.super.onSneakWrenched(state, context);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Sneak-pop the top Piston Ring first.
        if (!state.getValue(Encasing.ENCASED) && removeRing(state, level, pos, player)) {
            // Ring removal comes before part removal, so a sneak click on an unencased cylinder
            // with rings and no rod pops a ring rather than the piston.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // An encased cylinder gives up no parts.
        if (!state.getValue(Encasing.ENCASED)
                && PartInstallation.tryRemove(state, level, pos, player,
                    (slot, part) -> WearService.dress(level, pos, slot, part), PARTS)) {
            // Each removed part is passed through WearService.dress first. Unlike the install
            // paths, no carried wear is given here.
            WearService.partsChanged(level, pos, state, level.getBlockState(pos));
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Placement marks the topology dirty so nearby engines are worked out again.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A cylinder just set may complete (or touch) an existing engine.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The casing drops first, then each fitted part is dressed by WearService and dropped.
        Encasing.dropOnRemove(state, level, pos, newState, movedByPiston);
        // Parts drop as items.
        PartInstallation.dropParts(state, level, pos, newState, movedByPiston,
            (slot, part) -> WearService.dress(level, pos, slot, part), PARTS);
        // Piston Rings drop when the block is removed.
        if (!level.isClientSide && !movedByPiston && !state.is(newState.getBlock())
                && state.getValue(RINGS) > 0) {
            // Rings drop as one stack only on the server, only when the block is not being moved
            // by a piston, and only when it is actually replaced by another block.
            Block.popResource(level, pos, new ItemStack(CEItems.PISTON_RING.get(), state.getValue(RINGS)));
        }
        // The block entity is removed before the topology is marked dirty.
        IBE.onRemove(state, level, pos, newState);
        // A cylinder just cleared may sever or shrink an existing engine.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            BlockPos neighborPos, boolean movedByPiston) {
        // Each neighbour change is forwarded to EngineTopology.fluidMoved along with the
        // neighbour's block and position.
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // Let the topology react to fluid changes beside the cylinder.
        EngineTopology.fluidMoved(level, pos, neighborBlock, neighborPos);
    }

    @Override
    public Class<CylinderBlockEntity> getBlockEntityClass() {
        return CylinderBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CylinderBlockEntity> getBlockEntityType() {
        // The type comes from the registry, matching the class given by getBlockEntityClass.
        return CEBlockEntities.CYLINDER.get();
    }
}
