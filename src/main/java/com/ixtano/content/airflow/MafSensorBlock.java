/*
 * Intake-line sensor block that gives SensorBlock the intake port kind, ties it to the MAF sensor
 * block entity class and its registered type, and supplies the body shape. Port handling and the
 * block entity's behaviour come from SensorBlock and MafSensorBlockEntity.
 */
package com.ixtano.content.airflow;

import com.ixtano.content.PartShapes;
import com.ixtano.registry.CEBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Mass-air-flow sensor, placed in the intake line.
 */
public class MafSensorBlock extends SensorBlock<MafSensorBlockEntity> {

    public MafSensorBlock(BlockBehaviour.Properties properties) {
        super(properties, PortKind.INTAKE);
    }

    @Override
    public Class<MafSensorBlockEntity> getBlockEntityClass() {
        return MafSensorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MafSensorBlockEntity> getBlockEntityType() {
        return CEBlockEntities.MAF_SENSOR.get();
    }

    @Override
    protected VoxelShape body() {
        return PartShapes.MAF_BODY;
    }
}
