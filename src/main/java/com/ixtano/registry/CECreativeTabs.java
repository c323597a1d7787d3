package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.compat.pollution.PollutionCompat;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import java.util.Comparator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The single Create: Engines creative tab. The order items appear in is {@link CECreativeOrder}'s.
 */
public final class CECreativeTabs
{
	/**
	 * Uses the same namespace as the other registers, so the tab id is create_engines:main.
	 */
	private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister
			.create(Registries.CREATIVE_MODE_TAB, "create_engines");

	/**
	 * The stream is ordered, so sorted() is stable. Items tied at the end rank keep the order the
	 * shared builder returns them in.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
			() -> CreativeModeTab.builder()
					.title(Component.translatable("itemGroup.create_engines.main"))
					.icon(CEBlocks.CRANK_THROW::asStack)
					.displayItems((parameters, output) -> IxtaNo.REGISTRATE
							.getAll(Registries.ITEM).stream()
							.filter(entry -> isListed(entry.get()))
							.sorted(Comparator.comparingInt(
									entry -> CECreativeOrder.rank(entry.getId().getPath())))
							.forEach(entry -> output.accept(entry.get())))
					.build());

	/**
	 * Whether an item goes on the tab at all.
	 */
	public static boolean isListed(final Item item)
	{
		// The air filter is listed only when the pollution compat is installed.
		if (item == CEBlocks.AIR_FILTER.asItem() && !PollutionCompat.installed())
			return false;

		// Sequenced assembly intermediates stay off the tab.
		return !(item instanceof SequencedAssemblyItem);
	}

	/**
	 * Holds only static entries.
	 */
	private CECreativeTabs()
	{
	}

	/**
	 * Call once, on the mod event bus. Until then, MAIN cannot be resolved.
	 */
	public static void register(final IEventBus modEventBus)
	{
		TABS.register(modEventBus);
	}
}
