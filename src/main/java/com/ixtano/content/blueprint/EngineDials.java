/*
 * Builds, on first use, a map from block registry ids to the dials each block carries, and answers
 * every lookup from it. Each dial pairs a name and an inclusive range with a function that pulls
 * the matching scroll behaviour out of a block entity. The map is cached in a volatile field.
 * Building and clearing are both synchronized, so invalidate followed by any lookup rebuilds it.
 * Bounds taken from other classes are copied in at build time, except ceilings given as suppliers,
 * which are read on every call to max.
 */
package com.ixtano.content.blueprint;

import com.ixtano.content.airflow.MafSensorBlockEntity;
import com.ixtano.content.airflow.ThrottleBlockEntity;
import com.ixtano.content.alternator.AlternatorBlockEntity;
import com.ixtano.content.blackbox.BlackBoxBlockEntity;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.differential.DifferentialBlockEntity;
import com.ixtano.content.flywheel.CastFlywheelBlockEntity;
import com.ixtano.content.governor.GovernorBlockEntity;
import com.ixtano.content.governor.VariableGovernorBlockEntity;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.content.supercharger.SuperchargerBlockEntity;
import com.ixtano.content.transmission.AutoGearbox;
import com.ixtano.content.transmission.TransmissionBlockEntity;
import com.ixtano.content.turbo.TurbochargerBlockEntity;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEControlBlocks;
import com.ixtano.registry.CECrankBlocks;
import com.ixtano.registry.CEDrivelineBlocks;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.tterrag.registrate.util.entry.BlockEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntSupplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Which blocks take blueprint dials, and the dials themselves: each a named
 * scroll value with a range, read from its block entity.
 */
public final class EngineDials {
    private EngineDials() {}

    /**
     * One dial: its name, its range, and the scroll behaviour it sets on a
     * block entity. The ceiling is read each time it is asked for.
     */
    public record Dial(String name, int min, IntSupplier highest, Function<BlockEntity, ScrollValueBehaviour> behaviour) {
        /** A dial with a fixed ceiling. */
        public Dial(String name, int min, int max, Function<BlockEntity, ScrollValueBehaviour> behaviour) {
            // The fixed ceiling is captured in a supplier, so max returns the same number every
            // time.
            this(name, min, () -> max, behaviour);
        }

        public int max() {
            // For the governor dials this calls maxTarget now, so a changed ceiling shows up
            // without rebuilding the table.
            return highest.getAsInt();
        }

        @Nullable
        public ScrollValueBehaviour on(BlockEntity entity) {
            // The function casts to the block entity class its block uses, so callers must pass
            // the entity of a block this dial was registered for; any other class throws
            // ClassCastException.
            return behaviour.apply(entity);
        }
    }

    /**
     * Null means not built yet; table() fills it on the next lookup.
     */
    private static volatile Map<String, List<Dial>> table;

    /** Clears the table so it is rebuilt on next use. */
    public static synchronized void invalidate() {
        // Synchronized with table(), so a clear cannot land in the middle of a build.
        table = null;
    }

    /** Dials declared for {@code blockId}, or none. */
    public static List<Dial> of(String blockId) {
        // Keys are full ids as getId().toString() gives them, namespace included; an unknown id
        // gets an immutable empty list.
        return table().getOrDefault(blockId, List.of());
    }

    /** The dial called {@code name} on {@code blockId}, or null. */
    @Nullable
    public static Dial find(String blockId, String name) {
        // Names are unique within each block's list here, so the first match is the only one.
        for (Dial dial : of(blockId)) if (dial.name().equals(name)) return dial;
        return null;
    }

    /** Every block that carries dials. */
    public static Iterable<String> blocks() {
        return table().keySet();
    }

    private static synchronized Map<String, List<Dial>> table() {
        if (table != null) return table;
        // Filled locally and stored only at the end, so the field never holds a half-built map.
        Map<String, List<Dial>> t = new HashMap<>();

        // One instance shared by four blocks; the range is 0 to 23 inclusive, 24 positions.
        Dial throwAngle = new Dial("throw_angle", 0, /* max */ 23, e -> ((CrankshaftBlockEntity) e).throwAngle);
        add(t, CEBlocks.CRANK_THROW, throwAngle);
        add(t, CECrankBlocks.LIGHT_CRANK_THROW, throwAngle);
        add(t, CECrankBlocks.HEAVY_CRANK_THROW, throwAngle);
        // The rotor housing carries two dials: the shared throw angle and its own fuel metering.
        add(t, CEBlocks.ROTOR_HOUSING, throwAngle, metering(e -> ((RotorHousingBlockEntity) e).metering));

        add(t, CEBlocks.CAM_LOBE, new Dial("lobe_angle", 0, /* max */ 47, e -> ((CamshaftBlockEntity) e).lobeAngle));

        // both heads share one dial
        Dial headMetering = metering(e -> ((CylinderHeadBlockEntity) e).metering);
        add(t, CEBlocks.CYLINDER_HEAD, headMetering);
        add(t, CEBlocks.PRECISION_CYLINDER_HEAD, headMetering);

        // The throttle bounds are read once here and stay fixed until invalidate.
        add(t, CEBlocks.THROTTLE,
                new Dial("idle", ThrottleBlockEntity.minIdle(), ThrottleBlockEntity.maxIdle(), e -> ((ThrottleBlockEntity) e).idle),
                new Dial("wide", ThrottleBlockEntity.minWide(), ThrottleBlockEntity.maxWide(), e -> ((ThrottleBlockEntity) e).wide));

        add(t, CEBlocks.MAF_SENSOR, new Dial("target", /* min */ 16, /* max */ 25, e -> ((MafSensorBlockEntity) e).target));

        // The floor is fixed at 20; the ceiling comes from the supplier on each max() call.
        add(t, CEBlocks.GOVERNOR, new Dial("target", 20, GovernorBlockEntity::maxTarget, e -> ((GovernorBlockEntity) e).target));
        add(t, CEControlBlocks.VARIABLE_GOVERNOR,
                new Dial("target", 20, GovernorBlockEntity::maxTarget, e -> ((GovernorBlockEntity) e).target),
                new Dial("idle_target", 20, GovernorBlockEntity::maxTarget, e -> ((VariableGovernorBlockEntity) e).low));

        Dial turboLimit = new Dial("limit", 1, TurbochargerBlockEntity.MAX_LIMIT, e -> ((TurbochargerBlockEntity) e).limit);
        Dial antiLag = new Dial("anti_lag", 0, /* max */ 3, e -> ((TurbochargerBlockEntity) e).antiLag);
        add(t, CEBlocks.TURBOCHARGER, turboLimit, antiLag);
        add(t, CEBlocks.VARIABLE_TURBOCHARGER, turboLimit, antiLag);
        Dial blowerLimit = new Dial("limit", 1, SuperchargerBlockEntity.MAX_LIMIT, e -> ((SuperchargerBlockEntity) e).limit);
        add(t, CEBlocks.SUPERCHARGER, blowerLimit);
        add(t, CEBlocks.VARIABLE_SUPERCHARGER, blowerLimit);

        // With three profiles, for example, the range is 0 to 2, one position per profile.
        add(t, CEBlocks.TRANSMISSION,
                new Dial("gear", 0, /* max */ 15, e -> ((TransmissionBlockEntity) e).panel),
                new Dial("shift_profile", 0, AutoGearbox.Profile.values().length - 1, e -> ((TransmissionBlockEntity) e).shiftProfile));

        add(t, CEDrivelineBlocks.DIFFERENTIAL, new Dial("lock", 0, /* max */ 100, e -> ((DifferentialBlockEntity) e).lockDial));

        // The exchange dial's range runs from 0 to the last index of EXCHANGE_RATES, so each
        // position picks one rate.
        add(t, CEBlocks.SUMP,
                new Dial("oil_exchange", 0, SumpBlockEntity.EXCHANGE_RATES.length - 1, e -> ((SumpBlockEntity) e).exchange),
                new Dial("signal_tank", 0, 3, e -> ((SumpBlockEntity) e).signalTank));

        add(t, CEBlocks.ALTERNATOR, new Dial("charge_rate", 0, /* max */ 3, e -> ((AlternatorBlockEntity) e).chargeRateDial));

        add(t, CEBlocks.DUAL_MASS_FLYWHEEL, new Dial("spring_pack", 0, /* max */ 8, e -> ((CastFlywheelBlockEntity) e).springPack));

        add(t, CEBlocks.BLACK_BOX, new Dial("replay", 0, /* max */ 120, e -> ((BlackBoxBlockEntity) e).replay));

        table = t;
        return t;
    }

    /** The fuel metering dial, from 1 to 20. */
    private static Dial metering(Function<BlockEntity, ScrollValueBehaviour> behaviour) {
        return new Dial("fuel_metering", /* min */ 1, /* max */ 20, behaviour);
    }

    private static void add(Map<String, List<Dial>> t, BlockEntry<? extends Block> block, Dial... dials) {
        // Copies the varargs into its own list, so blocks that share Dial objects still get
        // separate lists; a repeated id replaces the earlier entry.
        t.put(block.getId().toString(), new ArrayList<>(List.of(dials)));
    }
}
