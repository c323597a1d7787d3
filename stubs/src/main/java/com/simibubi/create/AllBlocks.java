// Stand-in for Create's AllBlocks: the Create blocks the mod names, placeable and working.
package com.simibubi.create;

import com.simibubi.create.content.fluids.pipes.EncasedPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.SmartFluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.valve.FluidValveBlock;
import com.simibubi.create.content.fluids.pump.PumpBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.kinetics.crank.HandCrankBlock;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlock;
import com.simibubi.create.content.kinetics.flywheel.FlywheelBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock;
import com.simibubi.create.content.processing.basin.BasinBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.material.MapColor;

public final class AllBlocks {
    /**
     * No block in this stub is given a stress impact or stress capacity, unlike Create, which
     * attaches those values to its kinetic blocks as it registers them.
     */
    public static final BlockEntry<ShaftBlock> SHAFT = Create.REGISTRATE.block("shaft", ShaftBlock::new)
        .initialProperties(SharedProperties::stone)
        .properties(p -> p.mapColor(MapColor.METAL).noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<CogWheelBlock> COGWHEEL = Create.REGISTRATE.block("cogwheel", CogWheelBlock::small)
        .initialProperties(SharedProperties::stone)
        .properties(p -> p.mapColor(MapColor.WOOD).noOcclusion())
        .item().build()
        .register();

    public static final BlockEntry<CogWheelBlock> LARGE_COGWHEEL = Create.REGISTRATE.block("large_cogwheel", CogWheelBlock::large)
        .initialProperties(SharedProperties::stone)
        .properties(p -> p.mapColor(MapColor.WOOD).noOcclusion())
        .item().build()
        .register();

    public static final BlockEntry<FlywheelBlock> FLYWHEEL = Create.REGISTRATE.block("flywheel", FlywheelBlock::new)
        .initialProperties(SharedProperties::softMetal)
        .properties(p -> p.noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<HandCrankBlock> HAND_CRANK = Create.REGISTRATE.block("hand_crank", HandCrankBlock::new)
        .initialProperties(SharedProperties::wooden)
        .properties(p -> p.noOcclusion())
        .item().build()
        .register();

    public static final BlockEntry<CreativeMotorBlock> CREATIVE_MOTOR = Create.REGISTRATE.block("creative_motor", CreativeMotorBlock::new)
        .initialProperties(SharedProperties::stone)
        .properties(p -> p.mapColor(MapColor.COLOR_PURPLE).noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<EncasedFanBlock> ENCASED_FAN = Create.REGISTRATE.block("encased_fan", EncasedFanBlock::new)
        .initialProperties(SharedProperties::stone)
        .properties(p -> p.mapColor(MapColor.PODZOL))
        .item().build()
        .register();

    public static final BlockEntry<FluidPipeBlock> FLUID_PIPE = Create.REGISTRATE.block("fluid_pipe", FluidPipeBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .properties(p -> p.noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<EncasedPipeBlock> ENCASED_FLUID_PIPE = Create.REGISTRATE.block("encased_fluid_pipe", EncasedPipeBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .transform(TagGen.pickaxeOnly())
        .register();

    public static final BlockEntry<GlassFluidPipeBlock> GLASS_FLUID_PIPE = Create.REGISTRATE.block("glass_fluid_pipe", GlassFluidPipeBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .properties(p -> p.noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .register();

    public static final BlockEntry<PumpBlock> MECHANICAL_PUMP = Create.REGISTRATE.block("mechanical_pump", PumpBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .properties(p -> p.mapColor(MapColor.STONE).noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<SmartFluidPipeBlock> SMART_FLUID_PIPE = Create.REGISTRATE.block("smart_fluid_pipe", SmartFluidPipeBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW).noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<FluidValveBlock> FLUID_VALVE = Create.REGISTRATE.block("fluid_valve", FluidValveBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .properties(p -> p.noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<FluidTankBlock> FLUID_TANK = Create.REGISTRATE.block("fluid_tank", FluidTankBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .properties(p -> p.noOcclusion())
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    /**
     * The steam engine, blaze burner and display link get no block entity type in this stub,
     * though Create registers one for each of them.
     */
    public static final BlockEntry<SteamEngineBlock> STEAM_ENGINE = Create.REGISTRATE.block("steam_engine", SteamEngineBlock::new)
        .initialProperties(SharedProperties::copperMetal)
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<BasinBlock> BASIN = Create.REGISTRATE.block("basin", BasinBlock::new)
        .initialProperties(SharedProperties::stone)
        .properties(p -> p.mapColor(MapColor.COLOR_GRAY))
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<BlazeBurnerBlock> BLAZE_BURNER = Create.REGISTRATE.block("blaze_burner", BlazeBurnerBlock::new)
        .initialProperties(SharedProperties::softMetal)
        .properties(p -> p.mapColor(MapColor.COLOR_GRAY).lightLevel(s -> s.getValue(BlazeBurnerBlock.HEAT_LEVEL).isAtLeast(BlazeBurnerBlock.HeatLevel.FADING) ? 15 : 0))
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    public static final BlockEntry<DisplayLinkBlock> DISPLAY_LINK = Create.REGISTRATE.block("display_link", DisplayLinkBlock::new)
        .initialProperties(SharedProperties::softMetal)
        .properties(p -> p.mapColor(MapColor.TERRACOTTA_BROWN))
        .transform(TagGen.pickaxeOnly())
        .item().build()
        .register();

    private AllBlocks() {
    }

    public static void register() {
    }
}
