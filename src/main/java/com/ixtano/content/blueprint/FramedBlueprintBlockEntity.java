package com.ixtano.content.blueprint;

import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintCodec;
import com.ixtano.engine.blueprint.BlueprintException;
import com.ixtano.engine.blueprint.FrameSheet;
import com.ixtano.engine.blueprint.PaperTurn;
import com.ixtano.engine.blueprint.PlanView;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the blueprint plan hung in a frame.
 *
 * The plan's text is parsed once, when it changes. Its parts are then sorted
 * once by height and its plan view (the top-down diagram) is built once, all
 * at the times the plan itself changes.
 */
public class FramedBlueprintBlockEntity extends BlockEntity {
    @Nullable
    private RecordedBlueprint plan;
    /** The parsed plan, or null for a blank or unreadable frame. */
    @Nullable
    private Blueprint drawing;
    /** How far the paper has been turned. */
    private int turn;
    /** How long the cached sheet may live before {@link #sheet} re-finds it. */
    private static final int SHEET_REFRESH_TICKS = 20;

    private FrameSheet.Sheet sheet;
    /** The plan's parts, lowest first. */
    private List<Blueprint.Part> byHeight = List.of();
    /** The top-down view of the plan, or null without a drawing. */
    @Nullable
    private PlanView view;
    /** When {@link #sheet} was found, as a game time. */
    private long sheetAt;

    public FramedBlueprintBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** On the server, schedules a block tick one tick after loading. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            // A one-tick delay, so the block tick runs after loading rather than during it.
            server.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    @Nullable
    public RecordedBlueprint plan() {
        return plan;
    }

    /** How far the paper has been turned. */
    public int turn() {
        return turn;
    }

    @Nullable
    public FramedBlueprintBlockEntity sheetSource() {
        // The source cell is in sheet coordinates and is mapped into the world along this frame's
        // right and down.
        FrameSheet.Cell cell = refreshSheet().source();
        if (cell == null || level == null) return null;

        Direction facing = getBlockState().getValue(FramedBlueprintBlock.FACING);
        BlockPos at = cell(worldPosition, FramedBlueprintBlock.paperRight(facing), FramedBlueprintBlock.paperDown(facing), cell);
        // The cached sheet can be up to SHEET_REFRESH_TICKS old, so the source's drawing is
        // checked again here.
        return level.getBlockEntity(at) instanceof FramedBlueprintBlockEntity source && source.drawing() != null
                ? source : null;
    }

    /** Turns this frame's paper to its next position and sends the change. */
    public void turnDisplay() {
        turn = PaperTurn.next(turn);
        changed();
    }

    @Nullable
    public Blueprint drawing() {
        return drawing;
    }

    /** The sheet of frames this frame belongs to, re-found when the cache is stale. */
    public FrameSheet.Sheet sheet() {
        long now = level == null ? 0 : level.getGameTime();
        // now < sheetAt catches game time moving backwards, which would otherwise pin a stale
        // sheet. A sheet found at tick 100 is reused through tick 119.
        if (sheet == null || now - sheetAt >= SHEET_REFRESH_TICKS || now < sheetAt) refreshSheet();
        return sheet;
    }

    /** Finds the sheet of matching frames around this one again and caches it. */
    public FrameSheet.Sheet refreshSheet() {
        // Stamped before the fallback check, so a fallback sheet is also cached for the full
        // interval.
        sheetAt = level == null ? 0 : level.getGameTime();
        if (level == null || !(getBlockState().getBlock() instanceof FramedBlueprintBlock)) {
            // The fallback sheet holds only this frame, which is its source only when it has a
            // drawing.
            sheet = new FrameSheet.Sheet(0, 0, 1, 1, drawing == null ? null : new FrameSheet.Cell(0, 0));
            return sheet;
        }
        Direction facing = getBlockState().getValue(FramedBlueprintBlock.FACING);
        Direction right = FramedBlueprintBlock.paperRight(facing);
        Direction down = FramedBlueprintBlock.paperDown(facing);
        BlockPos origin = worldPosition;
        // Copied into locals so the predicates keep this frame's position, facing and world.
        var world = level;
        // first predicate: a frame facing the same way; second: a frame with a drawing
        sheet = FrameSheet.find(
                cell -> {
                    BlockState there = world.getBlockState(cell(origin, right, down, cell));
                    return there.getBlock() instanceof FramedBlueprintBlock
                            && there.getValue(FramedBlueprintBlock.FACING) == facing;
                },
                cell -> world.getBlockEntity(cell(origin, right, down, cell)) instanceof FramedBlueprintBlockEntity other
                        && other.drawing() != null);
        return sheet;
    }

    /** The world position of a grid cell on this frame's facing plane. */
    public static BlockPos cell(BlockPos origin, Direction right, Direction down, FrameSheet.Cell cell) {
        // u steps right and v steps down. For example, cell (2, 1) is two blocks right of origin
        // and one down, and negative values go the other way.
        return origin.relative(right, cell.u()).relative(down, cell.v());
    }

    /** The plan's parts, lowest first (never null - a blank frame has the empty list). */
    public List<Blueprint.Part> partsByHeight() {
        return byHeight;
    }

    /** The plan's top-down view, or null for a blank frame. */
    @Nullable
    public PlanView planView() {
        return view;
    }

    /** Hangs a plan here, replacing any previous one. */
    public void hang(RecordedBlueprint plan) {
        set(plan);
        changed();
    }

    /**
     * Takes the hanging plan back out and clears the frame. Returns the item to
     * give the player, or an empty stack if the frame was blank.
     */
    public ItemStack take() {
        // The item has to be built before set(null) clears plan.
        ItemStack out = plan == null ? ItemStack.EMPTY : FramedBlueprintBlock.blueprintItem(plan);
        // Reset so that the next plan hung here starts unturned.
        turn = 0;
        set(null);
        changed();
        return out;
    }

    /**
     * Stores the plan and parses it once. A plan the parser rejects is still
     * kept; it just has no drawing.
     */
    private void set(@Nullable RecordedBlueprint plan) {
        this.plan = plan;
        Blueprint parsed = null;
        if (plan != null) {
            try {
                // The only place the text is parsed. Drawing, byHeight and view are all derived
                // from this one result.
                parsed = BlueprintCodec.decode(plan.text());
            } catch (BlueprintException unreadable) {
                // an unreadable plan simply has no drawing
            }
        }
        drawing = parsed;
        byHeight = parsed == null ? List.of() : parsed.parts().stream()
                .sorted((a, z) -> Integer.compare(a.y(), z.y())).toList();
        view = parsed == null ? null : PlanView.of(parsed.parts());
    }

    /** Tells the client the new frame, and marks the BE dirty for saving. */
    private void changed() {
        setChanged();
        // Old and new state are the same because only the block entity data changed. This pushes
        // it to clients through getUpdatePacket.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (plan != null) {
            RecordedBlueprint.CODEC.encodeStart(NbtOps.INSTANCE, plan).result()
                    .ifPresent(encoded -> tag.put("Plan", encoded));
        }
        // Written even when zero, so a blank frame's update tag is not empty (clients ignore an empty one).
        tag.putByte("Turn", (byte) turn);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        RecordedBlueprint read = null;
        if (tag.contains("Plan")) {
            // A plan the codec rejects loads as a blank frame instead of failing the load.
            read = RecordedBlueprint.CODEC.parse(NbtOps.INSTANCE, tag.get("Plan")).result().orElse(null);
        }
        set(read); // re-parses once: the NBT holds the file, not the drawing
        turn = tag.contains("Turn") ? PaperTurn.normalise(tag.getByte("Turn")) : 0;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields as a save, so their loadAdditional re-parses the plan
        // and rebuilds the view locally.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
