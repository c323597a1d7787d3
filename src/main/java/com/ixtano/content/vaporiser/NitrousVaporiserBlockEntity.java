package com.ixtano.content.vaporiser;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.LoopSource;
import com.ixtano.content.MachineLoopSound;
import com.ixtano.content.airflow.IntakeCoreBlock;
import com.ixtano.content.effects.BlowOffCrowd;
import com.ixtano.content.effects.GlowParticleOptions;
import com.ixtano.content.effects.Pitches;
import com.ixtano.engine.sim.Nitrous;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CESounds;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Holds nitrous in a tank and, while powered by redstone, lets the engine core draw from it.
 */
public class NitrousVaporiserBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, LoopSource {
    /**
     * In millibuckets. It is also the divisor for the vapour fill and the comparator level.
     */
    public static final int CAPACITY = 1000;

    /** Shared by every vaporiser so packed bays hiss as a bank, not a swarm. */
    private static final BlowOffCrowd SPRAYS = new BlowOffCrowd();

    protected SmartFluidTankBehaviour liquid;

    /** Ready state from the last tick this saw, for the edges; {@code null} means unheard. */
    @Nullable
    private Boolean spraying;

    /** Game time of the last draw that took any fluid. */
    private long lastDraw = Long.MIN_VALUE / 2;

    /** Set on the server while draws are recent, and synced to the client for the flow loop. */
    private boolean feeding;
    /**
     * Each draw keeps the flow loop running this many ticks, so draws made a few ticks apart sound
     * like one steady flow.
     */
    private static final int FEEDING_TICKS = 14;

    /** Volume of the looping flow sound. */
    private static final float LOUDEST_FLOW = 0.3f;

    public NitrousVaporiserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        liquid = SmartFluidTankBehaviour.single(this, CAPACITY);
        liquid.getPrimaryHandler().setValidator(CEFluids::isNitrous);
        behaviours.add(liquid);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null)
            return;

        // Sound and particles only run here. The draw timing and the sync below run only on the
        // server.
        if (level.isClientSide) {
            hear();
            shedVapour();
            // The flow loop plays only while the server reports recent draws.
            if (feeding && CEClientConfig.boostVolume() > 0)
                MachineLoopSound.ensurePlaying(this, worldPosition, CESounds.NITROUS_FLOW.get(), LOUDEST_FLOW, this);
            return;
        }

        // lastDraw starts at Long.MIN_VALUE / 2 so this subtraction cannot overflow. At
        // Long.MIN_VALUE it would wrap to a negative number and look like a fresh draw.
        boolean now = level.getGameTime() - lastDraw <= FEEDING_TICKS;
        // Data is sent only when feeding flips, so a steady state sends no packets.
        if (now == feeding)
            return;
        feeding = now;
        sendData();
    }

    @Override
    public float loopLevel() {
        return feeding ? 1 : 0;
    }

    @Override
    public float loopPitch() {
        return 1;
    }

    @Override
    public float loopSpinUp() {
        return .25f;
    }

    @Override
    public float loopSpinDown() {
        return .20f;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Feeding goes only to the client and is never saved. After a load lastDraw is far in the
        // past, so feeding stays false.
        if (clientPacket)
            tag.putBoolean("Feeding", feeding);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (clientPacket)
            feeding = tag.getBoolean("Feeding");
    }

    /** Vapour particles at a rate set by the tank fill and whether it is spraying. */
    private void shedVapour() {
        if (!CEClientConfig.particles())
            return;
        float fill = (float) tank().getFluidAmount() / CAPACITY;
        // The random roll is passed in, which keeps the rate maths in VaporiserVapour free of
        // randomness.
        int count = VaporiserVapour.count(VaporiserVapour.perTick(fill, ready()), level.random.nextFloat());

        // Each puff leaves a random side that is not on the block's axis.
        Direction.Axis axis = getBlockState().getValue(IntakeCoreBlock.AXIS);
        for (int i = 0; i < count; i++) {
            Direction side;
            // Two of the six sides lie on the axis, so each try succeeds with odds of 2 in 3.
            do {
                side = Direction.values()[level.random.nextInt(6)];
            } while (side.getAxis() == axis);
            double[] at = {worldPosition.getX() + .5, worldPosition.getY() + .5, worldPosition.getZ() + .5};
            for (Direction.Axis dim : Direction.Axis.values())
                at[dim.ordinal()] += dim == side.getAxis() ? side.getAxisDirection().getStep() * .53
                    : (level.random.nextDouble() - .5) * .6;
            level.addParticle(
                GlowParticleOptions.vapour(0xF2FBFF, 0xA9CFEF, .2f, .34f, 2.4f, 46, 1), at[0], at[1], at[2],
                side.getStepX() * .03 + (level.random.nextDouble() - .5) * .01,
                -.01 - level.random.nextDouble() * .01,
                side.getStepZ() * .03 + (level.random.nextDouble() - .5) * .01);
        }
    }

    /**
     * Plays the spray or cut-off sound when the ready state changes, shared out among
     * nearby vaporisers.
     */
    private void hear() {
        boolean now = ready();
        Boolean before = spraying;
        spraying = now;
        // When spraying is null, the first tick after load or placement only records the state.
        // That way a vaporiser that is already running makes no sound when it comes into view.
        if (before == null || before == now || CEClientConfig.boostVolume() <= 0)
            return;
        float share = SPRAYS.share(level.getGameTime(), worldPosition.getX(), worldPosition.getY(),
            worldPosition.getZ());
        if (share <= 0)
            return;
        level.playLocalSound(worldPosition, (now ? CESounds.NITROUS_SPRAY : CESounds.NITROUS_CUTOFF).get(),
            SoundSource.BLOCKS, share * CEClientConfig.boostVolume(), Pitches.near(1, level.random.nextFloat()),
            false);
    }

    public SmartFluidTank tank() {
        return liquid.getPrimaryHandler();
    }

    /**
     * The tank is exposed on every side except the two along the intake's axis.
     */
    @Nullable
    public IFluidHandler fluidCapability(@Nullable Direction side) {
        // A null side still gets the tank.
        if (side != null && side.getAxis() == getBlockState().getValue(IntakeCoreBlock.AXIS))
            return null;
        return liquid.getCapability();
    }

    // --- the draw ----------------------------------------------------------------

    public boolean switchedOn() {
        return level != null && level.hasNeighborSignal(worldPosition);
    }

    /** Fluid present and trigger high. */
    public boolean ready() {
        return switchedOn() && !tank().isEmpty();
    }

    /**
     * Removes up to {@code millibuckets} for the core's use. Returns what was actually spent,
     * which may be zero, in which case it must not be counted as having been drawn.
     */
    public int draw(int millibuckets) {
        // Only the redstone signal is checked. An empty tank drains 0, and lastDraw does not move,
        // so the flow loop does not start.
        if (millibuckets <= 0 || !switchedOn())
            return 0;
        int drawn = tank().drain(millibuckets, IFluidHandler.FluidAction.EXECUTE).getAmount();
        if (drawn > 0 && level != null)
            lastDraw = level.getGameTime();
        return drawn;
    }

    /**
     * The handle the core keeps instead of this block entity. Liveness is checked on every call.
     */
    public Nitrous.Feed feed() {
        return new Nitrous.Feed() {
            @Override
            public boolean ready() {
                // Once this block entity is removed, ready() reports false for a feed the core
                // still holds.
                return !NitrousVaporiserBlockEntity.this.isRemoved() && NitrousVaporiserBlockEntity.this.ready();
            }

            @Override
            public int draw(int millibuckets) {
                return NitrousVaporiserBlockEntity.this.draw(millibuckets);
            }
        };
    }

    /**
     * Comparator output: 0 when empty, otherwise 1 to 15 with the tank fill.
     */
    public int comparatorSignal() {
        int amount = tank().getFluidAmount();
        // Examples: 1 mB gives 1, 500 mB gives 1 + 7 = 8, and 1000 mB gives 15. The long multiply
        // cannot overflow, and min() caps an overfilled tank at 15.
        return amount <= 0 ? 0 : 1 + (int) (14L * Math.min(amount, CAPACITY) / CAPACITY);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.nitrous_vaporiser").forGoggles(tooltip);

        if (tank().isEmpty())
            GoggleLines.add(CELang.translate("goggles.nitrous_vaporiser.empty").style(ChatFormatting.RED), tooltip, 1);

        boolean on = switchedOn();
        GoggleLines.add(CELang.translate(on ? "goggles.nitrous_vaporiser.on" : "goggles.nitrous_vaporiser.off")
            .style(on ? ChatFormatting.AQUA : ChatFormatting.GRAY), tooltip, 1);

        if (!tank().isEmpty() && Nitrous.drawPerFiring() > 0) {
            // Firings left at the current draw per firing. The check above keeps the divisor
            // positive.
            long shots = Math.round(tank().getFluidAmount() / Nitrous.drawPerFiring());
            GoggleLines.add(CELang.translate("goggles.nitrous_vaporiser.lasts", shots)
                .style(ChatFormatting.GRAY), tooltip, 1);
        }

        if (isPlayerSneaking)
            GoggleLines.add(CELang.translate("goggles.nitrous_vaporiser.hint")
                .style(ChatFormatting.DARK_GRAY), tooltip, 2);

        containedFluidTooltip(tooltip, isPlayerSneaking, liquid.getCapability());
        return true;
    }
}
