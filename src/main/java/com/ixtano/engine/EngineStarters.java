package com.ixtano.engine;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.starter.StarterBlockEntity;
import com.ixtano.engine.sim.BatteryChemistry;
import com.ixtano.engine.sim.EngineSimulation;
import com.ixtano.engine.topology.EngineLayout;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The starters of one engine structure: finds them, decides which are fed by the engine's own
 * network, elects the leading crank and reports back to each starter what it did this tick.
 */
final class EngineStarters {
	/**
	 * Index i refers to the same starter in positions, sense, found and pushing.
	 */
	private final List<BlockPos> positions;
	/** Sign of each starter's crank relative to the engine, taken from the adjacent segment. */
	private final int[] sense;

	/**
	 * Entries are null where no starter entity was loaded at the last resolve.
	 */
	@Nullable
	private final StarterBlockEntity[] found;
	/** Which starters push this tick, decided in {@link #choose}. */
	private final boolean[] pushing;

	/** The crank speed to beat and its direction, after {@link #choose}. */
	double floor;
	int floorDirection;

	/**
	 * Sense is fixed here from the layout; a changed layout needs a new instance.
	 */
	EngineStarters(EngineLayout layout) {
		positions = layout.starters();
		sense = new int[positions.size()];
		for (int i = 0; i < sense.length; i++) sense[i] = senseAt(layout, positions.get(i));
		found = new StarterBlockEntity[sense.length];
		pushing = new boolean[sense.length];
	}

	/** Sense of the first segment next to the starter, or 1 if none is. */
	private static int senseAt(EngineLayout layout, BlockPos starter) {
		for (EngineLayout.Segment segment : layout.segments())
			if (segment.pos().distManhattan(starter) == 1) return segment.sense();
		return 1;
	}

	void resolve(Level level) {
		for (int i = 0; i < found.length; i++) {
			found[i] = LoadedBlocks.blockEntity(level, positions.get(i)) instanceof StarterBlockEntity starter ? starter : null;
		}
	}

	/** Marks each starter as unfed when its spin comes from the engine itself or only from idle engines. */
	void judgeFeeds(CrankshaftBlockEntity primary) {
		for (StarterBlockEntity starter : found)
			if (starter != null) starter.setUnfed(isUnfed(starter, primary));
	}

	private static boolean isUnfed(StarterBlockEntity starter, CrankshaftBlockEntity primary) {
		// A starter that is not turning, or has no network, is never marked unfed.
		if (starter.getSpeed() == 0 || !starter.hasNetwork()) return false;
		// Sharing the engine's network means the engine is spinning its own starter.
		if (starter.network.equals(primary.network)) return true;
		// Fed by any other source or by a sustaining engine; unfed only when every source is an idle engine.
		boolean idleEngine = false;
		for (KineticBlockEntity source : starter.getOrCreateNetwork().sources.keySet()) {
			// Sources producing no speed are not counted either way.
			if (source.getGeneratedSpeed() == 0) continue;
			if (source instanceof CrankshaftBlockEntity other) {
				EngineController controller = other.controller();
				if (controller != null && controller.isSustaining()) return false;
				idleEngine = true;
				continue;
			}
			// Any turning source other than a crankshaft feeds the starter.
			return false;
		}
		// False when no source produces speed.
		return idleEngine;
	}

	/** Stress the starters on the engine's own network put on it. */
	double ownStress(CrankshaftBlockEntity primary) {
		double stress = 0;
		for (StarterBlockEntity starter : found)
			if (starter != null && starter.hasNetwork() && starter.network.equals(primary.network))
				stress += starter.drag() * Math.abs(starter.getTheoreticalSpeed());
		return stress;
	}

	void setElectricReady(boolean ready) {
		for (StarterBlockEntity starter : found) if (starter != null) starter.setElectricReady(ready);
	}

	/**
	 * Elects the starter cranking fastest above the given floor as leader, and marks which starters
	 * push: those turning the leader's way at no less than half the fastest crank speed.
	 */
	@Nullable
	BlockPos choose(double floor, int direction) {
		// If no starter beats the given floor, floor and direction stay as passed in and no
		// starter pushes.
		this.floor = floor;
		this.floorDirection = direction;

		BlockPos leader = null;
		double strongest = 0;
		for (int i = 0; i < found.length; i++) {
			StarterBlockEntity starter = found[i];
			if (starter == null || !starter.wantsToCrank()) continue;
			double magnitude = EngineSimulation.rpmToOmega(starter.crankRpm());
			// Strongest counts every starter wanting to crank, so the half-speed threshold also
			// holds for those below the floor.
			if (magnitude > strongest) strongest = magnitude;
			// The strict > keeps the first of two equally fast starters. For example, with a floor
			// of 10, cranks of 12 and 20 make the 20 leader, and the 12 pushes too if it turns the
			// same way.
			if (magnitude > this.floor) {
				this.floor = magnitude;
				// Crank direction times sense gives the direction in the engine's terms.
				this.floorDirection = starter.crankDirection() * sense[i];
				leader = positions.get(i);
			}
		}

		// The leader sets the direction; starters turning the other way or too slowly wait.
		for (int i = 0; i < found.length; i++) {
			StarterBlockEntity starter = found[i];
			pushing[i] = leader != null && starter != null && starter.wantsToCrank()
				&& starter.crankDirection() * sense[i] == this.floorDirection
				&& EngineSimulation.rpmToOmega(starter.crankRpm()) >= strongest * 0.5;
		}
		return leader;
	}

	/** True when a pushing starter warms cold engines. */
	boolean warming() {
		// A starter marked pushing was non-null when choose ran.
		for (int i = 0; i < found.length; i++) if (pushing[i] && found[i].warmsColdEngines()) return true;
		return false;
	}

	boolean awaitingBatteries() {
		for (StarterBlockEntity starter : found)
			if (starter != null && starter.awaitsBatteries()) return true;
		return false;
	}

	double strength() {
		double total = 0;
		for (int i = 0; i < found.length; i++) if (pushing[i]) total += found[i].strength();
		return total;
	}

	/**
	 * Tells every starter whether it pushed this tick and with what share, whether it draws battery
	 * charge, and whether its battery is weak.
	 */
	void report(BlockPos controller, double held, boolean found, boolean electricStart, BatteryIgnition ignition) {
		// The parameter found shadows the field; this.found is the starter array.
		for (int i = 0; i < this.found.length; i++) {
			StarterBlockEntity starter = this.found[i];
			if (starter == null) continue;
			starter.updateCranking(controller, pushing[i] ? held : 0, pushing[i]);
			// Draws charge only when it pushed and the ignition can deliver some share.
			starter.setDrawingCharge(pushing[i] && found && electricStart && ignition.deliverableShare() > 0);
			// Independent of pushing: any starter wanting to crank reports a weak battery.
			starter.setBatteryWeak(found && BatteryChemistry.isLow(ignition.deliverableShare()) && starter.wantsToCrank());
		}
	}
}
