package com.ixtano.registry;

import com.ixtano.content.blueprint.RecordedBlueprint;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The data components this mod attaches to item stacks: the fluid in a can,
 * a recorded blueprint, and the wear and failure of a part.
 */
public final class CEComponents
{
	/**
	 * Every type below sits under the create_engines namespace, the same prefix the lang keys use.
	 * The holders resolve only after register has handed this to the mod event bus.
	 */
	private static final DeferredRegister<DataComponentType<?>> TYPES =
			DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "create_engines");

	/**
	 * The fluid held by a can.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> CAN_FLUID =
			TYPES.register("can_fluid", () -> DataComponentType.<SimpleFluidContent>builder()
					.persistent(SimpleFluidContent.CODEC)
					.networkSynchronized(SimpleFluidContent.STREAM_CODEC)
					.cacheEncoding()
					.build());

	/**
	 * The blueprint recorded on an item.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<RecordedBlueprint>> BLUEPRINT =
			TYPES.register("blueprint", () -> DataComponentType.<RecordedBlueprint>builder()
					.persistent(RecordedBlueprint.CODEC)
					.networkSynchronized(RecordedBlueprint.STREAM_CODEC)
					.build());

	/**
	 * How worn a part is, as a ratio from 0.0 to 1.0.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> WEAR =
			TYPES.register("wear", () -> DataComponentType.<Double>builder()
					.persistent(Codec.doubleRange(0, 1))
					.networkSynchronized(ByteBufCodecs.DOUBLE)
					.build());

	/**
	 * Whether this part has failed.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> FAILED =
			TYPES.register("failed", () -> DataComponentType.<Boolean>builder()
					.persistent(Codec.BOOL)
					.networkSynchronized(ByteBufCodecs.BOOL)
					.build());

	/**
	 * Holds only static entries and is never instantiated.
	 */
	private CEComponents() { }

	/**
	 * Call once, on the mod event bus, while the mod is constructed. DeferredRegister throws if it
	 * is attached to a second bus.
	 */
	public static void register(final IEventBus modEventBus)
	{
		TYPES.register(modEventBus);
	}
}
