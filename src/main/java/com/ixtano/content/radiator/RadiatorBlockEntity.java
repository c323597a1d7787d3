package com.ixtano.content.radiator;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.SavedNumbers;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.Signals;
import com.ixtano.engine.sim.HeatRecovery;
import com.ixtano.engine.sim.Radiator;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlock;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * A radiator: a coolant tank that sheds an engine's heat into the airflow from nearby fans or from
 * the motion of the structure it stands on, and shows recovered heat as its burner heat level.
 * The engine reports to it by {@link #ran(double, double)}; a lost engine tells it by
 * {@link #detachFromEngine()}.
 */
public class RadiatorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, EngineMember
{
	public static final int CAPACITY = 1000;

	/** Fans are scanned this many blocks out. */
	public static final int FAN_REACH = 3;

	private static final int AIR_INTERVAL = 20;
	/** No pulse from the engine for this many ticks and the heat is taken as gone. */
	private static final int ENGINE_TIMEOUT = 40;
	private static final double TELEPORT_SPEED = 200;
	/** How fast the shown heat chases what the engine reports. */
	private static final double SMOOTHING = 0.04;

	protected SmartFluidTankBehaviour coolant;

	/**
	 * Starting at the interval makes the first tick scan at once.
	 */
	private int sinceAir = AIR_INTERVAL;
	/**
	 * Starting at the timeout makes a new or reloaded radiator read as off the engine until its
	 * first pulse.
	 */
	private int sinceEngine = ENGINE_TIMEOUT;
	private int sinceSignal;
	private int signal;
	private Vec3 lastWorldPos;
	private double fanRpm;
	private double speed;

	/** What it is shedding, smoothed for display. */
	private double heat;
	/** Whether the last pulse boiled any coolant off. */
	private boolean boiling;
	/** The shed that fell short of a whole millibucket, carried rather than rounded away. */
	private double boilCredit;

	/** The heat recovery level this block shows as its heat state; see {@link HeatRecovery}. */
	private int heatLevel;

	private boolean blockChecked;
	private int syncedHeat = -1;

	public RadiatorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state)
	{
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours)
	{
		coolant = SmartFluidTankBehaviour.single(this, CAPACITY);
		coolant.getPrimaryHandler().setValidator(CEFluids::isCoolant);
		behaviours.add(coolant);
	}

	public SmartFluidTank tank()
	{
		return coolant.getPrimaryHandler();
	}

	/** The tank's fluid handler capability. */
	public IFluidHandler fluidCapability()
	{
		return coolant.getCapability();
	}

	/** Comparator output from the tank's fill: zero when empty, otherwise 1 to 15. */
	public int comparatorSignal()
	{
		var amount = tank().getFluidAmount();
		// The min keeps an overfull tank at 15. The long multiply keeps 14 * amount from
		// overflowing. For example, 500 mB gives 1 + 14 * 500 / 1000 = 8, and 1 mB already gives
		// 1, so any fluid at all reads above zero.
		return amount <= 0 ? 0 : 1 + (int)(14L * java.lang.Math.min(amount, CAPACITY) / CAPACITY);
	}

	public double quality()
	{
		return CEFluids.coolingQuality(tank().getFluid());
	}

	/** The airflow this block is shedding into, as the goggles summarise it. */
	public double airflow()
	{
		return Radiator.airflow(fanRpm, speed);
	}

	public Radiator.Air air()
	{
		return Radiator.air(fanRpm, speed);
	}

	public double heat()
	{
		return heat;
	}

	/** Whether the engine has pulsed within the timeout. */
	public boolean onEngine()
	{
		return sinceEngine < ENGINE_TIMEOUT;
	}

	/** A pulse from the engine: the heat shed here and the coolant boiled off, in millibuckets. */
	public void ran(double shed, double boiled)
	{
		sinceEngine = 0;
		// Each pulse closes 4% of the gap. For example, heat 0 and a shed of 100 give 4, and the
		// next pulse gives 7.84.
		heat += (shed - heat) * SMOOTHING;
		boiling = boiled > 0;
		if (boiled <= 0)
			return;
		// Fractions build up across pulses. For example, 0.4 mB a pulse drains nothing twice, then
		// drains 1 at 1.2 and keeps 0.2. A non-positive boil returns above and never lowers the
		// credit.
		boilCredit += boiled;
		var millibuckets = (int)boilCredit;
		if (millibuckets <= 0)
			return;
		tank().drain(millibuckets, IFluidHandler.FluidAction.EXECUTE);
		boilCredit -= millibuckets;
	}

	/** Detached from the engine: drop the reading now rather than wait out the timeout. The tank is
			untouched. */
	@Override public void detachFromEngine()
	{
		// Already timed out, so there is nothing to clear or resend.
		if (sinceEngine >= ENGINE_TIMEOUT)
			return;
		sinceEngine = ENGINE_TIMEOUT;
		goCold();
		sendData();
	}

	/** The engine has gone cold: every reading on it goes with the heat behind it. */
	private void goCold()
	{
		heat = 0;
		boiling = false;
		showLevel(0);
	}

	@Override
	public void tick()
	{
		super.tick();
		var level = this.level;
		if (level == null || level.isClientSide)
			return;

		// Reset the shown heat state once, as soon as the neighbours are loaded.
		if (!blockChecked)
		{
			if (Signals.neighboursLoaded(level, worldPosition))
			{
				blockChecked = true;
				if (!onEngine())
					showLevel(0);
			}
		}

		if (++sinceAir >= AIR_INTERVAL)
		{
			// Normally 20. It is passed on so the speed is per second whatever the gap.
			var elapsed = sinceAir;
			sinceAir = 0;
			fanRpm = lookForFan();
			speed = measureSpeed(elapsed);
		}

		// No pulse within the timeout: the engine is taken as gone.
		if (sinceEngine < ENGINE_TIMEOUT && ++sinceEngine == ENGINE_TIMEOUT)
		{
			goCold();
			sendData();
		}

		if (onEngine())
		{
			var usable = Tuning.heatRecoveryEnabled ? heat * Tuning.heatRecovery : 0;
			// Capped at 2 because showLevel maps only 0, 1 and 2. The current level is passed in
			// along with the usable heat.
			showLevel(Math.min(2, HeatRecovery.level(usable, heatLevel)));
		}

		if (++sinceSignal >= 10)
		{
			sinceSignal = 0;
			var next = comparatorSignal();
			if (next != signal)
			{
				signal = next;
				level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
			}
			// Resend to clients only when what the goggles show has changed.
			var heatInt = (int)Math.round(heat);
			var speedTenths = (int)Math.round(airflow() * 10);
			// Packs what the goggles show into one int. For example, heat 12, airflow 3.4, boiling
			// and on the engine give 12000 + 340 + 1 + 2 = 12343.
			var code = heatInt * 1000 + speedTenths * 10 + (boiling ? 1 : 0) + (onEngine() ? 2 : 0);
			if (code != syncedHeat)
			{
				syncedHeat = code;
				sendData();
			}
		}
	}

	/** The fastest running fan within reach that faces and blows at this block, in rpm, or zero.
			On each side the first non-air block ends the search. */
	private double lookForFan()
	{
		var best = 0d;
		for (var dir : Direction.values())
		{
			for (var i = 1; i <= FAN_REACH; i++)
			{
				var pos = worldPosition.relative(dir, i);
				// An unloaded block ends that side's search. Air is skipped, and anything else
				// ends it after this check.
				if (!level.isLoaded(pos))
					break;
				var state = level.getBlockState(pos);
				if (state.isAir())
					continue;
				// The fan must face back at this block and blow toward it. The speed sign gives
				// the spin, so its magnitude is used.
				if (state.getBlock() instanceof EncasedFanBlock && state.getValue(BlockStateProperties.FACING) == dir.getOpposite()
					&& level.getBlockEntity(pos) instanceof EncasedFanBlockEntity fan
					&& fan.getSpeed() != 0 && fan.getAirFlowDirection() == dir.getOpposite())
					best = Math.max(best, Math.abs(fan.getSpeed()));
				break;
			}
		}
		return best;
	}

	/** How fast the block moves in the world, in blocks a second; zero for a block that is not on a
			structure. */
	private double measureSpeed(int elapsedTicks)
	{
		if(!SableCompat.onStructure(level, worldPosition))
		{
			// Clearing the last position makes the first reading back on a structure zero instead
			// of a jump.
			lastWorldPos = null;
			return 0;
		}
		var now = SableCompat.worldPosition(level, worldPosition);
		var last = lastWorldPos;
		lastWorldPos = now;
		if (last == null || elapsedTicks <= 0)
			return 0;
		// A huge jump is a teleport, not motion; report nothing rather than something absurd.
		var blocksPerSecond = now.distanceTo(last) * 20d / elapsedTicks;
		return blocksPerSecond > TELEPORT_SPEED ? 0 : blocksPerSecond;
	}

	/** Shows a heat level as the block's burner heat state and lets the tank above update its boiler. */
	private void showLevel(int next)
	{
		// Kept even on the client or without the property, since the next level calculation takes
		// it.
		heatLevel = next;
		if (level == null || level.isClientSide)
			return;
		var state = getBlockState();
		if (!state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL))
			return;
		var target = next == 2 ? BlazeBurnerBlock.HeatLevel.KINDLED
			: next == 1 ? BlazeBurnerBlock.HeatLevel.SMOULDERING
			: BlazeBurnerBlock.HeatLevel.NONE;
		// An unchanged state is not set again, so no block update or resync is sent. Flag 3
		// notifies neighbours and clients.
		if (state.getValue(BlazeBurnerBlock.HEAT_LEVEL) == target)
			return;
		level.setBlock(worldPosition, state.setValue(BlazeBurnerBlock.HEAT_LEVEL, target), 3);
		// The tank above rereads its boiler heat from the new state.
		if (LoadedBlocks.blockEntity(level, worldPosition.above()) instanceof FluidTankBlockEntity tank)
			tank.updateBoilerTemperature();
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking)
	{
		CELang.translate("goggles.radiator").forGoggles(tooltip);

		if(tank().isEmpty())
		{
			GoggleLines.add(CELang.translate("goggles.radiator.empty").style(ChatFormatting.RED), tooltip, 1);
		}

		if(!onEngine())
			GoggleLines.add(CELang.translate("goggles.radiator.no_engine").style(ChatFormatting.GOLD), tooltip, 1);
		else
		{
			GoggleLines.add(CELang.translate("goggles.radiator.shedding", String.format(Locale.ROOT, "%.0f", heat)).style(ChatFormatting.AQUA), tooltip, 1);
			if(boiling)
				GoggleLines.add(CELang.translate("goggles.radiator.boiling").style(ChatFormatting.RED), tooltip, 1);
			if(getBlockState().getValue(BlazeBurnerBlock.HEAT_LEVEL) == BlazeBurnerBlock.HeatLevel.KINDLED)
				GoggleLines.add(CELang.translate("goggles.radiator.basin").style(ChatFormatting.GREEN), tooltip, 1);
		}
		var air = air();
		GoggleLines.add(CELang.translate("goggles.radiator.air." + air.name().toLowerCase(Locale.ROOT), String.format(Locale.ROOT, "%.1f", airflow())).style(air == Radiator.Air.STILL ? ChatFormatting.GRAY : ChatFormatting.GREEN), tooltip, 1);
		if(isPlayerSneaking)
			GoggleLines.add(CELang.translate("goggles.radiator.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
		containedFluidTooltip(tooltip, isPlayerSneaking, fluidCapability());
		return true;
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket)
	{
		super.write(tag, registries, clientPacket);
		// Only client packets carry these readings. Saved data holds what the superclass writes,
		// so a loaded radiator starts off the engine.
		if (!clientPacket)
			return;
		tag.putBoolean("OnEngine", onEngine());
		tag.putDouble("Heat", heat);
		tag.putDouble("FanRpm", fanRpm);
		tag.putDouble("AirSpeed", speed);
		tag.putBoolean("Boiling", boiling);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket)
	{
		super.read(tag, registries, clientPacket);
		if (!clientPacket)
			return;
		// The client rebuilds onEngine from the flag alone: 0 is on, the timeout is off.
		sinceEngine = tag.getBoolean("OnEngine") ? 0 : ENGINE_TIMEOUT;
		heat = SavedNumbers.read(tag, "Heat", 0f);
		fanRpm = SavedNumbers.read(tag, "FanRpm", 0f);
		speed = SavedNumbers.read(tag, "AirSpeed", 0f);
		boiling = tag.getBoolean("Boiling");
	}
}
