package com.ixtano.content.plate;

import com.ixtano.content.CasingPaint;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.WallSheetJoins;
import com.ixtano.content.display.EngineReadout;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.blueprint.FrameSheet;
import com.ixtano.engine.sim.PlateClass;
import com.ixtano.engine.sim.PlateFigures;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The stamped surface of a maker plate. */
public class MakerPlateBlockEntity extends BlockEntity implements IHaveGoggleInformation {

    /**
     * Name and builder pass through cleanName with this limit both when set and when loaded, so
     * longer saved text is trimmed on read.
     */
    public static final int NAME_LIMIT = 24;

    /** How often the engine behind is asked whether the build has changed under the plate. */
    public static final int CHECK_TICKS = 40;

    private String name = "";
    private String builder = "";
    private PlateFigures figures = PlateFigures.NONE;

    private CasingPaint face = CasingPaint.NONE;
    private CasingPaint rim = CasingPaint.NONE;
    /** Whether the lettering is drawn at full brightness. */
    private boolean glow;

    /** The figures the plate is judged against, or nothing until one is known. */
    private PlateFigures reference = PlateFigures.NONE;
    /**
     * Set only by the check in serverTick and cleared by every stamp.
     */
    private boolean stale;
    /**
     * Not saved, so the check timing starts over after a reload.
     */
    private int ticks;

    /** How many game ticks between sheet rebuilds. */
    private static final int SHEET_REFRESH_TICKS = 20;

    /** The joined board and its place on it, cached between refreshes. */
    private FrameSheet.Sheet sheet;
    /**
     * Game time of the last rebuild; 0 when there was no level.
     */
    private long sheetAt;

    public MakerPlateBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Server side only: asks for a block tick one game tick after loading.
        if (level instanceof ServerLevel server) server.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
    }

    /** Whether this plate carries a name or a stamped reading. */
    public boolean hasContent() {
        return !name.isEmpty() || figures.stamped();
    }

    /** The joined board this plate is part of, rebuilt once a second at most. */
    public FrameSheet.Sheet sheet() {
        long now = level == null ? 0 : level.getGameTime();
        // Rebuilt when there is no cache, when 20 ticks have passed, or when the clock is behind
        // the stored time. Built at 100: reused through 119, rebuilt at 120.
        if (sheet == null || now - sheetAt >= SHEET_REFRESH_TICKS || now < sheetAt) refreshSheet();
        return sheet;
    }

    /** Joins the wall again, whether or not anything has changed. */
    public FrameSheet.Sheet refreshSheet() {
        sheetAt = level == null ? 0 : level.getGameTime();
        // With no level there is no wall to join. The result is a 1×1 sheet at the origin, and its
        // source is that cell only if this plate has content.
        if (level == null) sheet = new FrameSheet.Sheet(0, 0, 1, 1, hasContent() ? new FrameSheet.Cell(0, 0) : null);
        else {
            Level world = this.level;
            // Only plates with a name or a stamped reading count as candidates for the board's
            // source.
            sheet = WallSheetJoins.sheet(world, worldPosition, MakerPlateBlock.class,
                    at -> world.getBlockEntity(at) instanceof MakerPlateBlockEntity other && other.hasContent());
        }
        return sheet;
    }

    /** The plate that carries the board's contents, or null when there is none. */
    @Nullable
    public MakerPlateBlockEntity sheetSource() {
        // Always rebuilds rather than using the cache, so a stamp or dye lands on the current
        // source.
        FrameSheet.Cell cell = refreshSheet().source();
        return cell == null ? null : at(cell);
    }

    /** The plate a stamp or a dye lands on: the source when there is one, otherwise this plate. */
    public MakerPlateBlockEntity stampTarget() {
        MakerPlateBlockEntity source = sheetSource();
        return source == null ? this : source;
    }

    /** Every plate belonging to the board this one is part of, in cell order. */
    public List<MakerPlateBlockEntity> sheetPlates() {
        FrameSheet.Sheet now = refreshSheet();
        // Cells with no plate are skipped, so the list can be shorter than width × height.
        List<MakerPlateBlockEntity> out = new ArrayList<>(now.width() * now.height());
        // Row by row, top to bottom and left to right; adoptFinish relies on this order to pick
        // "first".
        for (int v = now.minV(); v < now.minV() + now.height(); v++)
            for (int u = now.minU(); u < now.minU() + now.width(); u++) {
                MakerPlateBlockEntity plate = at(new FrameSheet.Cell(u, v));
                if (plate != null) out.add(plate);
            }
        return out;
    }

    /** The plate in one cell of this one's board. */
    @Nullable
    private MakerPlateBlockEntity at(FrameSheet.Cell cell) {
        // Without a level, or when the block is no longer a maker plate, only cell (0, 0)
        // resolves, and it resolves to this plate.
        if (level == null || !(getBlockState().getBlock() instanceof MakerPlateBlock)) return cell.u() == 0 && cell.v() == 0 ? this : null;
        Direction facing = getBlockState().getValue(MakerPlateBlock.FACING);
        // Cells are offset from this plate along the paper-right and paper-down directions of its
        // facing.
        BlockPos pos = WallSheetJoins.cell(worldPosition, WallSheetJoins.paperRight(facing), WallSheetJoins.paperDown(facing), cell);
        return level.getBlockEntity(pos) instanceof MakerPlateBlockEntity plate ? plate : null;
    }

    public String name() {
        return name;
    }

    public String builder() {
        return builder;
    }

    public PlateFigures figures() {
        return figures;
    }

    public CasingPaint facePaint() {
        return face;
    }

    public CasingPaint rimPaint() {
        return rim;
    }

    public boolean glows() {
        return glow;
    }

    public boolean stale() {
        return stale;
    }

    public PlateFigures reference() {
        return reference;
    }

    /** The plate class at the current speed scale. */
    public int rating() {
        // Depends on the global speed scale, so it can change without the plate changing and is
        // never stored.
        return PlateClass.rating(figures, EngineController.speedScale());
    }

    public void finish(CasingPaint face, CasingPaint rim, boolean glow) {
        this.face = face;
        this.rim = rim;
        this.glow = glow;
        changed();
    }

    /** A plate with no finish of its own takes the first one found on the rest of the board. */
    public void adoptFinish() {
        // A plate that already has any paint or glow keeps its own finish.
        if (face != CasingPaint.NONE || rim != CasingPaint.NONE || glow) return;
        for (MakerPlateBlockEntity other : sheetPlates()) {
            if (other == this) continue;
            // Plates with no finish are passed over; the first finished one in cell order wins.
            if (other.face == CasingPaint.NONE && other.rim == CasingPaint.NONE && !other.glow) continue;
            finish(other.face, other.rim, other.glow);
            return;
        }
    }

    public void setNameAndBuilder(String name, String builder) {
        this.name = PlateFigures.cleanName(name, NAME_LIMIT);
        this.builder = PlateFigures.cleanName(builder, NAME_LIMIT);
        changed();
    }

    /**
     * Stamp a reading with no reference; the next {@link #serverTick} check takes the engine's
     * current figures as one.
     */
    public void stamp(PlateFigures figures) {
        stamp(figures, null);
    }

    /** Stamp {@code figures} together with the reference they are next judged against. */
    public void stamp(PlateFigures figures, PlateFigures asNew) {
        this.figures = figures;
        // A null reference is kept as NONE, and serverTick replaces it with the engine's figures
        // at its next check.
        this.reference = asNew == null ? PlateFigures.NONE : asNew;
        this.stale = false;
        changed();
    }

    /** Every {@link #CHECK_TICKS} ticks, compares the engine behind with the reference. */
    public void serverTick() {
        // Runs only on the server and only for stamped plates. The counter advances only on those
        // calls, so the check falls on the 40th, 80th, … of them.
        if (level == null || level.isClientSide || !figures.stamped() || ++ticks % CHECK_TICKS != 0) return;
        EngineController engine = MakerPlateBlock.engineBehind(level, worldPosition, getBlockState());
        PlateFigures now = engine == null ? null : engine.asNewFigures();
        // With no engine behind, or no figures from it, nothing changes and stale keeps its value.
        if (now == null) return;
        if (!reference.stamped()) {
            reference = now; // no reference yet: the current build becomes one
            // Marks for saving only, with no block update sent to clients.
            setChanged();
            return;
        }
        boolean next = PlateClass.stale(reference, now);
        // Clients are updated only when the flag flips, not on every check.
        if (next != stale) {
            stale = next;
            changed();
        }
    }

    private void changed() {
        setChanged();
        // Same old and new state: this only pushes the block entity's data to clients and
        // neighbours.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Name", name);
        tag.putString("Builder", builder);
        tag.putIntArray("Figures", figures.pack());
        // Paint, glow, reference and stale are written only when not at their defaults.
        // loadAdditional reads every key whether or not it was written.
        if (face != CasingPaint.NONE) tag.putString("Face", face.getSerializedName());
        if (rim != CasingPaint.NONE) tag.putString("Rim", rim.getSerializedName());
        if (glow) tag.putBoolean("Glow", true);
        if (reference.stamped()) tag.putIntArray("Reference", reference.pack());
        if (stale) tag.putBoolean("Stale", true);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleaned again on load, so stored text obeys the same limit as text that was set.
        name = PlateFigures.cleanName(tag.getString("Name"), NAME_LIMIT);
        builder = PlateFigures.cleanName(tag.getString("Builder"), NAME_LIMIT);
        figures = PlateFigures.unpack(tag.getIntArray("Figures"));
        face = CasingPaint.byName(tag.getString("Face"));
        rim = CasingPaint.byName(tag.getString("Rim"));
        glow = tag.getBoolean("Glow");
        reference = PlateFigures.unpack(tag.getIntArray("Reference"));
        stale = tag.getBoolean("Stale");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the full saved data, including the reference.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Short form of a figure: thousands as "k" from 1000 up. */
    public static String compact(float value) {
        // Values: 12345 gives "12.3k", 9999 gives "10.00k", 1234 gives "1.23k". 999.6 stays under
        // the threshold and prints as "1000".
        if (value >= 10_000) return String.format(Locale.ROOT, "%.1fk", value / 1000f);
        if (value >= 1_000) return String.format(Locale.ROOT, "%.2fk", value / 1000f);
        return String.format(Locale.ROOT, "%.0f", value);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The tooltip always describes the board's source plate when there is one.
        MakerPlateBlockEntity shown = sheetSource();
        return (shown == null ? this : shown).goggleLines(tooltip);
    }

    private boolean goggleLines(List<Component> tooltip) {
        CELang.translate("goggles.plate").forGoggles(tooltip);
        GoggleLines.add(CELang.translate("goggles.plate.name", name.isEmpty() ? CELang.translate("goggles.plate.unnamed").string() : name)
                .style(ChatFormatting.GOLD), tooltip, 1);
        if (!builder.isEmpty())
            GoggleLines.add(CELang.translate("goggles.plate.builder", builder).style(ChatFormatting.GRAY), tooltip, 1);
        // An unstamped plate ends the tooltip after its blank line.
        if (!figures.stamped()) {
            GoggleLines.add(CELang.translate("goggles.plate.blank").style(ChatFormatting.DARK_GRAY), tooltip, 1);
            return true;
        }
        GoggleLines.add(CELang.translate("goggles.plate.torque", compact(figures.peakTorque()), figures.torqueRpm())
                .style(ChatFormatting.AQUA), tooltip, 1);
        GoggleLines.add(CELang.translate("goggles.plate.power", compact(figures.peakPower()), figures.powerRpm(),
                EngineReadout.hp(EngineReadout.horsepower(figures.peakPower()))).style(ChatFormatting.GREEN), tooltip, 1);

        int rating = rating();
        PlateClass.Tier tier = PlateClass.tier(rating);
        // A rating with no tier adds no class line.
        if (tier != null)
            GoggleLines.add(CELang.translate("goggles.plate.class", tier.label(), rating).style(ChatFormatting.GOLD), tooltip, 1);
        if (stale)
            GoggleLines.add(CELang.translate("goggles.plate.stale").style(ChatFormatting.RED), tooltip, 1);
        return true;
    }
}
