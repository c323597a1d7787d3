/*
 * Registers the four engine casing variants and, for each variant, an encased shaft, a small
 * cogwheel and a large cogwheel. Each one is a static field built through IxtaNo.REGISTRATE when
 * the class initializes, which calling register() triggers. Each casing gets connected textures
 * and casing connectivity from its own sprite shift in CESpriteShifts. The plain casing's encased
 * parts are written out in full and registered as encased variants of Create's shaft, cogwheel and
 * large cogwheel that drop the bare part. The three other styles get their encased parts from the
 * CEBlockstates.casedShaft and casedCogwheelBlock helpers.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.CESpriteShifts;
import com.ixtano.content.CasingStyle;
import com.ixtano.content.EngineCasedCogwheelBlock;
import com.ixtano.content.EngineCasedShaftBlock;
import com.ixtano.content.EngineCasingBlock;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.encasing.EncasingRegistry;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.data.AssetLookup;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.material.MapColor;

/**
 * The casing variants - plain, riveted, louvred, and window - and the
 * shafts and cogwheels encased in them.
 */
public final class CECasingBlocks {

	// The four casing variants, each with connected textures from its own
	// sprite shift.

	/** Engine Casing: plain. */
	public static final BlockEntry<EngineCasingBlock> ENGINE_CASING = IxtaNo.REGISTRATE.block("engine_casing", EngineCasingBlock::new)
		.initialProperties(SharedProperties::softMetal)
		.properties(p -> p.mapColor(MapColor.METAL))
		.transform(TagGen.pickaxeOnly())
		.blockstate((c, p) -> CEBlockstates.simpleIgnoringPaint(c, p,
			s -> AssetLookup.partialBaseModel(c, p)))
		.onRegister(CreateRegistrate.connectedTextures(
			() -> CESpriteShifts.CASING_BEHAVIOUR.apply(CESpriteShifts.ENGINE_CASING)))
		.onRegister(CreateRegistrate.casingConnectivity(
			(block, cc) -> cc.makeCasing(block, CESpriteShifts.ENGINE_CASING)))
		.item()
		.transform(ModelGen.customItemModel())
		.register();

	/**
	 * Same chain as ENGINE_CASING, but with an explicit display name. Both onRegister hooks name
	 * the riveted sprite shift, so a variant copied from here has to swap the shift in both hooks
	 * or its textures and connectivity will disagree.
	 */
	public static final BlockEntry<EngineCasingBlock> ENGINE_RIVETED_CASING = IxtaNo.REGISTRATE.block("engine_riveted_casing", EngineCasingBlock::new)
		.lang("Riveted Engine Casing")
		.initialProperties(SharedProperties::softMetal)
		.properties(p -> p.mapColor(MapColor.METAL))
		.transform(TagGen.pickaxeOnly())
		.blockstate((c, p) -> CEBlockstates.simpleIgnoringPaint(c, p,
			s -> AssetLookup.partialBaseModel(c, p)))
		.onRegister(CreateRegistrate.connectedTextures(
			() -> CESpriteShifts.CASING_BEHAVIOUR.apply(CESpriteShifts.ENGINE_RIVETED_CASING)))
		.onRegister(CreateRegistrate.casingConnectivity(
			(block, cc) -> cc.makeCasing(block, CESpriteShifts.ENGINE_RIVETED_CASING)))
		.item()
		.transform(ModelGen.customItemModel())
		.register();

	/**
	 * Matches the riveted chain apart from the id, display name and the louvred sprite shift used
	 * in both hooks.
	 */
	public static final BlockEntry<EngineCasingBlock> ENGINE_LOUVRED_CASING = IxtaNo.REGISTRATE.block("engine_louvred_casing", EngineCasingBlock::new)
		.lang("Louvred Engine Casing")
		.initialProperties(SharedProperties::softMetal)
		.properties(p -> p.mapColor(MapColor.METAL))
		.transform(TagGen.pickaxeOnly())
		.blockstate((c, p) -> CEBlockstates.simpleIgnoringPaint(c, p,
			s -> AssetLookup.partialBaseModel(c, p)))
		.onRegister(CreateRegistrate.connectedTextures(
			() -> CESpriteShifts.CASING_BEHAVIOUR.apply(CESpriteShifts.ENGINE_LOUVRED_CASING)))
		.onRegister(CreateRegistrate.casingConnectivity(
			(block, cc) -> cc.makeCasing(block, CESpriteShifts.ENGINE_LOUVRED_CASING)))
		.item()
		.transform(ModelGen.customItemModel())
		.register();

	/**
	 * Of the four casing variants, this is the only one whose properties pass through
	 * CEBlockstates.part before the map colour is set.
	 */
	public static final BlockEntry<EngineCasingBlock> ENGINE_WINDOW_CASING = IxtaNo.REGISTRATE.block("engine_window_casing", EngineCasingBlock::new)
		.lang("Window Engine Casing")
		.initialProperties(SharedProperties::softMetal)
		.properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
		.transform(TagGen.pickaxeOnly())
		.blockstate((c, p) -> CEBlockstates.simpleIgnoringPaint(c, p,
			s -> AssetLookup.partialBaseModel(c, p)))
		.onRegister(CreateRegistrate.connectedTextures(
			() -> CESpriteShifts.CASING_BEHAVIOUR.apply(CESpriteShifts.ENGINE_WINDOW_CASING)))
		.onRegister(CreateRegistrate.casingConnectivity(
			(block, cc) -> cc.makeCasing(block, CESpriteShifts.ENGINE_WINDOW_CASING)))
		.item()
		.transform(ModelGen.customItemModel())
		.register();

	// Shafts and cogwheels in the plain Engine Casing, registered as encased
	// variants of Create's own parts; they drop the bare part.

	/**
	 * Engine Cased Shaft: the casing connects on every face except the two
	 * on the shaft's own axis.
	 */
	public static final BlockEntry<EngineCasedShaftBlock> ENGINE_CASED_SHAFT = IxtaNo.REGISTRATE.block("engine_cased_shaft",
			p -> new EngineCasedShaftBlock(p, ENGINE_CASING::get))
		.initialProperties(SharedProperties::softMetal)
		.properties(p -> p.mapColor(MapColor.METAL).noOcclusion())
		.transform(TagGen.pickaxeOnly())
		.blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p,
			s -> p.models().getExistingFile(p.modLoc("block/engine_cased_shaft/block"))))
		.onRegister(CreateRegistrate.connectedTextures(
			() -> CESpriteShifts.CASING_BEHAVIOUR.apply(CESpriteShifts.ENGINE_CASING)))
		.onRegister(CreateRegistrate.casingConnectivity(
			(block, cc) -> cc.make(block, CESpriteShifts.ENGINE_CASING,
				(s, f) -> f.getAxis() != s.getValue(RotatedPillarKineticBlock.AXIS))))
		.transform(EncasingRegistry.addVariantTo(AllBlocks.SHAFT))
		.loot((p, b) -> p.dropOther(b, AllBlocks.SHAFT.get()))
		.register();

	/** Engine Cased Cogwheel / Large Cogwheel. */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_CASED_COGWHEEL = IxtaNo.REGISTRATE
		.block("engine_cased_cogwheel", p -> new EngineCasedCogwheelBlock(p, false, ENGINE_CASING::get))
		.transform(CEBlockstates.casedCogwheel("engine_cased_cogwheel"))
		.transform(EncasingRegistry.addVariantTo(AllBlocks.COGWHEEL))
		.loot((p, b) -> p.dropOther(b, AllBlocks.COGWHEEL.get()))
		.register();

	/**
	 * Differs from the small cogwheel only in passing true as the large flag and naming
	 * LARGE_COGWHEEL as both the encasing base and the drop. Like the other encased parts, it
	 * receives its casing as the supplier ENGINE_CASING::get rather than the block itself.
	 */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_CASED_LARGE_COGWHEEL = IxtaNo.REGISTRATE
		.block("engine_cased_large_cogwheel", p -> new EngineCasedCogwheelBlock(p, true, ENGINE_CASING::get))
		.transform(CEBlockstates.casedCogwheel("engine_cased_large_cogwheel"))
		.transform(EncasingRegistry.addVariantTo(AllBlocks.LARGE_COGWHEEL))
		.loot((p, b) -> p.dropOther(b, AllBlocks.LARGE_COGWHEEL.get()))
		.register();

	// The shaft and cogwheels in each non-plain casing style.

	public static final BlockEntry<EngineCasedShaftBlock> ENGINE_RIVETED_CASED_SHAFT =
		CEBlockstates.casedShaft("engine_riveted_cased_shaft", CasingStyle.RIVETED, ENGINE_RIVETED_CASING);
	/**
	 * The helpers take the casing entry and the cogwheel's base part as arguments, so these fields
	 * must stay below the casings they name; a forward reference in a static initializer would not
	 * compile. Here false selects the small cogwheel and pairs with AllBlocks.COGWHEEL.
	 */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_RIVETED_CASED_COGWHEEL =
		CEBlockstates.casedCogwheelBlock("engine_riveted_cased_cogwheel", CasingStyle.RIVETED, ENGINE_RIVETED_CASING, false, AllBlocks.COGWHEEL);
	/**
	 * true selects the large cogwheel, so the base part passed with it has to be
	 * AllBlocks.LARGE_COGWHEEL rather than the small one.
	 */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_RIVETED_CASED_LARGE_COGWHEEL =
		CEBlockstates.casedCogwheelBlock("engine_riveted_cased_large_cogwheel", CasingStyle.RIVETED, ENGINE_RIVETED_CASING, true, AllBlocks.LARGE_COGWHEEL);

	/**
	 * Louvred set: same three calls as the riveted set, with the louvred style and casing entry.
	 */
	public static final BlockEntry<EngineCasedShaftBlock> ENGINE_LOUVRED_CASED_SHAFT =
		CEBlockstates.casedShaft("engine_louvred_cased_shaft", CasingStyle.LOUVRED, ENGINE_LOUVRED_CASING);
	/**
	 * Small louvred cogwheel: false paired with COGWHEEL.
	 */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_LOUVRED_CASED_COGWHEEL =
		CEBlockstates.casedCogwheelBlock("engine_louvred_cased_cogwheel", CasingStyle.LOUVRED, ENGINE_LOUVRED_CASING, false, AllBlocks.COGWHEEL);
	/**
	 * Large louvred cogwheel: true paired with LARGE_COGWHEEL.
	 */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_LOUVRED_CASED_LARGE_COGWHEEL =
		CEBlockstates.casedCogwheelBlock("engine_louvred_cased_large_cogwheel", CasingStyle.LOUVRED, ENGINE_LOUVRED_CASING, true, AllBlocks.LARGE_COGWHEEL);

	/**
	 * Window set: uses the window casing entry, whose properties were also run through
	 * CEBlockstates.part.
	 */
	public static final BlockEntry<EngineCasedShaftBlock> ENGINE_WINDOW_CASED_SHAFT =
		CEBlockstates.casedShaft("engine_window_cased_shaft", CasingStyle.WINDOW, ENGINE_WINDOW_CASING);
	/**
	 * Small window cogwheel: false paired with COGWHEEL.
	 */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_WINDOW_CASED_COGWHEEL =
		CEBlockstates.casedCogwheelBlock("engine_window_cased_cogwheel", CasingStyle.WINDOW, ENGINE_WINDOW_CASING, false, AllBlocks.COGWHEEL);
	/**
	 * Large window cogwheel: true paired with LARGE_COGWHEEL, the last entry built when the class
	 * initializes.
	 */
	public static final BlockEntry<EngineCasedCogwheelBlock> ENGINE_WINDOW_CASED_LARGE_COGWHEEL =
		CEBlockstates.casedCogwheelBlock("engine_window_cased_large_cogwheel", CasingStyle.WINDOW, ENGINE_WINDOW_CASING, true, AllBlocks.LARGE_COGWHEEL);

	/**
	 * Only static entries live here, so the class is never instantiated.
	 */
	private CECasingBlocks() {}

	/** Classloads the class; the entries register in the static initializers above. */
	static void register() {}
}
