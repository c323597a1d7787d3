/*
 * Intake-only ManifoldBlock that adds a throttle body to its outline and exposes a
 * ThrottleBlockEntity through IBE. It connects, wrenches and marks the topology exactly as its
 * parent does. Because it is not a PlainManifoldBlock, the parent's useItemOn passes casing items
 * through instead of encasing it.
 */
package com.ixtano.content.airflow;

import com.ixtano.content.PartShapes;
import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The throttle: an intake pipe with a body and a block entity.
 */
public class ThrottleBlock extends ManifoldBlock implements IBE<ThrottleBlockEntity> {

	public ThrottleBlock(BlockBehaviour.Properties properties) {
		// The kind is fixed to INTAKE, so a throttle only links with intake pipes and ports.
		super(properties, PortKind.INTAKE);
	}

	@Override
	public Class<ThrottleBlockEntity> getBlockEntityClass() {
		return ThrottleBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends ThrottleBlockEntity> getBlockEntityType() {
		return CEBlockEntities.THROTTLE.get();
	}

	/**
	 * Supports like a full block regardless of its visible shape.
	 */
	@Override
	protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
		// Other blocks can rest on any face of a throttle, even where its outline leaves gaps.
		return Shapes.block();
	}

	@Override
	protected VoxelShape body() {
		// A non-null body makes ManifoldBlock.getShape merge this box into every mask's shape and
		// cache the result per instance.
		return PartShapes.THROTTLE_BODY;
	}

}
