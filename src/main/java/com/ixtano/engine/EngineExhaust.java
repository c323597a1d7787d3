package com.ixtano.engine;

import com.ixtano.compat.pollution.PollutionCompat;
import com.ixtano.config.CEConfig;
import com.ixtano.content.EngineCasingBlock;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.muffler.SootTrapBlockEntity;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.Emissions;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.Muffling;
import com.ixtano.engine.sim.SootCollector;
import com.ixtano.engine.topology.EngineLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

final class EngineExhaust {

  private final EngineController engine;

  static final int ENCLOSURE_SYNCS = 4;

  EngineExhaust(EngineController engine) {
    this.engine = engine;
  }

  /** The engine's muffling, computed from each exhaust run's heads and how that run is muffled.
      NaN until first computed. */
  float muffling = Float.NaN;

  /** The exhaust runs that have at least one soot trap, cached on first use by [#catchSoot]. */
  @Nullable List<EngineLayout.PortNetwork> trapRuns;

  /** Total heads over all exhaust runs, cached alongside {@link #trapRuns}. */
  int exhaustHeads;

  /** Whether each {@link #trapRuns} run has a trap outside its parallel branches, i.e. in series. */
  private boolean @Nullable [] trapSeries;

  /** Collects the soot every cylinder banked and spreads it over the exhaust runs' traps. The
      part the traps catch is taken back out of the bank; the rest stays for the next emission. */
  void catchSoot(Level level) {
    double soot = 0;
    for (var model : engine.models) {
      if (model != null) soot += model.takeSoot();
    }
    sootSinceEmission += soot;
    // Written as a negated comparison so a NaN total also returns early. Reading the models above
    // still empties their banks, so nothing is counted twice.
    if (!(soot > 0)) {
      return;
    }
    // The run list, head total and series flags are built together once and never rebuilt here.
    // They must stay the same length as each other.
    if (trapRuns == null) {
      trapRuns =
          engine.layout.ports().stream()
              .filter(n -> n.kind() == PortKind.EXHAUST && !n.traps().isEmpty())
              .toList();
      exhaustHeads =
          engine.layout.ports().stream()
              .filter(n -> n.kind() == PortKind.EXHAUST)
              .mapToInt(EngineLayout.PortNetwork::heads)
              .sum();
      trapSeries = new boolean[trapRuns.size()];
      for (int i = 0; i < trapSeries.length; i++) {
        var network = trapRuns.get(i);
        trapSeries[i] =
            network.traps().stream().anyMatch(pos -> !network.parallel().contains(pos));
      }
    }
    List<EngineLayout.PortNetwork> runs = trapRuns;
    if (runs.isEmpty()) {
      return; // no traps: all of it stays in the bank
    }
    int totalHeads = exhaustHeads;
    double caught = 0;
    for (int i = 0; i < runs.size(); i++) {
      var network = runs.get(i);
      boolean series = trapSeries[i];
      double perTrap = SootCollector.share(
          soot,
          network.heads(),
          totalHeads,
          SootCollector.catchShare(series, !series),
          network.traps().size());
      if (perTrap <= 0) {
        continue;
      }
      for (BlockPos pos : network.traps()) {
        // Only loaded trap block entities catch soot. Positions that are unloaded or no longer
        // traps catch nothing.
        if (LoadedBlocks.blockEntity(level, pos) instanceof SootTrapBlockEntity trap) {
          caught += trap.catchSoot(perTrap);
        }
      }
    }
    sootSinceEmission -= soot - SootCollector.escaped(soot, caught);
  }

  /** The game time of the previous emission, or -1 before the first one. */
  long lastEmissionTick = -1;

  /** Soot produced since the previous emission, less what the traps caught. */
  double sootSinceEmission;

  /** Accumulates carbon and sulfur between releases. */
  final Emissions emissions = new Emissions();

  /** Turns the fuel burned and the soot banked since the previous emission into pollution and
      releases it, split evenly, at the exhaust outlets. When the engine is not burning, the
      accumulated emissions are dropped instead. */
  void emitPollution(Level level, EngineState state) {
    // The soot and the timestamp are reset before any early return. This keeps soot from piling up
    // while pollution is inactive, and keeps the next span measured from this call.
    long now = level.getGameTime();
    double soot = sootSinceEmission;
    sootSinceEmission = 0;
    long last = lastEmissionTick;
    lastEmissionTick = now;
    if (!PollutionCompat.active()) {
      return;
    }
    // The first call only sets the timestamp, because there is no span to measure yet.
    if (last < 0 || (state != EngineState.RUNNING && state != EngineState.OVERLOADED)) {
      // Nothing was burning: drop what was accumulated.
      emissions.clear();
      return;
    }
    // 20 game ticks make a second, and the span is capped at 5 s. A 200-tick gap counts as 5 s,
    // not 10.
    double seconds = Math.min(5.0, (now - last) / 20.0);
    // Combustion cycles over the span, one per two shaft revolutions.
    double cycles = Math.abs(engine.sim.rpm()) / 120.0 * seconds;
    double fuelBurned = 0;
    double sulfur = 0;
    int cylinders = 0;
    for (var model : engine.models) {
      if (model == null) {
        continue;
      }
      fuelBurned += Math.max(0, model.lastCycle().fuelBurned) * cycles;
      var fuel = model.fuelSupply.fuel();
      if (fuel != null) {
        sulfur += fuel.sulfur();
        cylinders++;
      }
    }
    emissions.add(
        fuelBurned, soot,
        cylinders == 0 ? 1.0 : sulfur / cylinders,
        CEConfig.POLLUTION_RATE.get(),
        CEConfig.CARBON_RATE.get(),
        CEConfig.SULFUR_RATE.get(),
        CEConfig.POLLUTION_ENGINE_CEILING.get(),
        seconds);
    int units = emissions.takeCarbon();
    int sulfurUnits = emissions.takeSulfur();
    if (units <= 0 && sulfurUnits <= 0) {
      return;
    }
    List<BlockPos> outlets = new ArrayList<>();
    for (var network : engine.layout.ports()) {
      if (network.kind() != PortKind.EXHAUST) continue;
      outlets.addAll(network.outlets());
    }
    if (outlets.isEmpty()) {
      return;
    }
    for (BlockPos outlet : outlets) {
      // Each outlet gets the even share, and the first outlet also takes the remainder. For
      // example, 7 carbon units over 3 outlets gives 3, 2 and 2.
      PollutionCompat.release(
          level,
          outlet,
          units / outlets.size() + (outlet.equals(outlets.get(0)) ? units % outlets.size() : 0),
          sulfurUnits / outlets.size()
              + (outlet.equals(outlets.get(0)) ? sulfurUnits % outlets.size() : 0));
    }
  }

  /** The engine's muffling, computed once from its exhaust runs. */
  float muffling() {
    // NaN marks "not yet computed", so the value is computed on first use and then cached.
    if (Float.isNaN(muffling)) {
      muffling = computeMuffling();
    }
    return muffling;
  }

  float computeMuffling() {
    var exhaust =
        engine.layout.ports().stream().filter(n -> n.kind() == PortKind.EXHAUST).toList();
    int[] ports = new int[exhaust.size()];
    float[] runs = new float[exhaust.size()];
    for (int i = 0; i < exhaust.size(); i++) {
      var network = exhaust.get(i);
      ports[i] = network.heads();
      runs[i] = muffled(network);
    }
    return Muffling.engine(ports, runs);
  }

  /** How muffled one exhaust run is: whether a muffler sits in series, or only in parallel
      branches. */
  static float muffled(EngineLayout.PortNetwork run) {
    // A muffler counts as in series when its position is not among the parallel branches. The
    // parallel flag is set only if mufflers exist and none is in series.
    boolean series = run.mufflers().stream().anyMatch(pos -> !run.parallel().contains(pos));
    return Muffling.run(series, !series && !run.mufflers().isEmpty());
  }

  /** The cached exhaust sound base, built on first use. */
  @Nullable SoundBase soundBase;

  /** Reusable buffer with two slots per cylinder model, at least one. */
  int @Nullable [] outletScratch;

  /** Fraction of the cylinders' loaded side faces covered by engine casing. */
  float enclosure;

  int enclosureCountdown;

  int[] outletScratch() {
    if (outletScratch == null) {
      // This holds at least one slot, so an engine with no models still gets a usable array.
      outletScratch = new int[Math.max(1, 2 * engine.models.size())];
    }
    return outletScratch;
  }

  SoundBase soundBase() {
    if (soundBase == null) {
      soundBase = computeSoundBase();
    }
    return soundBase;
  }

  SoundBase computeSoundBase() {
    var cylinders = engine.layout.cylinders();
    var outlets =
        EngineSound.assignOutlets(
            cylinders.stream()
                .mapToInt(EngineLayout.Cylinder::exhaust)
                .toArray());
    float[] perCylinder = new float[cylinders.size()];
    float[] muffles = new float[cylinders.size()];
    for (int i = 0; i < cylinders.size(); i++) {
      int port = cylinders.get(i).exhaust();
      // A cylinder with no exhaust port gets NaN for both its pipe length and its muffling.
      var network = port < 0 ? null : engine.layout.ports().get(port);
      perCylinder[i] =
          network == null
              ? Float.NaN
              : EngineSound.pipeLength(
                  network.run(), (network.bore().capacity() - 1.0) / 0.15);
      muffles[i] = network == null ? Float.NaN : muffled(network);
    }
    float[] pipes = EngineSound.perOutlet(outlets.outletOf(), perCylinder, outlets.runs().length);
    float[] mufflesOut = EngineSound.perOutlet(outlets.outletOf(), muffles, outlets.runs().length);
    int sparks = 0;
    int compression = 0;
    int featuresOn = 0;
    for (int i = 0; i < cylinders.size(); i++) {
      var cylinder = cylinders.get(i);
      if (cylinder.sparkPlug() || cylinder.rotary()) {
        sparks++;
      } else {
        compression++;
      }
      // Only the low four precision bits are tested.
      if ((cylinder.precision() & 0xF) != 0) {
        featuresOn++;
      }
    }
    // A tie between compression and spark cylinders yields false, and so does an empty layout.
    return new SoundBase(
        outlets.outletOf(),
        pipes,
        mufflesOut,
        compression > sparks,
        cylinders.isEmpty() ? 1f : featuresOn / (float) cylinders.size(),
        // rotary only when every cylinder is rotary
        !cylinders.isEmpty()
            && cylinders.stream().allMatch(EngineLayout.Cylinder::rotary));
  }

  /** The exhaust sound base: each cylinder's outlet, each outlet's pipe length and muffling,
      whether compression ignition outnumbers spark ignition, the fraction of cylinders with
      precision bits set, and whether every cylinder is rotary. */
  record SoundBase(
      int[] outletOf, float[] pipes, float[] muffles, boolean compression, float precision,
      boolean rotary) {}

  /** Recomputes {@link #enclosure} on every fourth call: the fraction of loaded blocks beside
      the cylinders, off their bore axis, that are engine casings. */
  void refreshEnclosure(Level level) {
    // The check uses post-decrement. A countdown of 0 recomputes and resets to 3, so three calls
    // are skipped between recomputes.
    if (enclosureCountdown-- > 0) {
      return;
    }
    enclosureCountdown = 3;
    int sides = 0;
    int clad = 0;
    for (var cylinder : engine.layout.cylinders()) {
      for (Direction side : EngineController.SIDES) {
        // Faces along the bore axis are skipped, so each cylinder has at most four sides.
        if (side.getAxis() == cylinder.bore().getAxis()) {
          continue;
        }
        BlockPos beside = cylinder.pos().relative(side);
        // Unloaded neighbours are left out of both counts rather than counted as bare.
        if (level.isLoaded(beside)) {
          sides++;
          if (level.getBlockState(beside).getBlock() instanceof EngineCasingBlock) {
            clad++;
          }
        }
      }
    }
    enclosure = sides == 0 ? 0f : clad / (float) sides;
  }

  /** The muffling of the given exhaust port's run, or 0 for no port. */
  float muffled(int port) {
    return port < 0 ? 0f : muffled(engine.layout.ports().get(port));
  }

  /** The outlets of the given exhaust port's run, or none for no port. */
  List<BlockPos> openings(int port) {
    return port < 0 ? List.of() : engine.layout.ports().get(port).outlets();
  }
}
