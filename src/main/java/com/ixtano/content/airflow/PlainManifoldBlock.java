/*
 * Plain pipe in a normal or a wide size. The wide size swaps the outline for kind-dependent
 * PartShapes tables, gets a HiFlowManifoldBlockEntity instead of a ManifoldBlockEntity, and adds a
 * tooltip line. ManifoldBlock.useItemOn lets only this class take casing.
 */
package com.ixtano.content.airflow;

import com.ixtano.content.PartShapes;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CELang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The plain pipe, in a normal and a wide size, each with its own block entity.
 */
public class PlainManifoldBlock extends ManifoldBlock implements EntityBlock {

	// The wide geometry depends on this block's kind, so its shapes are
	// cached per instance rather than in the shared tables.
	private final VoxelShape[] wideShapes = new VoxelShape[64];

	// Whether this is the wide variant.
	private final boolean wide;

	public PlainManifoldBlock(BlockBehaviour.Properties properties, PortKind kind) {
		// The two-argument constructor always builds the normal size.
		this(properties, kind, false);
	}

	public PlainManifoldBlock(BlockBehaviour.Properties properties, PortKind kind, boolean wide) {
		super(properties, kind);
		this.wide = wide;
	}

	public boolean wide() {
		return wide;
	}

	@Override
	protected VoxelShape pipeShape(int mask) {
		// The normal size uses ManifoldBlock's shared static cache.
		if (!wide)
			return super.pipeShape(mask);

		VoxelShape shape = wideShapes[mask];
		if (shape == null) {
			boolean intake = kind() == PortKind.INTAKE;
			// Both arm tables are indexed by face ordinal, the same numbering as the mask bits.
			// For example, EAST is bit 5 and arms[5].
			VoxelShape[] arms = intake ? PartShapes.WIDE_INTAKE_ARM : PartShapes.WIDE_EXHAUST_ARM;
			shape = intake ? PartShapes.WIDE_INTAKE_CORE : PartShapes.WIDE_EXHAUST_CORE;
			for (Direction face : Direction.values())
				if ((mask & (1 << face.ordinal())) != 0)
					shape = Shapes.or(shape, arms[face.ordinal()]);
			// The shape is optimized once, when it is cached.
			wideShapes[mask] = shape = shape.optimize();
		}
		return shape;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
			TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		if (wide)
			tooltip.add(CELang.translate("tooltip." + BuiltInRegistries.BLOCK.getKey(this).getPath())
					.style(ChatFormatting.GRAY).component());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// The wide flag chooses the block entity type, so the two sizes store their data in
		// different block entities.
		return wide
				? new HiFlowManifoldBlockEntity(CEBlockEntities.HI_FLOW_MANIFOLD.get(), pos, state)
				: new ManifoldBlockEntity(CEBlockEntities.MANIFOLD.get(), pos, state);
	}

}
