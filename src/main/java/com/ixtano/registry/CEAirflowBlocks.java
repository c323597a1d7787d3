/*
 * Registers the two Hi-flow manifold blocks with their block items, plus two incomplete
 * sequenced-assembly items, all through the shared IxtaNo.REGISTRATE. Every entry is built in a
 * static field initializer, so registration happens when the class is first initialized, which
 * calling register() triggers. The static block ahead of the fields sets the creative tab these
 * entries use.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.airflow.ExhaustManifoldBlock;
import com.ixtano.content.airflow.PlainManifoldBlock;
import com.ixtano.content.airflow.PortKind;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The two Hi-flow manifolds, registered with their Hi-flow flag switched
 * on, and the incomplete items of their sequenced assemblies.
 */
public final class CEAirflowBlocks {

	static {
		// Java runs static initializers in source order, so this block runs before any field below
		// and the tab is already set when each entry is built.
		IxtaNo.REGISTRATE.setCreativeTab(CECreativeTabs.MAIN);
	}

	/**
	 * The third constructor argument, true, is the Hi-flow flag; with PortKind.INTAKE it makes
	 * this an intake-side manifold. Properties start from Create's copper metal, pass through
	 * CEBlockstates.part, and then get a gold map colour.
	 */
	public static final BlockEntry<PlainManifoldBlock> HI_FLOW_INTAKE_MANIFOLD = IxtaNo.REGISTRATE
		.block("hi_flow_intake_manifold", p -> new PlainManifoldBlock(p, PortKind.INTAKE, true))
		.lang("Hi-flow Intake Manifold")
		.transform(CEBlockstates::casedPart)
		.initialProperties(SharedProperties::copperMetal)
		.properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
		.transform(TagGen.pickaxeOnly())
		.blockstate(CEBlockstates::pipeBlockstate)
		.item()
		.transform(ModelGen.customItemModel())
		.register();

	/**
	 * Exhaust counterpart of the intake entry, with the Hi-flow flag passed as true. It differs in
	 * starting from soft metal properties and taking a quartz map colour.
	 */
	public static final BlockEntry<ExhaustManifoldBlock> HI_FLOW_EXHAUST_MANIFOLD = IxtaNo.REGISTRATE
		.block("hi_flow_exhaust_manifold", p -> new ExhaustManifoldBlock(p, true))
		.lang("Hi-flow Exhaust Manifold")
		.transform(CEBlockstates::casedPart)
		.initialProperties(SharedProperties::softMetal)
		.properties(p -> CEBlockstates.part(p).mapColor(MapColor.QUARTZ))
		.transform(TagGen.pickaxeOnly())
		.blockstate(CEBlockstates::pipeBlockstate)
		.item()
		.transform(ModelGen.customItemModel())
		.register();

	/**
	 * The Hi-flow manifolds' middle steps in their sequenced assemblies,
	 * modelled after the standard manifolds' items.
	 */
	public static final ItemEntry<Item> INCOMPLETE_HI_FLOW_INTAKE_MANIFOLD = IxtaNo.REGISTRATE
		.<Item>item("incomplete_hi_flow_intake_manifold", SequencedAssemblyItem::new)
		.model((c, p) -> p.withExistingParent(c.getName(), p.modLoc("block/intake_manifold/item")))
		.register();

	/**
	 * Same pattern as the intake item above, but parented to the exhaust manifold's item model.
	 */
	public static final ItemEntry<Item> INCOMPLETE_HI_FLOW_EXHAUST_MANIFOLD = IxtaNo.REGISTRATE
		.<Item>item("incomplete_hi_flow_exhaust_manifold", SequencedAssemblyItem::new)
		.model((c, p) -> p.withExistingParent(c.getName(), p.modLoc("block/exhaust_manifold/item")))
		.register();

	private CEAirflowBlocks() {}

	/** Classloads the class; block registration itself happens above. */
	public static void register() {}
}
