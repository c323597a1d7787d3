/*
 * Registers the light and the heavy crank throw through the shared Registrate. Both build the same
 * kind of block with the same setup, and differ only in their registry names and the CrankType
 * each CrankThrowBlock is given.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.crankshaft.CrankThrowBlock;
import com.ixtano.engine.sim.CrankType;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.material.MapColor;

/**
 * The light and heavy crank throws.
 */
public final class CECrankBlocks
{
	/**
	 * Static initializers run in textual order, so the tab is set before either field below
	 * registers its block and item, and both are placed on the MAIN tab.
	 */
	static
	{
		IxtaNo.REGISTRATE.setCreativeTab(CECreativeTabs.MAIN);
	}

	/**
	 * engineReadouts is applied before the properties and the cased-shaft transform; the heavy
	 * entry keeps the same order, so a change to one chain belongs in the other too.
	 */
	public static final BlockEntry<CrankThrowBlock> LIGHT_CRANK_THROW =
			IxtaNo.REGISTRATE.block("light_crank_throw",
							p -> new CrankThrowBlock(p, CrankType.LIGHT))
					.transform(CEBlockstates::engineReadouts)
					.initialProperties(SharedProperties::softMetal)
					.properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
					.transform(TagGen.pickaxeOnly())
					.transform(CEBlockstates::casedShaftPart)
					.blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p,
							model -> CEBlockstates.shaftModel(c, p, model)))
					.item()
					.transform(ModelGen.customItemModel())
					.register();

	public static final BlockEntry<CrankThrowBlock> HEAVY_CRANK_THROW =
			IxtaNo.REGISTRATE.block("heavy_crank_throw",
							p -> new CrankThrowBlock(p, CrankType.HEAVY))
					.transform(CEBlockstates::engineReadouts)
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
	 * Empty by design: calling it loads the class, which runs the static fields and so registers
	 * both throws.
	 */
	public static void register()
	{
	}

	/**
	 * Private so the class is never instantiated; it only holds static entries.
	 */
	private CECrankBlocks()
	{
	}
}
