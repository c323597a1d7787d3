package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.camshaft.CompressionBrakeBlock;
import com.ixtano.content.exhaust.ExhaustBrakeBlock;
import com.ixtano.content.governor.VariableGovernorBlock;
import com.simibubi.create.foundation.data.AssetLookup;
import com.simibubi.create.foundation.data.BlockStateGen;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.MapColor;

/**
 * The engine control blocks: the
 * {@link com.ixtano.content.governor.VariableGovernorBlock}, the compression brake
 * and the exhaust brake, with the items they are made from.
 */
public final class CEControlBlocks
{
	/**
	 * This runs before the field initializers below, so every entry in this class lands on the
	 * MAIN tab.
	 */
	static
	{
		// The builder is shared, so this tab also stays set for whatever registers after this
		// class.
		IxtaNo.REGISTRATE.setCreativeTab(CECreativeTabs.MAIN);
	}

	/**
	 * A hand throttle: no redstone signal holds the low idle, full signal
	 * holds the high idle, and the signals between ask for the speeds between.
	 */
	public static final BlockEntry<VariableGovernorBlock> VARIABLE_GOVERNOR =
			IxtaNo.REGISTRATE.block("variable_governor", VariableGovernorBlock::new)
					.initialProperties(SharedProperties::softMetal)
					.properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
					.transform(TagGen.pickaxeOnly())
					.blockstate((c, p) -> BlockStateGen.simpleBlock(c, p, model -> AssetLookup
							.partialBaseModel(c, p)))
					.item()
					.transform(ModelGen.customItemModel())
					.register();

	/**
	 * A plain item with a flat model, drawn from the item/brake_rocker texture in this mod's
	 * namespace.
	 */
	public static final ItemEntry<Item> BRAKE_ROCKER = IxtaNo.REGISTRATE
			.item("brake_rocker", Item::new)
			.model((c, p) -> p.generated(c, p.modLoc("item/brake_rocker")))
			.register();

	/**
	 * A camshaft with a brake on it: redstone here brakes the engine while
	 * the camshaft's fuel is cut.
	 */
	public static final BlockEntry<CompressionBrakeBlock> COMPRESSION_BRAKE =
			IxtaNo.REGISTRATE.block("compression_brake", CompressionBrakeBlock::new)
					.initialProperties(SharedProperties::softMetal)
					.properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
					.transform(TagGen.pickaxeOnly())
					.transform(CEBlockstates::casedShaftPart)
					.blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p,
							model -> CEBlockstates.shaftModel(c, p, model)))
					.item()
					.transform(ModelGen.customItemModel())
					.register();

	/**
	 * Same pattern as the brake rocker: a flat model from item/butterfly_valve.
	 */
	public static final ItemEntry<Item> BUTTERFLY_VALVE = IxtaNo.REGISTRATE
			.item("butterfly_valve", Item::new)
			.model((c, p) -> p.generated(c, p.modLoc("item/butterfly_valve")))
			.register();

	/**
	 * A pipe block: redstone cuts the fuel of the rotors on this exhaust
	 * and shuts its valve.
	 */
	public static final BlockEntry<ExhaustBrakeBlock> EXHAUST_BRAKE =
			IxtaNo.REGISTRATE.block("exhaust_brake", ExhaustBrakeBlock::new)
					.initialProperties(SharedProperties::softMetal)
					.properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_GRAY))
					.transform(TagGen.pickaxeOnly())
					.blockstate(CEBlockstates::pipeBlockstate)
					.item()
					.transform(ModelGen.customItemModel())
					.register();

	/**
	 * Empty on purpose. Calling it loads the class, and loading runs the static block and field
	 * initializers that register everything here.
	 */
	public static void register()
	{
	}

	/**
	 * Holds only static entries.
	 */
	private CEControlBlocks()
	{
	}
}
