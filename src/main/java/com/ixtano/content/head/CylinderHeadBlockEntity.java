/*
 * Holds a cylinder head's fuel tank, lubricant tank and fuel metering setting, together with its
 * gasket, spark plug wear and failure flags (blown, broken, warped). Wear grows through
 * addGasketWear and addPlugWear; blow, warp and breakHead set failures; fit, removeGasket, service
 * and restore change them back. State changes mark the entity for saving, and most also push a
 * sync packet with sendData. Changes to failures or the gasket also notify EngineTopology. The
 * client tick emits smoke while a fault is shown, and the goggle tooltip reports metering,
 * ignition parts, wear, faults and tank contents.
 */
package com.ixtano.content.head;

import com.ixtano.content.GoggleLines;
import com.ixtano.content.WearReadout;
import com.ixtano.content.WearService;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEDataMaps;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.simibubi.create.foundation.fluid.CombinedTankWrapper;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Cylinder head: holds a fuel tank, an oil tank and the fuel metering
 * setting, plus the head gasket, the spark plug wear and the head's failure
 * states (blown gasket, broken head, warped head).
 */
public class CylinderHeadBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, GalleryMember {

	/**
	 * Shared capacity of the fuel tank and the oil tank.
	 */
	public static final int CAPACITY = 250;

	/**
	 * A separate behaviour key for the oil tank, so it is registered apart from the fuel tank made
	 * by SmartFluidTankBehaviour.single.
	 */
	private static final BehaviourType<SmartFluidTankBehaviour> OIL_TYPE = new BehaviourType<>("oil_tank");

	/** Fuel metering, set in steps of METERING_STEP percent. */
	private static final BehaviourType<ScrollValueBehaviour> METERING_TYPE = new BehaviourType<>("fuel_metering");
	/**
	 * A scroll value v means v * METERING_STEP percent. The range 1..20 therefore covers 10% to
	 * 200%, and the default of 10 is 100%.
	 */
	public static final int METERING_STEP = 10;
	public static final int MIN_METERING = 1;
	public static final int MAX_METERING = 20;
	public static final int DEFAULT_METERING = 10;

	protected SmartFluidTankBehaviour tank;
	protected SmartFluidTankBehaviour oil;
	public ScrollValueBehaviour metering;
	/**
	 * Built lazily by fluidCapability and then reused.
	 */
	private IFluidHandler combined;

	public CylinderHeadBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public double meteringFraction() {
		// Example: value 15 gives 15 * 10 / 100 = 1.5. The max keeps the result at 0.1 or above
		// even if the value were below MIN_METERING.
		return Math.max(MIN_METERING, metering.getValue()) * METERING_STEP / 100.0;
	}

	/** Gasket state. */
	private Wear.Gasket gasket = Wear.Gasket.STOCK;
	/**
	 * Kept within Wear.clamp. gasketStack reports a blown gasket as 1.0 instead of this value.
	 */
	private double gasketWear;
	/**
	 * Set by blow and removeGasket; cleared by fit, breakHead and restore.
	 */
	private boolean blown;
	/** Set when a stock gasket item was explicitly fitted, so removing it
	 * hands an item back. */
	private boolean stockFitted;
	/**
	 * Clamped like gasketWear. It only shows in the tooltip while the block state has a spark
	 * plug.
	 */
	private double plugWear;
	// Warped head surface.
	private boolean warped;
	// Accumulated heat; not saved with the block.
	private double heatSoak;

	public Wear.Gasket gasket() {
		return gasket;
	}

	public double gasketWear() {
		return gasketWear;
	}

	public boolean blown() {
		return blown;
	}

	/** Adds gasket wear; returns whether the visible readout changed. */
	public boolean addGasketWear(double amount) {
		// setChanged always runs, so the new wear is saved. A packet is sent only when
		// WearReadout.moved reports a change the readout can show, which keeps small increments
		// from syncing every time.
		double before = gasketWear;
		gasketWear = Wear.clamp(gasketWear + amount);
		setChanged();
		boolean visible = WearReadout.moved(before, gasketWear);
		if (visible) {
			sendData();
		}
		return visible;
	}

	/** Spark plug wear. */
	public double plugWear() {
		return plugWear;
	}

	public void addPlugWear(double amount) {
		// Works like addGasketWear but gives the caller no result.
		double before = plugWear;
		plugWear = Wear.clamp(plugWear + amount);
		setChanged();
		if (WearReadout.moved(before, plugWear)) {
			sendData();
		}
	}

	/** Sets the wear of a newly fitted plug directly. */
	public void fitPlug(double wear) {
		double next = Wear.clamp(wear);
		// Refitting a plug with the same wear returns early, so no save or packet happens.
		if (next == plugWear) {
			return;
		}
		plugWear = next;
		setChanged();
		sendData();
	}

	public boolean warped() {
		return warped;
	}

	/** Warping is only shown while wear mode is on. */
	public boolean showsWarped() {
		return Tuning.wearMode && warped;
	}

	public double heatSoak() {
		return heatSoak;
	}

	public void setHeatSoak(double soak) {
		// No setChanged here, and write never stores heatSoak, so the value is lost on reload.
		// restore also zeroes it.
		heatSoak = soak;
	}

	/** Marks the head warped and notifies the engine topology. */
	public void warp() {
		// Idempotent: only the first warp syncs and notifies the engine topology.
		if (warped) {
			return;
		}
		warped = true;
		setChanged();
		sendData();
		EngineTopology.wearChanged(level, worldPosition);
	}

	/** Broken (cracked) head. */
	private boolean broken;

	public boolean broken() {
		return broken;
	}

	/** Blown and broken states are only shown while wear mode is on. */
	public boolean showsBlown() {
		return Tuning.wearMode && blown;
	}

	public boolean showsBroken() {
		return Tuning.wearMode && broken;
	}

	/** Clears a broken state that is hidden because wear mode is off. */
	public void dropHiddenBreak() {
		// This only acts with wear mode off, where a break would be invisible. fit calls it first,
		// so fitting a gasket then also clears the break.
		if (!Tuning.wearMode && broken) {
			broken = false;
			setChanged();
			sendData();
		}
	}

	/** Breaking the head also resets the gasket to stock with no item fitted. */
	public void breakHead() {
		// Only the first break acts. Clearing warped and blown leaves the break as the single
		// failure. With the gasket reset to stock and stockFitted false, gasketStack is empty, so
		// no gasket item comes back from a broken head.
		if (broken) {
			return;
		}
		broken = true;
		warped = false;
		blown = false;
		gasket = Wear.Gasket.STOCK;
		gasketWear = 0.0;
		stockFitted = false;
		setChanged();
		sendData();
		EngineTopology.wearChanged(level, worldPosition);
	}

	/** Client-side smoke while the head shows a fault. */
	@Override
	public void tick() {
		super.tick();
		// Particles are client-only, so the server returns at once.
		if (level == null || !level.isClientSide) {
			return;
		}
		if (!(showsBlown() || showsBroken() || showsWarped())) {
			return;
		}
		RandomSource random = level.random;
		// This local shadows the field and holds the shown state, which is false whenever wear
		// mode is off.
		boolean broken = showsBroken();
		// A broken head smokes on 1 in 7 ticks, other faults on 1 in 5. When broken, a puff is
		// large smoke 1 in 4 times.
		if (random.nextInt(broken ? 7 : 5) != 0) {
			return;
		}
		// Spawns within 0.3..0.7 of the block horizontally and 0.6..0.9 vertically.
		double x = worldPosition.getX() + 0.3 + random.nextDouble() * 0.4;
		double y = worldPosition.getY() + 0.6 + random.nextDouble() * 0.3;
		double z = worldPosition.getZ() + 0.3 + random.nextDouble() * 0.4;
		level.addParticle(broken && random.nextInt(4) == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
				x, y, z, 0.0, 0.04, 0.0);
		// Drips only from a broken head, 0.3 below the smoke.
		if (broken && random.nextInt(4) == 0) {
			level.addParticle(ParticleTypes.DRIPPING_OBSIDIAN_TEAR, x, y - 0.3, z, 0.0, 0.0, 0.0);
		}
	}

	public void blow() {
		// Idempotent, like warp.
		if (blown) {
			return;
		}
		blown = true;
		setChanged();
		sendData();
		EngineTopology.wearChanged(level, worldPosition);
	}

	/**
	 * Fits a new gasket of the given tier. Returns the previously fitted
	 * gasket item, or an empty stack if none was fitted.
	 */
	public ItemStack fit(Wear.Gasket tier) {
		// Fits a fresh gasket with zero wear.
		return fit(tier, 0.0);
	}

	/** Fits a gasket of the given tier with the given wear. */
	public ItemStack fit(Wear.Gasket tier, double wear) {
		// Read before any state changes, so the returned item carries the old tier and wear (1.0
		// if the old gasket was blown).
		ItemStack old = gasketStack();
		dropHiddenBreak();
		gasket = tier;
		gasketWear = Wear.clamp(wear);
		// Set for every tier. write stores it only for STOCK, because other tiers already count as
		// a fitted item.
		stockFitted = true;
		blown = false;
		setChanged();
		sendData();
		EngineTopology.wearChanged(level, worldPosition);
		return old;
	}

	/** Whether a gasket item is fitted: any non-stock tier, or a stock gasket
	 * that was fitted explicitly. */
	public boolean hasGasketItem() {
		return gasket != Wear.Gasket.STOCK || stockFitted;
	}

	public ItemStack gasketStack() {
		// Example: an unfitted stock gasket gives EMPTY, and a blown fitted gasket comes back with
		// wear 1.0.
		return hasGasketItem() ? WearService.withWear(WearService.itemFor(gasket), blown ? 1.0 : gasketWear)
				: ItemStack.EMPTY;
	}

	/**
	 * Pulls the fitted gasket. The head is left blown until a gasket is
	 * fitted again.
	 */
	public ItemStack removeGasket() {
		ItemStack out = gasketStack();
		// Nothing fitted means no state change.
		if (out.isEmpty()) {
			return out;
		}
		gasket = Wear.Gasket.STOCK;
		gasketWear = 0.0;
		stockFitted = false;
		// With no gasket the head is treated as blown until fit clears the flag.
		blown = true;
		setChanged();
		sendData();
		EngineTopology.wearChanged(level, worldPosition);
		return out;
	}

	/**
	 * Repairs light gasket and spark plug wear. Returns false when there is
	 * nothing repairable.
	 */
	public boolean service() {
		// This local shadows the gasket field. A blown gasket is never serviced, and the plug only
		// counts while the block state has one.
		boolean gasket = !blown && Wear.repairable(gasketWear);
		boolean plug = getBlockState().getValue(CylinderHeadBlock.HAS_SPARK_PLUG)
				&& Wear.repairable(plugWear);
		if (!gasket && !plug) {
			return false;
		}
		if (gasket) {
			gasketWear = Wear.repaired(gasketWear);
		}
		if (plug) {
			plugWear = Wear.repaired(plugWear);
		}
		// There is no topology notification here, because no failure flag changes.
		setChanged();
		sendData();
		return true;
	}

	/**
	 * Clears all wear and failures and the heat soak. Returns false when
	 * there was nothing to clear.
	 */
	public boolean restore() {
		boolean failure = blown || broken || warped;
		// Zeroed before the early return, so even a call that has nothing else to clear resets the
		// heat soak. The gasket tier and stockFitted are kept.
		heatSoak = 0.0;
		if (!failure && gasketWear == 0.0 && plugWear == 0.0) {
			return false;
		}
		warped = false;
		broken = false;
		blown = false;
		plugWear = 0.0;
		gasketWear = 0.0;
		setChanged();
		sendData();
		// The topology is told only when a failure flag was cleared.
		if (failure) {
			EngineTopology.wearChanged(level, worldPosition);
		}
		return true;
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		// Writes only values that differ from their defaults. read relies on missing keys reading
		// as 0 or false. The same method serves both saves and client sync packets.
		super.write(tag, registries, clientPacket);
		if (gasket != Wear.Gasket.STOCK) {
			// Stored as the enum's ordinal position and read back through Wear.Gasket.byId.
			tag.putInt("Gasket", gasket.ordinal());
		}
		if (gasketWear > 0) {
			tag.putDouble("GasketWear", gasketWear);
		}
		if (blown) {
			tag.putBoolean("Blown", true);
		}
		if (broken) {
			tag.putBoolean("Broken", true);
		}
		if (warped) {
			tag.putBoolean("Warped", true);
		}
		if (plugWear > 0) {
			tag.putDouble("PlugWear", plugWear);
		}
		if (stockFitted && gasket == Wear.Gasket.STOCK) {
			tag.putBoolean("StockFitted", true);
		}
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		// A missing key means an unfitted stock gasket. Both wear values are clamped again on
		// load.
		gasket = tag.contains("Gasket") ? Wear.Gasket.byId(tag.getInt("Gasket")) : Wear.Gasket.STOCK;
		gasketWear = Wear.clamp(tag.getDouble("GasketWear"));
		blown = tag.getBoolean("Blown");
		broken = tag.getBoolean("Broken");
		warped = tag.getBoolean("Warped");
		plugWear = Wear.clamp(tag.getDouble("PlugWear"));
		stockFitted = tag.getBoolean("StockFitted");
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		tank = SmartFluidTankBehaviour.single(this, CAPACITY);
		// This tank accepts only fluids that CEDataMaps.isFuel allows.
		tank.getPrimaryHandler().setValidator(CEDataMaps::isFuel);
		behaviours.add(tank);
		// Lubricant tank.
		oil = new SmartFluidTankBehaviour(OIL_TYPE, this, 1, CAPACITY, false);
		// This tank accepts only fluids that CEFluids.isLubricant allows.
		oil.getPrimaryHandler().setValidator(CEFluids::isLubricant);
		behaviours.add(oil);

		// The anonymous subclass gives the scroll behaviour its own METERING_TYPE key.
		// HeadValueBox places it.
		metering = new ScrollValueBehaviour(CELang.translate("value.fuel_metering").component(), this, new HeadValueBox()) {
			@Override
			public BehaviourType<?> getType() {
				return METERING_TYPE;
			}
		};
		metering.between(MIN_METERING, MAX_METERING);
		metering.value = DEFAULT_METERING;
		// Shows the raw step as a percentage, for example 12 becomes "120%".
		metering.withFormatter(v -> v * METERING_STEP + "%");
		// Each change of the value is forwarded with the new step to MeteringFollow.onChanged.
		metering.withCallback(v -> MeteringFollow.onChanged(level, worldPosition, v));
		behaviours.add(metering);
	}

	@Override
	public SmartFluidTank tank() {
		return tank.getPrimaryHandler();
	}

	@Override
	public SmartFluidTank oilTank() {
		return oil.getPrimaryHandler();
	}

	public IFluidHandler fluidCapability() {
		// Wraps the fuel tank first and the oil tank second. Both behaviours must already exist
		// from addBehaviours, or building the wrapper fails.
		if (combined == null) {
			combined = new CombinedTankWrapper(tank.getCapability(), oil.getCapability());
		}
		return combined;
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		CELang.translate("goggles.head")
			.forGoggles(tooltip);

		BlockState state = getBlockState();
		// The cylinder is looked up on the side opposite FACING. A fuel-cut line appears only when
		// that block is a loaded CylinderBlockEntity with a status reporting fuelCut.
		if (LoadedBlocks.blockEntity(level, worldPosition.relative(state.getValue(CylinderHeadBlock.FACING).getOpposite())) instanceof CylinderBlockEntity cylinder
				&& cylinder.status() != null && cylinder.status().fuelCut()) {
			GoggleLines.add(CELang.translate("goggles.fuel_cut").style(ChatFormatting.GOLD), tooltip, 1);
		}

		if (!state.getValue(CylinderHeadBlock.HAS_INJECTOR)) {
			GoggleLines.add(CELang.translate("goggles.head.no_injector")
				.style(ChatFormatting.GOLD), tooltip, 1);
		} else {
			// Example: metering value 12 gives a fraction of 1.2, shown as 120.
			GoggleLines.add(CELang.translate("goggles.head.metering", Math.round(meteringFraction() * 100))
				.style(ChatFormatting.AQUA), tooltip, 1);
			if (isPlayerSneaking) {
				GoggleLines.add(CELang.translate("goggles.head.metering.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}
			if (state.getValue(CylinderHeadBlock.HAS_ASSIST)) {
				GoggleLines.add(CELang.translate("goggles.head.assist")
					.style(ChatFormatting.AQUA), tooltip, 1);
				if (isPlayerSneaking) {
					GoggleLines.add(CELang.translate("goggles.head.assist.hint")
						.style(ChatFormatting.DARK_GRAY), tooltip, 2);
				}
			} else if (isPlayerSneaking) {
				GoggleLines.add(CELang.translate("goggles.head.no_assist")
					.style(ChatFormatting.DARK_GRAY), tooltip, 1);
			}
		}
		if (state.getValue(CylinderHeadBlock.HAS_SPARK_PLUG)) {
			GoggleLines.add(CELang.translate("goggles.head.spark_plug")
				.style(ChatFormatting.GRAY), tooltip, 1);
			if (state.getValue(CylinderHeadBlock.HAS_COIL)) {
				GoggleLines.add(CELang.translate("goggles.head.coil")
					.style(ChatFormatting.AQUA), tooltip, 1);
				if (isPlayerSneaking) {
					GoggleLines.add(CELang.translate("goggles.head.coil.hint")
						.style(ChatFormatting.DARK_GRAY), tooltip, 2);
				}
			} else if (isPlayerSneaking) {
				GoggleLines.add(CELang.translate("goggles.head.no_coil")
					.style(ChatFormatting.DARK_GRAY), tooltip, 1);
			}
		} else if (isPlayerSneaking) {
			GoggleLines.add(CELang.translate("goggles.head.no_spark_plug")
				.style(ChatFormatting.DARK_GRAY), tooltip, 1);
		}

		// Plug wear shows only in wear mode, above zero and with a plug fitted. The sneaking hint
		// starts above 10%.
		if (Tuning.wearMode && plugWear > 0 && state.getValue(CylinderHeadBlock.HAS_SPARK_PLUG)) {
			GoggleLines.add(CELang.translate("goggles.wear.plug", Math.round(plugWear * 100))
				.style(WearReadout.colour(plugWear)), tooltip, 1);
			if (isPlayerSneaking && plugWear > 0.10) {
				GoggleLines.add(CELang.translate(Wear.repairable(plugWear) ? "goggles.wear.light" : "goggles.wear.heavy_plug")
					.style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}
		}

		if (showsWarped()) {
			GoggleLines.add(CELang.translate("goggles.fault.warped_head").style(ChatFormatting.RED), tooltip, 1);
		}

		// Only one gasket line is shown; a broken head takes precedence over a
		// blown gasket.
		if (showsBroken()) {
			GoggleLines.add(CELang.translate("goggles.wear.head_broken").style(ChatFormatting.RED), tooltip, 1);
		} else if (showsBlown()) {
			GoggleLines.add(CELang.translate("goggles.wear.gasket_blown").style(ChatFormatting.RED), tooltip, 1);
		} else if (!Tuning.wearMode) {
			// Without wear mode, still show which gasket is fitted.
			if (hasGasketItem()) {
				GoggleLines.add(CELang.translate("goggles.gasket_fitted",
					CELang.translate("goggles.wear.gasket." + gasket.name().toLowerCase(Locale.ROOT)).string())
					.style(ChatFormatting.GRAY), tooltip, 1);
			}
		} else if (gasketWear > 0 || gasket != Wear.Gasket.STOCK) {
			// Example: wear 0.237 shows as 24%. The light or heavy hint appears from 5% up.
			int percent = (int) Math.round(gasketWear * 100);
			GoggleLines.add(CELang.translate("goggles.wear.gasket",
				CELang.translate("goggles.wear.gasket." + gasket.name().toLowerCase(Locale.ROOT)).string(), percent)
				.style(WearReadout.colour(gasketWear)), tooltip, 1);
			if (isPlayerSneaking && percent >= 5) {
				GoggleLines.add(CELang.translate(Wear.repairable(gasketWear) ? "goggles.wear.light" : "goggles.wear.heavy")
					.style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}
		}

		// This line appears only while the oil tank is empty.
		if (oilTank().isEmpty()) {
			GoggleLines.add(CELang.translate("goggles.head.oil")
				.style(ChatFormatting.GRAY), tooltip, 1);
		}
		// Lists both tanks through the combined handler.
		containedFluidTooltip(tooltip, isPlayerSneaking, fluidCapability());
		return true;
	}

}
