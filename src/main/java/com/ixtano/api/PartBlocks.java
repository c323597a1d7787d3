package com.ixtano.api;

import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.flywheel.DataFlywheelBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CEDataMaps;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;

/**
 * Factories for engine part blocks made by other mods.
 */
public final class PartBlocks {

	private PartBlocks() {
	}

	/**
	 * A new cylinder block.
	 *
	 * @param properties the block's properties
	 * @return the block
	 */
	public static Block cylinder(BlockBehaviour.Properties properties) {
		return new CylinderBlock(properties);
	}

	/**
	 * A new cylinder head block.
	 *
	 * @param properties the block's properties
	 * @return the block
	 */
	public static Block cylinderHead(BlockBehaviour.Properties properties) {
		return new CylinderHeadBlock(properties);
	}

	/**
	 * A new flywheel block.
	 *
	 * @param properties the block's properties
	 * @return the block
	 */
	public static Block flywheel(BlockBehaviour.Properties properties) {
		return new DataFlywheelBlock(properties);
	}

	/**
	 * Adds a block made by one of the factories above to its block entity type.
	 *
	 * @param modBus the mod event bus
	 * @param block the block
	 */
	public static void register(IEventBus modBus, Supplier<? extends Block> block) {
		// The supplier is only read when the event fires, so it can be a registry holder that is
		// not yet filled when register is called.
		modBus.addListener((BlockEntityTypeAddBlocksEvent event) -> {
			Block part = block.get();
			// A block of any other class throws when the event fires, not when register is called.
			if (part instanceof CylinderBlock) event.modify(CEBlockEntities.CYLINDER.get(), part);
			else if (part instanceof CylinderHeadBlock) event.modify(CEBlockEntities.CYLINDER_HEAD.get(), part);
			else if (part instanceof DataFlywheelBlock) event.modify(CEBlockEntities.DATA_FLYWHEEL.get(), part);
			else throw new IllegalArgumentException(part + " was not made by PartBlocks.cylinder, PartBlocks.cylinderHead or PartBlocks.flywheel");
		});
	}

	/**
	 * The part effect set for a block in the data map.
	 *
	 * @param block the block
	 * @return the effect's id, or empty when there is none
	 */
	public static Optional<ResourceLocation> partEffect(Block block) {
		// Null from the data map means the block has no effect.
		String effect = CEDataMaps.partEffect(block);
		// An id in the data map that is not a valid resource location makes parse throw.
		return effect == null ? Optional.empty() : Optional.of(ResourceLocation.parse(effect));
	}
}
