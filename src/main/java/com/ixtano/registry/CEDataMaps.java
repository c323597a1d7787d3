/*
 * Defines four NeoForge data map types (fuel chemistry per fluid, part stat multipliers, part
 * effect ids and flywheel inertia per block) and the lookups the engine code uses to read them.
 * Each JSON-facing record decodes through its codec and converts to a simulation type (FuelSpec,
 * PartStats or FlywheelSpec) only at lookup time. Fuel resolution tries the data map first and
 * then falls back to a fixed list of common fluid tags. Two volatile override functions can
 * replace the flywheel and part effect lookups. register must receive the data map registration
 * event for any of these maps to load.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.engine.FlywheelSpec;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.PartStats;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * DataMapType keys for engine chemistry and part stats.
 */
public final class CEDataMaps {

    /** Combustion properties of a fuel fluid. */
    public record FuelProperties(double energyPerMb, double autoignitionTemp,
                                 double airPerMb, double coldSensitivity,
                                 double chargeCooling, double sootFactor,
                                 double preignitionTemp, Optional<Double> sulfur,
                                 double flammability,
                                 double heatFactor) {
        // Omitted heat_factor defaults to 1.0.
        public FuelProperties(double energyPerMb, double autoignitionTemp, double airPerMb,
                              double coldSensitivity, double chargeCooling, double sootFactor,
                              double preignitionTemp, Optional<Double> sulfur, double flammability) {
            // Delegates to the canonical constructor, which is also the one the codec's apply
            // resolves to because it takes all ten fields.
            this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling, sootFactor,
                preignitionTemp, sulfur, flammability, 1.0);
        }

        // Eight fields: flammability and heat_factor both default to 1.0.
        public FuelProperties(double energyPerMb, double autoignitionTemp, double airPerMb,
                              double coldSensitivity, double chargeCooling, double sootFactor,
                              double preignitionTemp, Optional<Double> sulfur) {
            // Chains through the nine-argument constructor, so the heat factor default lives in
            // one place.
            this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling, sootFactor,
                preignitionTemp, sulfur, 1.0);
        }

        /**
         * Only energy_per_mb, autoignition_temperature and air_per_mb are required, so an entry
         * missing any of them fails to decode. The group order must match the canonical
         * constructor's parameter order, because apply passes the fields positionally.
         */
        public static final Codec<FuelProperties> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.fieldOf("energy_per_mb").forGetter(FuelProperties::energyPerMb),
                Codec.DOUBLE.fieldOf("autoignition_temperature").forGetter(FuelProperties::autoignitionTemp),
                Codec.DOUBLE.fieldOf("air_per_mb").forGetter(FuelProperties::airPerMb),
                Codec.DOUBLE.optionalFieldOf("cold_sensitivity", 1.0).forGetter(FuelProperties::coldSensitivity),
                Codec.DOUBLE.optionalFieldOf("charge_cooling", 0.0).forGetter(FuelProperties::chargeCooling),
                Codec.DOUBLE.optionalFieldOf("soot_factor", 1.0).forGetter(FuelProperties::sootFactor),
                // Zero means there is no separate pre-ignition point: the autoignition temperature is used.
                Codec.DOUBLE.optionalFieldOf("preignition_temperature", 0.0).forGetter(FuelProperties::preignitionTemp),
                // Absent falls back to the soot factor.
                Codec.DOUBLE.optionalFieldOf("sulfur").forGetter(FuelProperties::sulfur),
                Codec.DOUBLE.optionalFieldOf("flammability", 1.0).forGetter(FuelProperties::flammability),
                Codec.DOUBLE.optionalFieldOf("heat_factor", 1.0).forGetter(FuelProperties::heatFactor)
            ).apply(i, FuelProperties::new));

        /** Absent sulfur is read as the soot factor. */
        public double effectiveSulfur() {
            // For example, with no sulfur field and soot_factor 1.4, the result is 1.4; an
            // explicit sulfur of 0.2 wins over the soot factor.
            return sulfur.orElse(sootFactor);
        }

        /**
         * Resolves the defaults that the codec leaves as sentinels, so FuelSpec always receives a
         * concrete pre-ignition temperature and sulfur value.
         */
        public FuelSpec toSpec() {
            // Any pre-ignition value of zero or below falls back. For example, preignition 0 with
            // autoignition 3.0 gives 3.0, while preignition 2.5 stays 2.5.
            return new FuelSpec(energyPerMb, autoignitionTemp, airPerMb,
                coldSensitivity, chargeCooling, sootFactor,
                preignitionTemp > 0 ? preignitionTemp : autoignitionTemp,
                effectiveSulfur(), flammability, heatFactor);
        }
    }

    /**
     * Only the fuel map is given a synced codec, so its entries reach clients. The false flag
     * marks that sync as not mandatory for connecting clients.
     */
    public static final DataMapType<Fluid, FuelProperties> FUEL =
        DataMapType.builder(IxtaNo.asResource("fuel"), Registries.FLUID, FuelProperties.CODEC).synced(FuelProperties.CODEC, false).build();

    /** Multipliers applied over the cylinder's or the rotor housing's base stats. */
    public record PartStatsProperties(double compressionRatio, double intakeFlow, double exhaustFlow,
                                      double maxFuelPerShot, double ignitionDelay, double burnDuration,
                                      double frictionStatic, double frictionViscous, double inertia,
                                      double displacement,
                                      double injectorFlow) {
        // Each multiplier is bounded to 0.1..10.
        private static Codec<Double> scale() {
            // Values outside the range make decoding fail instead of being clamped.
            return Codec.doubleRange(0.1, 10.0);
        }

        /**
         * Every field is optional with a default of 1.0, so an empty object decodes to all-neutral
         * multipliers.
         */
        public static final Codec<PartStatsProperties> CODEC = RecordCodecBuilder.create(i -> i.group(
                scale().optionalFieldOf("compression_ratio", 1.0).forGetter(PartStatsProperties::compressionRatio),
                scale().optionalFieldOf("intake_flow", 1.0).forGetter(PartStatsProperties::intakeFlow),
                scale().optionalFieldOf("exhaust_flow", 1.0).forGetter(PartStatsProperties::exhaustFlow),
                scale().optionalFieldOf("max_fuel_per_shot", 1.0).forGetter(PartStatsProperties::maxFuelPerShot),
                scale().optionalFieldOf("ignition_delay", 1.0).forGetter(PartStatsProperties::ignitionDelay),
                scale().optionalFieldOf("burn_duration", 1.0).forGetter(PartStatsProperties::burnDuration),
                scale().optionalFieldOf("friction_static", 1.0).forGetter(PartStatsProperties::frictionStatic),
                scale().optionalFieldOf("friction_viscous", 1.0).forGetter(PartStatsProperties::frictionViscous),
                scale().optionalFieldOf("inertia", 1.0).forGetter(PartStatsProperties::inertia),
                scale().optionalFieldOf("displacement", 1.0).forGetter(PartStatsProperties::displacement),
                scale().optionalFieldOf("injector_flow", 1.0).forGetter(PartStatsProperties::injectorFlow)
            ).apply(i, PartStatsProperties::new));

        /**
         * Passes the multipliers through unchanged, in the same order as PartStats' constructor.
         */
        public PartStats toStats() {
            return new PartStats(compressionRatio, intakeFlow, exhaustFlow, maxFuelPerShot,
                ignitionDelay, burnDuration, frictionStatic, frictionViscous, inertia, displacement, injectorFlow);
        }
    }

    public static final DataMapType<Block, PartStatsProperties> PART_STATS =
        DataMapType.builder(IxtaNo.asResource("part_stats"), Registries.BLOCK, PartStatsProperties.CODEC).build();

    /** Names an effect for a part block by its registry id. */
    public record PartEffectProperties(ResourceLocation effect) {
        /**
         * The effect id is required, so an entry without it fails to decode.
         */
        public static final Codec<PartEffectProperties> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("effect").forGetter(PartEffectProperties::effect)
        ).apply(i, PartEffectProperties::new));
    }

    public static final DataMapType<Block, PartEffectProperties> PART_EFFECT =
        DataMapType.builder(IxtaNo.asResource("part_effect"), Registries.BLOCK, PartEffectProperties.CODEC).build();

    /** Primary and secondary inertia a block contributes as a flywheel. */
    public record FlywheelProperties(double primaryInertia,
                                     double secondaryInertia) {
        private static Codec<Double> mass() {
            // Inertias outside 0..100 fail to decode, which keeps negative inertia out of the
            // flywheel spec.
            return Codec.doubleRange(0, 100.0);
        }

        /**
         * primary_inertia is required and secondary_inertia defaults to 0.0, so a bare primary
         * value gives a single-stage flywheel spec.
         */
        public static final Codec<FlywheelProperties> CODEC = RecordCodecBuilder.create(i -> i.group(
                mass().fieldOf("primary_inertia").forGetter(FlywheelProperties::primaryInertia),
                mass().optionalFieldOf("secondary_inertia", 0.0).forGetter(FlywheelProperties::secondaryInertia)
        ).apply(i, FlywheelProperties::new));

        public FlywheelSpec toSpec() {
            return new FlywheelSpec(primaryInertia, secondaryInertia);
        }
    }

    public static final DataMapType<Block, FlywheelProperties> FLYWHEEL =
        DataMapType.builder(IxtaNo.asResource("flywheel"), Registries.BLOCK, FlywheelProperties.CODEC).build();

    /** When set, these replace the data map lookups. */
    public static volatile @Nullable Function<Block, FlywheelSpec> flywheelOverride = null;
    /**
     * Both overrides are volatile so that a value set from another thread is seen by the next
     * lookup.
     */
    public static volatile @Nullable Function<Block, String> partEffectOverride = null;

    public static FlywheelSpec flywheel(Block block) {
        // The override is copied into a local once, so a concurrent reset to null between the
        // check and the call cannot cause a null dereference.
        var override = flywheelOverride;
        if (override != null) {
            FlywheelSpec spec = override.apply(block);
            // A null from the override is mapped to NONE, so callers never see null here, unlike
            // partEffect.
            return spec == null ? FlywheelSpec.NONE : spec;
        }
        // Blocks without an entry get FlywheelSpec.NONE rather than null.
        var props = block.builtInRegistryHolder().getData(FLYWHEEL);
        return props == null ? FlywheelSpec.NONE : props.toSpec();
    }

    /** The effect id the data map names for this block, or {@code null}. */
    public static @Nullable String partEffect(Block block) {
        var override = partEffectOverride;
        // Whatever the override returns is passed straight through, null included, and the data
        // map is not consulted at all.
        if (override != null) return override.apply(block);
        var props = block.builtInRegistryHolder().getData(PART_EFFECT);
        // ResourceLocation.toString yields the "namespace:path" form of the id.
        return props == null ? null : props.effect().toString();
    }

    /** The stats of a cylinder of the given kind, read from the corresponding block's datamap. */
    public static PartStats partStats(boolean precisionBore) {
        // Stats always come from one of the two registered cylinder blocks, chosen by the flag,
        // not from whichever block the caller is working with.
        Block block = precisionBore ? CEBlocks.PRECISION_CYLINDER.get() : CEBlocks.CYLINDER.get();
        var props = block.builtInRegistryHolder().getData(PART_STATS);
        // A cylinder block with no data map entry yields PartStats.NONE.
        return props == null ? PartStats.NONE : props.toStats();
    }

    /** The rotor housing's own stats. */
    public static PartStats rotaryStats() {
        // Read the same way as partStats, but from the single rotor housing block.
        var props = CEBlocks.ROTOR_HOUSING.get().builtInRegistryHolder().getData(PART_STATS);
        return props == null ? PartStats.NONE : props.toStats();
    }

    private CEDataMaps() {}

    /**
     * Each map that the lookups above read has to be registered here, or its data files are not
     * loaded under that type.
     */
    public static void register(RegisterDataMapTypesEvent event) {
        event.register(FUEL);
        event.register(PART_STATS);
        event.register(PART_EFFECT);
        event.register(FLYWHEEL);
    }

    private static TagKey<Fluid> common(String name) {
        // The "c" namespace is the shared common-tag namespace, so fluids from other mods that
        // carry these tags are recognised as fuels.
        return TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", name));
    }

    public static final TagKey<Fluid> DIESEL = common("diesel");
    public static final TagKey<Fluid> BIODIESEL = common("biodiesel");
    public static final TagKey<Fluid> GASOLINE = common("gasoline");
    public static final TagKey<Fluid> ETHANOL = common("ethanol");
    public static final TagKey<Fluid> KEROSENE = common("kerosene");
    public static final TagKey<Fluid> METHANOL = common("methanol");
    public static final TagKey<Fluid> NAPHTHA = common("naphtha");
    public static final TagKey<Fluid> PLANT_OIL = common("plantoil");

    /** Autoignition temperature at or below which a fuel counts as a pilot fuel. */
    public static final double PILOT_IGNITION_LIMIT = 2.0;

    /** Resolves a fluid to a fuel, data map first, then common tags. */
    public static @Nullable FuelSpec fuel(Fluid fluid) {
        Holder<Fluid> holder = fluid.builtInRegistryHolder();
        // A fuel data map entry takes precedence over any tag the fluid also carries.
        var props = holder.getData(FUEL);
        // holder::is checks the fluid's tags, so fuelForTags sees this fluid's memberships.
        return props == null ? fuelForTags(holder::is) : props.toSpec();
    }

    /**
     * Built-in fuel for the first matching common tag, checked in this order.
     * {@code null} if the fluid carries none of them.
     */
    public static @Nullable FuelSpec fuelForTags(Predicate<TagKey<Fluid>> inTag) {
        // Order decides ties. A fluid tagged both gasoline and diesel resolves to GASOLINE, and
        // biodiesel is checked before diesel so a fluid carrying both gets BIODIESEL.
        if (inTag.test(GASOLINE)) return FuelSpec.GASOLINE;
        if (inTag.test(BIODIESEL)) return FuelSpec.BIODIESEL;
        if (inTag.test(DIESEL)) return FuelSpec.DIESEL;
        if (inTag.test(ETHANOL)) return FuelSpec.ETHANOL;
        if (inTag.test(KEROSENE)) return FuelSpec.KEROSENE;
        if (inTag.test(METHANOL)) return FuelSpec.METHANOL;
        if (inTag.test(NAPHTHA)) return FuelSpec.NAPHTHA;
        if (inTag.test(PLANT_OIL)) return FuelSpec.PLANT_OIL;
        return null;
    }

    public static boolean isFuel(FluidStack stack) {
        // The empty check comes first, so an empty stack never reaches the fuel lookup.
        return !stack.isEmpty() && fuel(stack.getFluid()) != null;
    }

    /** Whether the stack holds a fuel whose autoignition temperature is within {@link #PILOT_IGNITION_LIMIT}. */
    public static boolean isPilotFuel(FluidStack stack) {
        if (stack.isEmpty()) return false;
        FuelSpec spec = fuel(stack.getFluid());
        // A non-fuel yields false rather than failing on a null spec.
        return spec != null && spec.autoignitionTemp() <= PILOT_IGNITION_LIMIT;
    }
}
