package com.ixtano.content.differential;

import com.ixtano.content.GoggleLines;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.FlickerBudget;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.DifferentialSum;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.base.DirectionalAxisKineticBlock;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Summing Differential combines the two inputs on its side faces into
 * one output shaft. Each side is either a crankshaft or a plain kinetic
 * shaft; the output speed and capacity come from {@link DifferentialSum}.
 *
 * <p>The load on the output is handed back to crankshaft inputs as an
 * outside load, so the engines feel what the output drives.
 */
public class SummingDifferentialBlockEntity extends GeneratingKineticBlockEntity {

    /** Ticks between input scans. */
    private static final int LOOK_INTERVAL = 10;
    /**
     * Relative speed change below which the output speed is left as is.
     *
     * @see com.ixtano.engine.FlickerBudget
     */
    private static final float DEADBAND = 0.04f;

    /** Output speed last written. */
    private float speed;
    /** Stress capacity offered on the output. */
    private float capacity;
    /** Loads handed to each side's engine, shown on the goggles. */
    private float shownA, shownB;
    /**
     * Counts server ticks since the last input scan; tick() resets it to 0 at LOOK_INTERVAL, so a
     * scan runs every 10th tick.
     */
    private int lookTicks;

    public SummingDifferentialBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * The output shaft faces along FACING. The two inputs sit on the faces of the rotation axis.
     */
    public Direction output() {
        return getBlockState().getValue(DirectionalAxisKineticBlock.FACING);
    }

    /**
     * The negative and positive faces of this axis are the two input sides, A and B.
     */
    public Direction.Axis inputs() {
        return ((IRotate) getBlockState().getBlock()).getRotationAxis(getBlockState());
    }

    // --- Inputs (each side: a crankshaft, or a plain shaft) -------------

    /** The crankshaft on that side, when its axis lines up with the face. */
    private CrankshaftBlockEntity crankAt(Direction side) {
        // Without a level there are no inputs. A crankshaft whose axis crosses the face does not
        // count.
        if (level == null) return null;
        if (LoadedBlocks.blockEntity(level, worldPosition.relative(side))
                instanceof CrankshaftBlockEntity crank
                && crank.getBlockState().getValue(CrankshaftBlock.AXIS) == side.getAxis()) {
            return crank;
        }
        return null;
    }

    /**
     * Otherwise the plain kinetic neighbor on that side, when it has a shaft
     * facing this block. Other differentials are not inputs.
     */
    private KineticBlockEntity plainAt(Direction side) {
        // Returns null when a crankshaft holds the side, so a side is never both kinds. The
        // neighbor must have a shaft pointing back at this block.
        if (level == null || crankAt(side) != null) return null;
        BlockEntity neighbor = LoadedBlocks.blockEntity(level, worldPosition.relative(side));
        if (neighbor instanceof KineticBlockEntity kinetic
                && !(kinetic instanceof SummingDifferentialBlockEntity)
                && kinetic.getBlockState().getBlock() instanceof IRotate rotate
                && rotate.hasShaftTowards(level, kinetic.getBlockPos(), kinetic.getBlockState(), side.getOpposite())) {
            return kinetic;
        }
        return null;
    }

    /**
     * Only the magnitude is used; direction is dropped, and a missing input reads 0.
     */
    private static float plainSpeed(KineticBlockEntity plain) {
        return plain == null ? 0f : Math.abs(plain.getTheoreticalSpeed());
    }

    /**
     * What a plain-shaft input can deliver: its stress network's spare
     * capacity divided by its speed. 0 with no network or when stopped.
     */
    private static float plainCapacity(KineticBlockEntity plain) {
        // A stopped shaft is caught here, before the division. An overloaded network gives 0, not
        // a negative value. Example: capacity 2048, stress 512, speed 32 gives 1536 / 32 = 48.
        if (plain == null || !plain.hasNetwork() || plain.getTheoreticalSpeed() == 0) return 0f;
        var network = plain.getOrCreateNetwork();
        float spare = Math.max(0f, network.calculateCapacity() - network.calculateStress());
        return spare / Math.abs(plain.getTheoreticalSpeed());
    }

    /** Resolve a crankshaft to its primary (a primary resolves to itself). */
    private CrankshaftBlockEntity primaryOf(CrankshaftBlockEntity crank) {
        // Falls back to the crank itself when the primary is not loaded or is not a crankshaft.
        if (crank == null) return null;
        BlockPos primary = crank.primaryPos();
        if (primary == null || primary.equals(crank.getBlockPos())) return crank;
        return LoadedBlocks.blockEntity(level, primary) instanceof CrankshaftBlockEntity trunk
                ? trunk : crank;
    }

    /** A side's input speed — crank, or what its plain shaft turns. */
    public float sideSpeed(Direction.AxisDirection side) {
        // Unlike look(), this keeps the sign of the input speed.
        Direction facing = Direction.get(side, inputs());
        CrankshaftBlockEntity crank = crankAt(facing);
        if (crank != null) return crank.getTheoreticalSpeed();
        KineticBlockEntity plain = plainAt(facing);
        return plain == null ? 0f : plain.getTheoreticalSpeed();
    }

    /** True when this side's input is a plain shaft, not a crankshaft. */
    public boolean hasPlainInput(Direction.AxisDirection side) {
        return plainAt(Direction.get(side, inputs())) != null;
    }

    // --- Physics -------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // The inputs are scanned only every LOOK_INTERVAL ticks on the server.
        if (++lookTicks < LOOK_INTERVAL) return;
        lookTicks = 0;
        look();
    }

    private void look() {
        Direction.Axis axis = inputs();
        Direction negFace = Direction.get(Direction.AxisDirection.NEGATIVE, axis);
        Direction posFace = Direction.get(Direction.AxisDirection.POSITIVE, axis);
        // A crankshaft side contributes its primary's numbers; a side without
        // one falls back to a plain shaft.
        CrankshaftBlockEntity a = primaryOf(crankAt(negFace));
        CrankshaftBlockEntity b = primaryOf(crankAt(posFace));
        // A plain shaft is looked up only on a side with no crankshaft.
        KineticBlockEntity plainA = a == null ? plainAt(negFace) : null;
        KineticBlockEntity plainB = b == null ? plainAt(posFace) : null;
        float aSpeed = a != null ? Math.abs(a.getTheoreticalSpeed()) : plainSpeed(plainA);
        float bSpeed = b != null ? Math.abs(b.getTheoreticalSpeed()) : plainSpeed(plainB);
        boolean aPresent = a != null || plainA != null;
        boolean bPresent = b != null || plainB != null;
        float aCap = a != null ? a.publishedCapacity() : plainCapacity(plainA);
        float bCap = b != null ? b.publishedCapacity() : plainCapacity(plainB);
        float wantedSpeed = (float) DifferentialSum.outputRpm(aSpeed, bSpeed);
        // Capacity is offered only with both sides fed. Speed is computed even when one side is
        // missing.
        float wantedCapacity = aPresent && bPresent
                ? (float) DifferentialSum.outputCapacity(aCap, bCap) : 0f;
        // The deadband scales with the current speed, with a floor of 1. At 64 rpm the change must
        // exceed 2.56 rpm; at 0 it must exceed 0.04. A drop to exactly 0 always counts.
        boolean speedChanged = Math.abs(wantedSpeed - speed) > DEADBAND * Math.max(speed, 1f)
                || wantedSpeed == 0 && speed != 0;
        // While FlickerBudget reports busy, speed is left unchanged, so the same difference is
        // tested again at the next scan.
        if (speedChanged && !FlickerBudget.busy(this)) {
            speed = wantedSpeed;
            updateGeneratedRotation();
        }
        // Capacity follows its input at every scan, regardless of the flicker budget. The network
        // is told only while attached and turning.
        if (wantedCapacity != capacity) {
            capacity = wantedCapacity;
            if (hasNetwork() && speed != 0) {
                notifyStressCapacityChange(calculateAddedStressCapacity());
            }
        }
        // Hand each crankshaft input its share of the output's load.
        double outputImpact = DifferentialSum.outputImpact(stress, Math.abs(getTheoreticalSpeed()));
        shownA = give(a, outputImpact);
        shownB = give(b, outputImpact);
        // Sent every scan so clients get the loads shown on the goggles.
        sendData();
    }

    /** Load a bound engine carries; published to the engine when there is one. */
    private static float give(CrankshaftBlockEntity engine, double outputImpact) {
        // Plain-shaft sides have no engine, carry no load and get nothing published.
        float load = engine == null ? 0f
                : (float) DifferentialSum.engineLoad(outputImpact, engine.publishedCapacity());
        if (engine != null) engine.publishOutsideLoad(load);
        return load;
    }

    @Override
    public void remove() {
        // Clear the bound engines' outside load when this block goes away.
        release();
        // Bound engines are cleared before the superclass removal runs.
        super.remove();
    }

    /** Zero the bound engines' outside load. */
    private void release() {
        // Outside loads are only ever published on the server, so the client has nothing to clear.
        if (level == null || level.isClientSide) return;
        Direction.Axis axis = inputs();
        for (Direction.AxisDirection side : Direction.AxisDirection.values()) {
            CrankshaftBlockEntity engine = primaryOf(crankAt(Direction.get(side, axis)));
            if (engine != null) engine.publishOutsideLoad(0f);
        }
    }

    @Override
    public float getGeneratedSpeed() {
        return speed;
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Records the offered capacity in the superclass field along with returning it.
        lastCapacityProvided = capacity;
        return capacity;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        tag.putFloat("Capacity", capacity);
        tag.putFloat("LoadA", shownA);
        tag.putFloat("LoadB", shownB);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Non-finite stored values become 0, and capacity is never read as negative. Missing keys
        // read as 0.
        speed = finite(tag.getFloat("Speed"));
        capacity = Math.max(0f, finite(tag.getFloat("Capacity")));
        shownA = finite(tag.getFloat("LoadA"));
        shownB = finite(tag.getFloat("LoadB"));
        super.read(tag, registries, clientPacket);
    }

    private static float finite(float value) {
        return Float.isFinite(value) ? value : 0f;
    }

    // --- Goggles --------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.summing_differential").forGoggles(tooltip);
        // Rounded to one decimal: 12.345 becomes 123, then 12.3.
        GoggleLines.add(CELang.translate("goggles.summing_differential.loads",
                        Math.round(shownA * 10f) / 10.0,
                        Math.round(shownB * 10f) / 10.0)
                .style(ChatFormatting.AQUA), tooltip, 1);
        if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.summing_differential.hint")
                    .style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        // Returning true makes the tooltip show.
        return true;
    }
}
