/*
 * Registers the mod's engine, airflow, electrical, refinery and drivetrain blocks through the
 * shared IxtaNo.REGISTRATE builder. Each one is a public static final BlockEntry whose builder
 * chain sets the block factory, any loot and display-source hooks, the material properties and map
 * colour, a pickaxe-only tag, a blockstate generator, and a block item with a custom item model.
 * All the work happens during class initialisation, which runs the static blocks and field
 * initialisers in the order they appear. The first static block sets the creative tab before any
 * entry is built, and a later static block inserts the casing blocks through
 * CECasingBlocks.register() between the soot trap and the transmission. Most entries get their
 * properties, loot tables and blockstates from CEBlockstates helpers, so a change to one helper
 * affects every block that calls it. Callers start the whole chain by invoking the empty
 * register() method.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.Encasing;
import com.ixtano.content.EngineGlow;
import com.ixtano.content.airfilter.AirFilterBlock;
import com.ixtano.content.airflow.ExhaustManifoldBlock;
import com.ixtano.content.airflow.HeatExchangerBlock;
import com.ixtano.content.airflow.MafSensorBlock;
import com.ixtano.content.airflow.PlainManifoldBlock;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.content.airflow.ThrottleBlock;
import com.ixtano.content.alternator.AlternatorBlock;
import com.ixtano.content.battery.BatteryBlock;
import com.ixtano.content.blackbox.BlackBoxBlock;
import com.ixtano.content.blueprint.FramedBlueprintBlock;
import com.ixtano.content.camshaft.CamLobeBlock;
import com.ixtano.content.camshaft.CamshaftBlock;
import com.ixtano.content.crankshaft.CrankThrowBlock;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderItem;
import com.ixtano.content.dyno.DynoBlock;
import com.ixtano.content.flywheel.CastFlywheelBlock;
import com.ixtano.content.flywheel.DualMassFlywheelBlock;
import com.ixtano.content.governor.GovernorBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.intercooler.IntercoolerBlock;
import com.ixtano.content.muffler.MufflerBlock;
import com.ixtano.content.muffler.SootTrapBlock;
import com.ixtano.content.plate.MakerPlateBlock;
import com.ixtano.content.radiator.RadiatorBlock;
import com.ixtano.content.raincap.RainCapBlock;
import com.ixtano.content.refinery.ColumnPortBlock;
import com.ixtano.content.refinery.ColumnSectionBlock;
import com.ixtano.content.refinery.FlareStackBlock;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.starter.StarterBlock;
import com.ixtano.content.sump.SumpBlock;
import com.ixtano.content.supercharger.SuperchargerBlock;
import com.ixtano.content.supercharger.VariableSuperchargerBlock;
import com.ixtano.content.transmission.TransmissionBlock;
import com.ixtano.content.turbo.TurbochargerBlock;
import com.ixtano.content.turbo.VariableTurbochargerBlock;
import com.ixtano.engine.sim.BatteryTier;
import com.ixtano.engine.sim.ColumnShape;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.foundation.data.AssetLookup;
import com.simibubi.create.foundation.data.BlockStateGen;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.MultiPartBlockStateBuilder;

/**
 * Holder for block entries only. It has no instance state, and every entry is built by a static
 * initialiser when the class first loads.
 */
public final class CEBlocks {
    /**
     * The private constructor means the class is never instantiated. Every member is reached
     * statically.
     */
    private CEBlocks() {
    }

    static {
    // This static block sits above every field, so it runs before the first block(...) call. Each
    // entry built after it is assigned to CECreativeTabs.MAIN. If a field were moved above this
    // block, that field would be built before the tab is set.
    IxtaNo.REGISTRATE.setCreativeTab(CECreativeTabs.MAIN);
    }

    /**
     * The engineReadouts transform comes first, then casedShaftPart adds casing support. The
     * blockstate uses the axis generator with shaftModel picking the model for each state.
     * properties(...) adjusts the defaults copied from softMetal through CEBlockstates.part and
     * then sets the map colour.
     */
    public static final BlockEntry<CrankshaftBlock> CRANKSHAFT =
            IxtaNo.REGISTRATE.block("crankshaft", CrankshaftBlock::new)
                    .transform(CEBlockstates::engineReadouts)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .transform(CEBlockstates::casedShaftPart)
                    .blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p, s -> CEBlockstates.shaftModel(c, p, s)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Built with the same chain as CRANKSHAFT, including the readouts, casing support and
     * shaftModel blockstate. The two entries differ only in their id and block class, so a change
     * to one chain usually needs the same change in the other.
     */
    public static final BlockEntry<CrankThrowBlock> CRANK_THROW =
            IxtaNo.REGISTRATE.block("crank_throw", CrankThrowBlock::new)
                    .transform(CEBlockstates::engineReadouts)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .transform(CEBlockstates::casedShaftPart)
                    .blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p, s -> CEBlockstates.shaftModel(c, p, s)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Keeps wear in its loot through keepsWear and takes its light level from EngineGlow::light.
     * It chooses one of several partial models from three boolean state properties.
     * Encasing.WINDOWED and Encasing.STYLE are passed as extra arguments to axisIgnoringPaint
     * after the model function.
     */
    public static final BlockEntry<RotorHousingBlock> ROTOR_HOUSING =
            IxtaNo.REGISTRATE.block("rotor_housing", RotorHousingBlock::new)
                    .transform(CEBlockstates::engineReadouts)
                    .loot(CEBlockstates::keepsWear)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE)
                            .lightLevel(EngineGlow::light))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p, s -> {
                        // Reads the injector flag. The injector is independent of the plug and
                        // coil, so it can combine with either.
                        boolean injector = s.getValue(RotorHousingBlock.HAS_INJECTOR);
                        // Reads the spark-plug flag. The coil check on the next line depends on
                        // this value.
                        boolean plug = s.getValue(RotorHousingBlock.HAS_SPARK_PLUG);
                        // The coil counts only when a plug is present, so no model has a coil
                        // without a plug. For example, injector=true, plug=false, HAS_COIL=true
                        // gives coil=false; both branches below fail and the state resolves to the
                        // "injector" model.
                        boolean coil = plug && s.getValue(RotorHousingBlock.HAS_COIL);
                        // States with a coil map to one of two models, and both carry the "plug"
                        // and "coil" suffixes. The injector flag decides whether "injector" is
                        // added in front.
                        if (coil)
                        return injector
                        ? AssetLookup.partialBaseModel(c, p, "injector", "plug", "coil")
                        : AssetLookup.partialBaseModel(c, p, "plug", "coil");
                        // Reached only when there is no coil. An injector together with a plug
                        // gets its own two-suffix model before the single-feature cases below are
                        // tried.
                        if (injector && plug)
                        return AssetLookup.partialBaseModel(c, p, "injector", "plug");
                        // What is left is plug alone, injector alone, or neither. The last case
                        // passes no suffix, so the lookup uses the plain base model.
                        return plug ? AssetLookup.partialBaseModel(c, p, "plug")
                        : injector ? AssetLookup.partialBaseModel(c, p, "injector")
                        : AssetLookup.partialBaseModel(c, p);
                    }, Encasing.WINDOWED, Encasing.STYLE))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Uses the casedPart transform and keepsWear loot. The blockstate is the directional generator
     * that ignores paint, with cylinderModel choosing the model for each state. The item is built
     * with CylinderItem::new instead of the default block item.
     */
    public static final BlockEntry<CylinderBlock> CYLINDER =
            IxtaNo.REGISTRATE.block("cylinder", CylinderBlock::new)
                    .transform(CEBlockstates::casedPart)
                    .loot(CEBlockstates::keepsWear)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> CEBlockstates.directionalIgnoringPaint(c, p, s -> CEBlockstates.cylinderModel(c, p, s)))
                    .item(CylinderItem::new)
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Uses copperMetal and EngineGlow lighting. Its blockstate is directional and ignores
     * waterlogging, with headModel choosing the model. Unlike the cylinder, it has no casedPart
     * transform and no keepsWear loot.
     */
    public static final BlockEntry<CylinderHeadBlock> CYLINDER_HEAD =
            IxtaNo.REGISTRATE.block("cylinder_head", CylinderHeadBlock::new)
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE)
                            .lightLevel(EngineGlow::light))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> CEBlockstates.headModel(c, p, s)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same chain as CYLINDER, except that the block is built with the two-argument constructor
     * with true passed as the second argument, and the map colour is gold. It shares cylinderModel
     * and CylinderItem with the plain cylinder.
     */
    public static final BlockEntry<CylinderBlock> PRECISION_CYLINDER =
            IxtaNo.REGISTRATE.block("precision_cylinder", p -> new CylinderBlock(p, true))
                    .transform(CEBlockstates::casedPart)
                    .loot(CEBlockstates::keepsWear)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> CEBlockstates.directionalIgnoringPaint(c, p, s -> CEBlockstates.cylinderModel(c, p, s)))
                    .item(CylinderItem::new)
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same chain as CYLINDER_HEAD, except that the block is built with true as the second
     * constructor argument and the map colour is gold. Both heads share headModel.
     */
    public static final BlockEntry<CylinderHeadBlock> PRECISION_CYLINDER_HEAD =
            IxtaNo.REGISTRATE.block("precision_cylinder_head", p -> new CylinderHeadBlock(p, true))
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD)
                            .lightLevel(EngineGlow::light))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> CEBlockstates.headModel(c, p, s)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same chain as CRANKSHAFT without the engineReadouts transform. It keeps the casing support
     * and the axis shaftModel blockstate.
     */
    public static final BlockEntry<CamshaftBlock> CAMSHAFT =
            IxtaNo.REGISTRATE.block("camshaft", CamshaftBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .transform(CEBlockstates::casedShaftPart)
                    .blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p, s -> CEBlockstates.shaftModel(c, p, s)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Built exactly like CAMSHAFT apart from its id and block class: no readouts, with casing
     * support and the shaftModel blockstate.
     */
    public static final BlockEntry<CamLobeBlock> CAM_LOBE =
            IxtaNo.REGISTRATE.block("cam_lobe", CamLobeBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .transform(CEBlockstates::casedShaftPart)
                    .blockstate((c, p) -> CEBlockstates.axisIgnoringPaint(c, p, s -> CEBlockstates.shaftModel(c, p, s)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * A PlainManifoldBlock with PortKind.INTAKE. This is the only intake-side pipe here with
     * casedPart. It uses pipeBlockstate, which it shares with the throttle, the MAF sensor and the
     * exhaust manifold.
     */
    public static final BlockEntry<PlainManifoldBlock> INTAKE_MANIFOLD =
            IxtaNo.REGISTRATE.block("intake_manifold", p -> new PlainManifoldBlock(p, PortKind.INTAKE))
                    .transform(CEBlockstates::casedPart)
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::pipeBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Uses the same pipeBlockstate generator as the manifolds. It has no casing transform, so it
     * stays uncased.
     */
    public static final BlockEntry<ThrottleBlock> THROTTLE =
            IxtaNo.REGISTRATE.block("throttle", ThrottleBlock::new)
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::pipeBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The lang override sets the display name to "MAF Sensor" instead of a name derived from the
     * id. Otherwise it is an uncased copper pipe part using pipeBlockstate.
     */
    public static final BlockEntry<MafSensorBlock> MAF_SENSOR =
            IxtaNo.REGISTRATE.block("maf_sensor", MafSensorBlock::new)
                    .lang("MAF Sensor")
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::pipeBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Takes its light level from HeatExchangerBlock::light rather than EngineGlow, and uses its
     * own heatExchangerBlockstate generator. The lang call gives it a display name that differs
     * from the id.
     */
    public static final BlockEntry<HeatExchangerBlock> HEAT_EXCHANGER =
            IxtaNo.REGISTRATE.block("heat_exchanger", HeatExchangerBlock::new)
                    .lang("Exhaust Heat Exchanger")
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE)
                            .lightLevel(HeatExchangerBlock::light))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::heatExchangerBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * simpleBlock maps every state to the same base partial model, so no state property changes
     * how it looks.
     */
    public static final BlockEntry<GovernorBlock> GOVERNOR =
            IxtaNo.REGISTRATE.block("governor", GovernorBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.simpleBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * An ExhaustManifoldBlock constructed with false as the second argument. It is cased through
     * casedPart and shares pipeBlockstate with the intake-side pipes.
     */
    public static final BlockEntry<ExhaustManifoldBlock> EXHAUST_MANIFOLD =
            IxtaNo.REGISTRATE.block("exhaust_manifold", p -> new ExhaustManifoldBlock(p, false))
                    .transform(CEBlockstates::casedPart)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_GRAY))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::pipeBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same block class as EXHAUST_OUTLET, built with PortKind.INTAKE instead. It uses the
     * directional generator that ignores waterlogging, with one base model rotated to the facing.
     */
    public static final BlockEntry<PortOpeningBlock> AIR_INTAKE =
            IxtaNo.REGISTRATE.block("air_intake", p -> new PortOpeningBlock(p, PortKind.INTAKE))
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * A PortOpeningBlock with PortKind.EXHAUST. Compared with AIR_INTAKE, the only changes are the
     * material (softMetal) and the grey map colour.
     */
    public static final BlockEntry<PortOpeningBlock> EXHAUST_OUTLET =
            IxtaNo.REGISTRATE.block("exhaust_outlet", p -> new PortOpeningBlock(p, PortKind.EXHAUST))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_GRAY))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Directional and ignores waterlogging, with a single base model rotated to the block's
     * facing.
     */
    public static final BlockEntry<RainCapBlock> RAIN_CAP =
            IxtaNo.REGISTRATE.block("rain_cap", RainCapBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_GRAY))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The lang override is needed because the apostrophe in "Maker's Plate" cannot come from the
     * id. The blockstate comes from SheetBlockStates.joined, which is given the same name as the
     * block id.
     */
    public static final BlockEntry<MakerPlateBlock> MAKER_PLATE =
            IxtaNo.REGISTRATE.block("maker_plate", MakerPlateBlock::new)
                    .lang("Maker's Plate")
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> SheetBlockStates.joined(c, p, "maker_plate"))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Built like MAKER_PLATE, with SheetBlockStates.joined given "framed_blueprint" as its name.
     * The map colour is blue.
     */
    public static final BlockEntry<FramedBlueprintBlock> FRAMED_BLUEPRINT =
            IxtaNo.REGISTRATE.block("framed_blueprint", FramedBlueprintBlock::new)
                    .lang("Framed Blueprint")
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_BLUE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> SheetBlockStates.joined(c, p, "framed_blueprint"))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Built with the one-argument StarterBlock constructor. It uses the directional generator that
     * ignores waterlogging, with one base model.
     */
    public static final BlockEntry<StarterBlock> STARTER =
            IxtaNo.REGISTRATE.block("starter", StarterBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Uses the same block class as STARTER, but through the three-argument constructor with 2.5
     * and true. The map colour is gold, and the blockstate and item setup are the same as STARTER.
     */
    public static final BlockEntry<StarterBlock> HEAVY_STARTER =
            IxtaNo.REGISTRATE.block("heavy_starter", p -> new StarterBlock(p, 2.5, true))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * One of three battery entries. Each one keeps wear in its loot, exposes
     * CEDisplaySources.BATTERY_CHARGE as a display source, and uses batteryBlockstate. This one
     * uses the one-argument constructor, while the others pass a BatteryTier.
     */
    public static final BlockEntry<BatteryBlock> BATTERY =
            IxtaNo.REGISTRATE.block("battery", BatteryBlock::new)
                    .loot(CEBlockstates::keepsWear)
                    .transform(DisplaySource.displaySource(CEDisplaySources.BATTERY_CHARGE))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::batteryBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same chain as BATTERY, but constructed with BatteryTier.DRY_CELL and coloured orange.
     */
    public static final BlockEntry<BatteryBlock> DRY_CELL =
            IxtaNo.REGISTRATE.block("dry_cell", p -> new BatteryBlock(p, BatteryTier.DRY_CELL))
                    .loot(CEBlockstates::keepsWear)
                    .transform(DisplaySource.displaySource(CEDisplaySources.BATTERY_CHARGE))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::batteryBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same chain as BATTERY, but constructed with BatteryTier.LARGE and coloured grey.
     */
    public static final BlockEntry<BatteryBlock> LARGE_BATTERY =
            IxtaNo.REGISTRATE.block("large_battery", p -> new BatteryBlock(p, BatteryTier.LARGE))
                    .loot(CEBlockstates::keepsWear)
                    .transform(DisplaySource.displaySource(CEDisplaySources.BATTERY_CHARGE))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_GRAY))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::batteryBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * axisBlock turns a single base model to match the block's axis, so every state along one axis
     * looks the same.
     */
    public static final BlockEntry<AlternatorBlock> ALTERNATOR =
            IxtaNo.REGISTRATE.block("alternator", AlternatorBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * An axis-oriented block with one base model. It uses the same setup as the dual-mass flywheel
     * apart from the block class and the lang override.
     */
    public static final BlockEntry<CastFlywheelBlock> CAST_FLYWHEEL =
            IxtaNo.REGISTRATE.block("cast_flywheel", CastFlywheelBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The lang override writes the display name with a hyphen, "Dual-Mass", which a name derived
     * from the id would not have.
     */
    public static final BlockEntry<DualMassFlywheelBlock> DUAL_MASS_FLYWHEEL =
            IxtaNo.REGISTRATE.block("dual_mass_flywheel", DualMassFlywheelBlock::new)
                    .lang("Dual-Mass Flywheel")
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * simpleBlock gives every state the same base model.
     */
    public static final BlockEntry<DynoBlock> DYNO =
            IxtaNo.REGISTRATE.block("dyno", DynoBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.simpleBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Built the same way as DYNO except for its class and its orange map colour.
     */
    public static final BlockEntry<BlackBoxBlock> BLACK_BOX =
            IxtaNo.REGISTRATE.block("black_box", BlackBoxBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.simpleBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Exposes CEDisplaySources.SUMP_LEVELS as a display source and uses its own sumpBlockstate
     * generator.
     */
    public static final BlockEntry<SumpBlock> SUMP =
            IxtaNo.REGISTRATE.block("sump", SumpBlock::new)
                    .transform(DisplaySource.displaySource(CEDisplaySources.SUMP_LEVELS))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate(CEBlockstates::sumpBlockstate)
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * simpleBlock with a single base model, with copper-coloured mapping on softMetal properties.
     */
    public static final BlockEntry<RadiatorBlock> RADIATOR =
            IxtaNo.REGISTRATE.block("radiator", RadiatorBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.simpleBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Refinery blocks skip CEBlockstates.part and set noOcclusion directly on the copied
     * properties. This entry and CONDENSER share the ColumnPortBlock class and differ in the
     * ColumnShape.Part passed to it.
     */
    public static final BlockEntry<ColumnPortBlock> REBOILER =
            IxtaNo.REGISTRATE.block("reboiler", p -> new ColumnPortBlock(p, ColumnShape.Part.REBOILER))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.mapColor(MapColor.METAL).noOcclusion())
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.simpleBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The blockstate is built as a multipart, so each state is made by layering a body model with
     * optional lean models instead of picking one variant.
     */
    public static final BlockEntry<ColumnSectionBlock> COLUMN_SECTION =
            IxtaNo.REGISTRATE.block("column_section", ColumnSectionBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.mapColor(MapColor.METAL).noOcclusion())
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> {
                        // Every part added in the loops below goes onto this single builder for
                        // the column section block.
                        MultiPartBlockStateBuilder parts = p.getMultipartBuilder(c.get());
                        // Adds one part for each ACTIVE value with a matching condition. Any state
                        // therefore shows exactly one of the two body models.
                        for (boolean active : new boolean[]{false, true}) {
                            // getExistingFile refers to hand-made model files rather than
                            // generated ones. If one of these paths is missing, data generation
                            // fails.
                            parts.part().modelFile(p.models().getExistingFile(p.modLoc(
                                            active ? "block/column_section/active"
                                                   : "block/column_section/block")))
                                    .addModel()
                                    .condition(ColumnSectionBlock.ACTIVE, active).end();
                        }
                        // Each Lean with a direction adds two parts: a wedge that shows when
                        // LEAN_UP equals that lean, and a brace that shows when LEAN_DOWN does.
                        // The two properties are independent, so a state can show a wedge and a
                        // brace together.
                        for (ColumnSectionBlock.Lean lean : ColumnSectionBlock.Lean.values()) {
                            // A lean with no direction adds no part, so states with that value
                            // show only the body. Skipping it also keeps the null direction away
                            // from southTurn and getOpposite below.
                            if (lean.direction() == null)
                                continue;
                            // The wedge is turned about the Y axis by southTurn of the lean's own
                            // direction.
                            parts.part().modelFile(p.models()
                                            .getExistingFile(p.modLoc("block/column_section/wedge")))
                                    .rotationY(CEBlockstates.southTurn(lean.direction()))
                                    .addModel().condition(ColumnSectionBlock.LEAN_UP, lean).end();
                            // The brace uses the opposite direction, so it faces away from where a
                            // wedge for the same lean value would face.
                            parts.part().modelFile(p.models()
                                            .getExistingFile(p.modLoc("block/column_section/brace")))
                                    .rotationY(CEBlockstates.southTurn(lean.direction().getOpposite()))
                                    .addModel().condition(ColumnSectionBlock.LEAN_DOWN, lean).end();
                        }
                    })
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The copper counterpart of REBOILER. It uses the same ColumnPortBlock class with
     * ColumnShape.Part.CONDENSER, the same noOcclusion setting and the same single-model
     * blockstate.
     */
    public static final BlockEntry<ColumnPortBlock> CONDENSER =
            IxtaNo.REGISTRATE.block("condenser", p -> new ColumnPortBlock(p, ColumnShape.Part.CONDENSER))
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> p.mapColor(MapColor.COLOR_ORANGE).noOcclusion())
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.simpleBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The light level is 12 when LIT is true and 0 otherwise. The blockstate runs over every state
     * but reads only LIT, so it picks between the lit and unlit model files and ignores any other
     * property.
     */
    public static final BlockEntry<FlareStackBlock> FLARE_STACK =
            IxtaNo.REGISTRATE.block("flare_stack", FlareStackBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.mapColor(MapColor.COLOR_GRAY).noOcclusion()
                            .lightLevel(s -> s.getValue(FlareStackBlock.LIT) ? 12 : 0))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> p.getVariantBuilder(c.get())
                            .forAllStates(s -> ConfiguredModel.builder()
                                    .modelFile(p.models().getExistingFile(p.modLoc(
                                            s.getValue(FlareStackBlock.LIT)
                                                    ? "block/flare_stack/lit" : "block/flare_stack/block")))
                                    .build()))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Keeps wear in its loot through keepsWear. The blockstate is directional, ignores
     * waterlogging and uses one base model.
     */
    public static final BlockEntry<TurbochargerBlock> TURBOCHARGER =
            IxtaNo.REGISTRATE.block("turbocharger", TurbochargerBlock::new)
                    .loot(CEBlockstates::keepsWear)
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same chain as TURBOCHARGER, with its own block class and a gold map colour.
     */
    public static final BlockEntry<VariableTurbochargerBlock> VARIABLE_TURBOCHARGER =
            IxtaNo.REGISTRATE.block("variable_turbocharger", VariableTurbochargerBlock::new)
                    .loot(CEBlockstates::keepsWear)
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.directionalBlockIgnoresWaterlogged(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Axis-oriented with a single base model. The variable version below adds only a lang override
     * and a gold colour.
     */
    public static final BlockEntry<SuperchargerBlock> SUPERCHARGER =
            IxtaNo.REGISTRATE.block("supercharger", SuperchargerBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The lang override sets the display name to "Variable-Drive Supercharger", which the id alone
     * would not give.
     */
    public static final BlockEntry<VariableSuperchargerBlock> VARIABLE_SUPERCHARGER =
            IxtaNo.REGISTRATE.block("variable_supercharger", VariableSuperchargerBlock::new)
                    .lang("Variable-Drive Supercharger")
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.GOLD))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Copper-based and axis-oriented with a single base model, built like the air filter.
     */
    public static final BlockEntry<IntercoolerBlock> INTERCOOLER =
            IxtaNo.REGISTRATE.block("intercooler", IntercoolerBlock::new)
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Same chain as INTERCOOLER apart from the block class.
     */
    public static final BlockEntry<AirFilterBlock> AIR_FILTER =
            IxtaNo.REGISTRATE.block("air_filter", AirFilterBlock::new)
                    .initialProperties(SharedProperties::copperMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_ORANGE))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * Axis-oriented with a single base model on softMetal. It is built the same way as the soot
     * trap except for the colour.
     */
    public static final BlockEntry<MufflerBlock> MUFFLER =
            IxtaNo.REGISTRATE.block("muffler", MufflerBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_GRAY))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    /**
     * The last entry before the static block that registers the casing blocks. Anything inserted
     * between here and TRANSMISSION changes the order in which casings are registered relative to
     * the other blocks.
     */
    public static final BlockEntry<SootTrapBlock> SOOT_TRAP =
            IxtaNo.REGISTRATE.block("soot_trap", SootTrapBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.COLOR_BLACK))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    static {
        // Casing blocks are registered between the soot trap and the transmission.
        CECasingBlocks.register();
    }

    /**
     * Built after CECasingBlocks.register() because the static block appears above it in the
     * source. It exposes CEDisplaySources.TRANSMISSION_GEAR as a display source and uses an
     * axis-oriented single model.
     */
    public static final BlockEntry<TransmissionBlock> TRANSMISSION =
            IxtaNo.REGISTRATE.block("transmission", TransmissionBlock::new)
                    .transform(DisplaySource.displaySource(CEDisplaySources.TRANSMISSION_GEAR))
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
                    .item()
                    .transform(ModelGen.customItemModel())
                    .register();

    // Touching the class is enough: loading it runs the static initialisers above.
    public static void register() {
    }
}
