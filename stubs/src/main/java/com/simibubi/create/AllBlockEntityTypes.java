// Stand-in for Create's AllBlockEntityTypes: the block entity types of the Create blocks here.
package com.simibubi.create;

import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;
import com.simibubi.create.content.fluids.pipes.StraightPipeBlockEntity;
import com.simibubi.create.content.fluids.pump.PumpBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;
import com.simibubi.create.content.kinetics.crank.HandCrankBlockEntity;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

public final class AllBlockEntityTypes {
    public static final BlockEntityEntry<SimpleKineticBlockEntity> SIMPLE_KINETIC = Create.REGISTRATE
        .blockEntity("simple_kinetic", SimpleKineticBlockEntity::new)
        .validBlocks(AllBlocks.SHAFT, AllBlocks.COGWHEEL, AllBlocks.LARGE_COGWHEEL)
        .register();

    /**
     * Flywheels get a plain KineticBlockEntity here, while Create gives them their own
     * FlywheelBlockEntity type.
     */
    public static final BlockEntityEntry<KineticBlockEntity> FLYWHEEL = Create.REGISTRATE
        .blockEntity("flywheel", KineticBlockEntity::new)
        .validBlocks(AllBlocks.FLYWHEEL)
        .register();

    public static final BlockEntityEntry<HandCrankBlockEntity> HAND_CRANK = Create.REGISTRATE
        .blockEntity("hand_crank", HandCrankBlockEntity::new)
        .validBlocks(AllBlocks.HAND_CRANK)
        .register();

    public static final BlockEntityEntry<CreativeMotorBlockEntity> MOTOR = Create.REGISTRATE
        .blockEntity("motor", CreativeMotorBlockEntity::new)
        .validBlocks(AllBlocks.CREATIVE_MOTOR)
        .register();

    public static final BlockEntityEntry<EncasedFanBlockEntity> ENCASED_FAN = Create.REGISTRATE
        .blockEntity("encased_fan", EncasedFanBlockEntity::new)
        .validBlocks(AllBlocks.ENCASED_FAN)
        .register();

    public static final BlockEntityEntry<FluidPipeBlockEntity> FLUID_PIPE = Create.REGISTRATE
        .blockEntity("fluid_pipe", FluidPipeBlockEntity::new)
        .validBlocks(AllBlocks.FLUID_PIPE, AllBlocks.ENCASED_FLUID_PIPE)
        .register();

    /**
     * Smart fluid pipes and fluid valves share this StraightPipeBlockEntity type here. Create
     * registers a separate type and block entity class for each of them.
     */
    public static final BlockEntityEntry<StraightPipeBlockEntity> GLASS_FLUID_PIPE = Create.REGISTRATE
        .blockEntity("glass_fluid_pipe", StraightPipeBlockEntity::new)
        .validBlocks(AllBlocks.GLASS_FLUID_PIPE, AllBlocks.SMART_FLUID_PIPE, AllBlocks.FLUID_VALVE)
        .register();

    public static final BlockEntityEntry<PumpBlockEntity> MECHANICAL_PUMP = Create.REGISTRATE
        .blockEntity("mechanical_pump", PumpBlockEntity::new)
        .validBlocks(AllBlocks.MECHANICAL_PUMP)
        .register();

    public static final BlockEntityEntry<FluidTankBlockEntity> FLUID_TANK = Create.REGISTRATE
        .blockEntity("fluid_tank", FluidTankBlockEntity::new)
        .validBlocks(AllBlocks.FLUID_TANK)
        .register();

    public static final BlockEntityEntry<BasinBlockEntity> BASIN = Create.REGISTRATE
        .blockEntity("basin", BasinBlockEntity::new)
        .validBlocks(AllBlocks.BASIN)
        .register();

    private AllBlockEntityTypes() {
    }

    public static void register() {
    }
}
