package com.ixtano.engine;

import com.ixtano.content.battery.BatteryBank;
import com.ixtano.content.battery.BatteryBlockEntity;
import com.ixtano.engine.sim.BatteryChemistry;
import com.ixtano.engine.sim.ChargePriority;
import com.ixtano.engine.sim.IgnitionCoil;
import com.ixtano.engine.sim.IgnitionSource;
import com.ixtano.engine.sim.InjectorAssist;
import com.ixtano.engine.sim.Tuning;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/// An ignition source powered by a bank of batteries, which also powers an injector assist and an
/// ignition coil out of the bank's spare charge.
public final class BatteryIgnition implements IgnitionSource {
    private final Level level;
    private final List<BlockPos> batteries;

    /// The loaded batteries, looked up at most once per game tick.
    private final List<BatteryBlockEntity> found = new ArrayList<>();
    /**
     * Long.MIN_VALUE never equals a game time, so the first call always looks the batteries up.
     */
    private long foundAt = Long.MIN_VALUE;

    private volatile double engineCold;

    public BatteryIgnition(Level level, List<BlockPos> batteries) {
        this.level = level;
        this.batteries = batteries;
    }

    public void setEngineCold(double cold) {
        this.engineCold = cold;
    }

    private List<BatteryBlockEntity> supply() {
        long now = level.getGameTime();
        // All calls within one game tick share one lookup and the same list.
        if (now != foundAt) {
            foundAt = now;
            found.clear();
            for (BlockPos pos : batteries)
                if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof BatteryBlockEntity battery) found.add(battery);
        }
        return found;
    }

    private float sparkCost() {
        return (float) BatteryChemistry.sparkCost(engineCold, Tuning.batteryCold);
    }

    @Override
    public boolean installed() {
        return true;
    }

    @Override
    public boolean powered() {
        // The 1e-4 margin lets a bank holding just the cost count as powered despite float
        // rounding.
        return BatteryBank.deliverable(supply()) >= sparkCost() - 1e-4f;
    }

    @Override
    public boolean spark() {
        return BatteryBank.drawAll(supply(), sparkCost());
    }

    /// Whether the bank can deliver the cost at optional priority.
    private boolean spares(double cost) {
        // Only charge available at optional priority counts, so the assist and coil never claim
        // charge the ignition needs.
        return BatteryBank.deliverable(supply(), ChargePriority.Use.OPTIONAL) >= cost - 1e-4f;
    }

    private boolean drawSpare(double cost) {
        // The check comes first, so a cost the bank cannot fully cover returns false and draws
        // nothing.
        if (!spares(cost)) return false;
        BatteryBank.drawUpTo(supply(), (float) cost, ChargePriority.Use.OPTIONAL);
        return true;
    }

    /**
     * Each assist firing costs 0.5 of spare charge.
     */
    private final InjectorAssist assist = new InjectorAssist() {
        @Override public boolean installed() {
            return true;
        }

        @Override public boolean powered() {
            return spares(0.5);
        }

        @Override public boolean fire() {
            return drawSpare(0.5);
        }
    };

    public InjectorAssist assist() {
        return assist;
    }

    /**
     * Each coil firing costs 0.5 of spare charge, like the assist.
     */
    private final IgnitionCoil coil = new IgnitionCoil() {
        @Override public boolean installed() {
            return true;
        }

        @Override public boolean powered() {
            return spares(0.5);
        }

        @Override public boolean fire() {
            return drawSpare(0.5);
        }
    };

    public IgnitionCoil coil() {
        return coil;
    }

    /// Whether any battery is loaded.
    public boolean hasBatteries() {
        return !supply().isEmpty();
    }

    /// The share of the bank's capacity that it can deliver now; 0 for a bank without capacity.
    public double deliverableShare() {
        List<BatteryBlockEntity> supply = supply();
        float capacity = BatteryBank.capacity(supply);
        // The guard avoids dividing by zero, for example when no battery is loaded.
        return capacity <= 0 ? 0 : BatteryBank.deliverable(supply) / capacity;
    }

    /// Draws the cranking charge, which depends on how cold the engine is and on the deliverable share.
    public void drawCranking() {
        // Cranking draws up to the cost and has no powered check before it.
        BatteryBank.drawUpTo(supply(), (float) BatteryChemistry.crankDraw(engineCold, deliverableShare()));
    }
}
