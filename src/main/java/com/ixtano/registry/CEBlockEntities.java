/*
 * Registers the mod's block entity types with Create's Registrate builder and exposes their fluid,
 * item and energy handlers to NeoForge's capability system. Each static field chains a block
 * entity id and constructor, an optional instanced visual, the blocks allowed to host it and an
 * optional renderer, then calls register(). These fields are filled in declaration order when the
 * class is first initialised. registerCapabilities later resolves the finished types through
 * get(), so it relies on those entries having been registered already. It also hands the same
 * event to the ComputerCraft integration when that mod is present.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.client.DifferentialRenderer;
import com.ixtano.client.SummingDifferentialRenderer;
import com.ixtano.compat.computercraft.ComputerCraftCompat;
import com.ixtano.content.EnginePartRenderers;
import com.ixtano.content.PaintedCogBlockEntity;
import com.ixtano.content.PaintedShaftBlockEntity;
import com.ixtano.content.airflow.HeatExchangerBlockEntity;
import com.ixtano.content.airflow.HiFlowManifoldBlockEntity;
import com.ixtano.content.airflow.MafSensorBlockEntity;
import com.ixtano.content.airflow.ManifoldBlockEntity;
import com.ixtano.content.airflow.ThrottleBlockEntity;
import com.ixtano.content.alternator.AlternatorBlockEntity;
import com.ixtano.content.alternator.AlternatorRenderer;
import com.ixtano.content.alternator.AlternatorVisual;
import com.ixtano.content.battery.BatteryBlockEntity;
import com.ixtano.content.blackbox.BlackBoxBlockEntity;
import com.ixtano.content.blueprint.FramedBlueprintBlockEntity;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.camshaft.CamshaftVisual;
import com.ixtano.content.camshaft.CompressionBrakeBlockEntity;
import com.ixtano.content.condenser.CompressionCondenserBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftVisual;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.cylinder.CylinderVisual;
import com.ixtano.content.differential.DifferentialBlockEntity;
import com.ixtano.content.differential.SummingDifferentialBlockEntity;
import com.ixtano.content.dyno.DynoBlockEntity;
import com.ixtano.content.exhaust.ExhaustBrakeBlockEntity;
import com.ixtano.content.flywheel.CastFlywheelBlockEntity;
import com.ixtano.content.flywheel.CastFlywheelVisual;
import com.ixtano.content.flywheel.DataFlywheelVisual;
import com.ixtano.content.flywheel.DualMassFlywheelVisual;
import com.ixtano.content.governor.GovernorBlockEntity;
import com.ixtano.content.governor.VariableGovernorBlockEntity;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.head.CylinderHeadVisual;
import com.ixtano.content.jerrycan.JerryCanItem;
import com.ixtano.content.muffler.SootTrapBlockEntity;
import com.ixtano.content.plate.MakerPlateBlockEntity;
import com.ixtano.content.plate.MakerPlateRenderer;
import com.ixtano.content.radiator.RadiatorBlockEntity;
import com.ixtano.content.raincap.RainCapBlockEntity;
import com.ixtano.content.raincap.RainCapRenderer;
import com.ixtano.content.refinery.ColumnPortBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.rotor.RotorHousingVisual;
import com.ixtano.content.starter.StarterBlockEntity;
import com.ixtano.content.starter.StarterRenderer;
import com.ixtano.content.starter.StarterVisual;
import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.content.supercharger.SuperchargerBlockEntity;
import com.ixtano.content.supercharger.SuperchargerVisual;
import com.ixtano.content.transmission.TransmissionBlockEntity;
import com.ixtano.content.turbo.TurbochargerBlockEntity;
import com.ixtano.content.turbo.TurbochargerRenderer;
import com.ixtano.content.vaporiser.NitrousVaporiserBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.base.ShaftRenderer;
import com.simibubi.create.content.kinetics.base.ShaftVisual;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogRenderer;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogVisual;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;
import com.simibubi.create.content.kinetics.transmission.SplitShaftRenderer;
import com.simibubi.create.content.kinetics.transmission.SplitShaftVisual;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Holder class with only static members. The private constructor keeps it from being instantiated,
 * and its static initialiser does all the registration work.
 */
public final class CEBlockEntities {
    /**
     * One crankshaft block entity type serves four blocks: the plain crankshaft, the crank throw
     * and the light and heavy crank throws. Logic changes in CrankshaftBlockEntity therefore reach
     * all four. The renderer and visual factories are wrapped in suppliers, so their classes are
     * only referenced when the builder asks for them.
     */
    public static final BlockEntityEntry<CrankshaftBlockEntity> CRANKSHAFT = IxtaNo.REGISTRATE
        .blockEntity("crankshaft", CrankshaftBlockEntity::new)
        .visual(() -> CrankshaftVisual::new, false)
        .validBlocks(CEBlocks.CRANKSHAFT, CEBlocks.CRANK_THROW, CECrankBlocks.LIGHT_CRANK_THROW, CECrankBlocks.HEAVY_CRANK_THROW)
        .renderer(() -> EnginePartRenderers.Crankshaft::new)
        .register();

    public static final BlockEntityEntry<RotorHousingBlockEntity> ROTOR_HOUSING = IxtaNo.REGISTRATE
        .blockEntity("rotor_housing", RotorHousingBlockEntity::new)
        .visual(() -> RotorHousingVisual::new, false)
        .validBlocks(CEBlocks.ROTOR_HOUSING)
        .renderer(() -> EnginePartRenderers.RotorHousing::new)
        .register();

    /**
     * The false flag passed with each visual tells Create's builder not to also draw the block
     * entity renderer while the instanced visual is active. The renderer is still registered and
     * serves when instancing is not in use. Cylinder and cylinder head use the one-argument form
     * and keep Create's default instead.
     */
    public static final BlockEntityEntry<CamshaftBlockEntity> CAMSHAFT = IxtaNo.REGISTRATE
        .blockEntity("camshaft", CamshaftBlockEntity::new)
        .visual(() -> CamshaftVisual::new, false)
        .validBlocks(CEBlocks.CAMSHAFT, CEBlocks.CAM_LOBE)
        .renderer(() -> EnginePartRenderers.Camshaft::new)
        .register();

    /**
     * The compression brake has its own block entity class but is drawn with the camshaft visual
     * and renderer. Those drawing classes must therefore keep accepting this type.
     */
    public static final BlockEntityEntry<CompressionBrakeBlockEntity> COMPRESSION_BRAKE = IxtaNo.REGISTRATE
        .blockEntity("compression_brake", CompressionBrakeBlockEntity::new)
        .visual(() -> CamshaftVisual::new, false)
        .validBlocks(CEControlBlocks.COMPRESSION_BRAKE)
        .renderer(() -> EnginePartRenderers.Camshaft::new)
        .register();

    /**
     * Entries with no visual or renderer call, such as this one, register only server-side
     * behaviour and are drawn from their block models alone.
     */
    public static final BlockEntityEntry<ExhaustBrakeBlockEntity> EXHAUST_BRAKE = IxtaNo.REGISTRATE
        .blockEntity("exhaust_brake", ExhaustBrakeBlockEntity::new)
        .validBlocks(CEControlBlocks.EXHAUST_BRAKE)
        .register();

    /**
     * The standard and precision cylinder blocks share one block entity type. Any difference
     * between them has to come from the block, not the entity class.
     */
    public static final BlockEntityEntry<CylinderBlockEntity> CYLINDER = IxtaNo.REGISTRATE
        .blockEntity("cylinder", CylinderBlockEntity::new)
        .visual(() -> CylinderVisual::new)
        .validBlocks(CEBlocks.CYLINDER, CEBlocks.PRECISION_CYLINDER)
        .renderer(() -> EnginePartRenderers.Cylinder::new)
        .register();

    /**
     * The cylinder head type is also exposed as a fluid handler in registerCapabilities. Removing
     * the entry or renaming fluidCapability breaks that registration.
     */
    public static final BlockEntityEntry<CylinderHeadBlockEntity> CYLINDER_HEAD = IxtaNo.REGISTRATE
        .blockEntity("cylinder_head", CylinderHeadBlockEntity::new)
        .visual(() -> CylinderHeadVisual::new)
        .validBlocks(CEBlocks.CYLINDER_HEAD, CEBlocks.PRECISION_CYLINDER_HEAD)
        .renderer(() -> EnginePartRenderers.Head::new)
        .register();

    public static final BlockEntityEntry<ThrottleBlockEntity> THROTTLE = IxtaNo.REGISTRATE
        .blockEntity("throttle", ThrottleBlockEntity::new)
        .validBlocks(CEBlocks.THROTTLE)
        .register();

    public static final BlockEntityEntry<MafSensorBlockEntity> MAF_SENSOR = IxtaNo.REGISTRATE
        .blockEntity("maf_sensor", MafSensorBlockEntity::new)
        .validBlocks(CEBlocks.MAF_SENSOR)
        .register();

    public static final BlockEntityEntry<HeatExchangerBlockEntity> HEAT_EXCHANGER = IxtaNo.REGISTRATE
        .blockEntity("heat_exchanger", HeatExchangerBlockEntity::new)
        .validBlocks(CEBlocks.HEAT_EXCHANGER)
        .register();

    public static final BlockEntityEntry<GovernorBlockEntity> GOVERNOR = IxtaNo.REGISTRATE
        .blockEntity("governor", GovernorBlockEntity::new)
        .validBlocks(CEBlocks.GOVERNOR)
        .register();

    public static final BlockEntityEntry<VariableGovernorBlockEntity> VARIABLE_GOVERNOR = IxtaNo.REGISTRATE
        .blockEntity("variable_governor", VariableGovernorBlockEntity::new)
        .validBlocks(CEControlBlocks.VARIABLE_GOVERNOR)
        .register();

    /**
     * The starter and alternator visuals are built through static create factories rather than
     * constructors. Both entries pair the visual with a dedicated renderer for when instancing is
     * off.
     */
    public static final BlockEntityEntry<StarterBlockEntity> STARTER = IxtaNo.REGISTRATE
        .blockEntity("starter", StarterBlockEntity::new)
        .visual(() -> StarterVisual::create, false)
        .validBlocks(CEBlocks.STARTER, CEBlocks.HEAVY_STARTER)
        .renderer(() -> StarterRenderer::new)
        .register();

    /**
     * The battery, dry cell and large battery blocks share this type. registerCapabilities exposes
     * its energyOutput as the energy storage of every one of them.
     */
    public static final BlockEntityEntry<BatteryBlockEntity> BATTERY = IxtaNo.REGISTRATE
        .blockEntity("battery", BatteryBlockEntity::new)
        .validBlocks(CEBlocks.BATTERY, CEBlocks.DRY_CELL, CEBlocks.LARGE_BATTERY)
        .register();

    public static final BlockEntityEntry<AlternatorBlockEntity> ALTERNATOR = IxtaNo.REGISTRATE
        .blockEntity("alternator", AlternatorBlockEntity::new)
        .visual(() -> AlternatorVisual::create, false)
        .validBlocks(CEBlocks.ALTERNATOR)
        .renderer(() -> AlternatorRenderer::new)
        .register();

    public static final BlockEntityEntry<CastFlywheelBlockEntity> CAST_FLYWHEEL = IxtaNo.REGISTRATE
        .blockEntity("cast_flywheel", CastFlywheelBlockEntity::new)
        .visual(() -> CastFlywheelVisual::create, false)
        .validBlocks(CEBlocks.CAST_FLYWHEEL)
        .renderer(() -> EnginePartRenderers.CastFlywheel::new)
        .register();

    /**
     * DUAL_MASS_FLYWHEEL and DATA_FLYWHEEL reuse CastFlywheelBlockEntity under their own ids. They
     * share behaviour and differ only in visual and renderer.
     */
    public static final BlockEntityEntry<CastFlywheelBlockEntity> DUAL_MASS_FLYWHEEL = IxtaNo.REGISTRATE
        .blockEntity("dual_mass_flywheel", CastFlywheelBlockEntity::new)
        .visual(() -> (context, blockEntity, partialTick) -> DualMassFlywheelVisual.create(context, blockEntity, partialTick), false)
        .validBlocks(CEBlocks.DUAL_MASS_FLYWHEEL)
        .renderer(() -> EnginePartRenderers.DualMassFlywheel::new)
        .register();

    /**
     * A third id built on CastFlywheelBlockEntity, drawn by Create's generic kinetic renderer when
     * not instanced. No validBlocks call appears in this chain.
     */
    public static final BlockEntityEntry<CastFlywheelBlockEntity> DATA_FLYWHEEL = IxtaNo.REGISTRATE
        .blockEntity("data_flywheel", CastFlywheelBlockEntity::new)
        .visual(() -> DataFlywheelVisual::create, false)
        .renderer(() -> context -> new KineticBlockEntityRenderer(context))
        .register();

    public static final BlockEntityEntry<DynoBlockEntity> DYNO = IxtaNo.REGISTRATE
        .blockEntity("dyno", DynoBlockEntity::new)
        .validBlocks(CEBlocks.DYNO)
        .register();

    public static final BlockEntityEntry<BlackBoxBlockEntity> BLACK_BOX = IxtaNo.REGISTRATE
        .blockEntity("black_box", BlackBoxBlockEntity::new)
        .validBlocks(CEBlocks.BLACK_BOX)
        .register();

    public static final BlockEntityEntry<SumpBlockEntity> SUMP = IxtaNo.REGISTRATE
        .blockEntity("sump", SumpBlockEntity::new)
        .validBlocks(CEBlocks.SUMP)
        .register();

    public static final BlockEntityEntry<NitrousVaporiserBlockEntity> NITROUS_VAPORISER = IxtaNo.REGISTRATE
        .blockEntity("nitrous_vaporiser", NitrousVaporiserBlockEntity::new)
        .validBlocks(CENitrousBlocks.NITROUS_VAPORISER)
        .register();

    /**
     * Borrows Create's plain shaft visual and renderer, so the condenser is drawn as a rotating
     * shaft. The cast to KineticBlockEntity throws ClassCastException when the visual is built if
     * CompressionCondenserBlockEntity ever stops extending it.
     */
    public static final BlockEntityEntry<CompressionCondenserBlockEntity> COMPRESSION_CONDENSER = IxtaNo.REGISTRATE
        .blockEntity("compression_condenser", CompressionCondenserBlockEntity::new)
        .visual(() -> (context, blockEntity, partialTick) -> new ShaftVisual(context, (KineticBlockEntity) blockEntity, partialTick), false)
        .validBlocks(CENitrousBlocks.COMPRESSION_CONDENSER)
        .renderer(() -> context -> new ShaftRenderer(context))
        .register();

    public static final BlockEntityEntry<RadiatorBlockEntity> RADIATOR = IxtaNo.REGISTRATE
        .blockEntity("radiator", RadiatorBlockEntity::new)
        .validBlocks(CEBlocks.RADIATOR)
        .register();

    /**
     * One column port type sits in both the reboiler and condenser blocks. It is the only entry
     * exposed as both a fluid handler and an item handler below.
     */
    public static final BlockEntityEntry<ColumnPortBlockEntity> COLUMN_PORT = IxtaNo.REGISTRATE
        .blockEntity("column_port", ColumnPortBlockEntity::new)
        .validBlocks(CEBlocks.REBOILER, CEBlocks.CONDENSER)
        .register();

    public static final BlockEntityEntry<SootTrapBlockEntity> SOOT_TRAP = IxtaNo.REGISTRATE
        .blockEntity("soot_trap", SootTrapBlockEntity::new)
        .validBlocks(CEBlocks.SOOT_TRAP)
        .register();

    public static final BlockEntityEntry<RainCapBlockEntity> RAIN_CAP = IxtaNo.REGISTRATE
        .blockEntity("rain_cap", RainCapBlockEntity::new)
        .validBlocks(CEBlocks.RAIN_CAP)
        .renderer(() -> RainCapRenderer::new)
        .register();

    public static final BlockEntityEntry<FramedBlueprintBlockEntity> FRAMED_BLUEPRINT = IxtaNo.REGISTRATE
        .blockEntity("framed_blueprint", FramedBlueprintBlockEntity::new)
        .validBlocks(CEBlocks.FRAMED_BLUEPRINT)
        .register();

    public static final BlockEntityEntry<MakerPlateBlockEntity> MAKER_PLATE = IxtaNo.REGISTRATE
        .blockEntity("maker_plate", MakerPlateBlockEntity::new)
        .validBlocks(CEBlocks.MAKER_PLATE)
        .renderer(() -> MakerPlateRenderer::new)
        .register();

    /**
     * Both the fixed and variable turbocharger blocks use this type. The turbocharger has a
     * renderer but no instanced visual.
     */
    public static final BlockEntityEntry<TurbochargerBlockEntity> TURBOCHARGER = IxtaNo.REGISTRATE
        .blockEntity("turbocharger", TurbochargerBlockEntity::new)
        .validBlocks(CEBlocks.TURBOCHARGER, CEBlocks.VARIABLE_TURBOCHARGER)
        .renderer(() -> TurbochargerRenderer::new)
        .register();

    public static final BlockEntityEntry<SuperchargerBlockEntity> SUPERCHARGER = IxtaNo.REGISTRATE
        .blockEntity("supercharger", SuperchargerBlockEntity::new)
        .visual(() -> SuperchargerVisual::create, false)
        .validBlocks(CEBlocks.SUPERCHARGER, CEBlocks.VARIABLE_SUPERCHARGER)
        .renderer(() -> EnginePartRenderers.Supercharger::new)
        .register();

    /**
     * The explicit SplitShaftVisual type witness fixes the visual's generic type for the builder.
     * The lambda casts each entity to SplitShaftBlockEntity, so TransmissionBlockEntity must stay
     * a subclass of it or building the visual fails at runtime.
     */
    public static final BlockEntityEntry<TransmissionBlockEntity> TRANSMISSION = IxtaNo.REGISTRATE
        .blockEntity("transmission", TransmissionBlockEntity::new)
        .<SplitShaftVisual>visual(() -> (context, blockEntity, partialTick) -> new SplitShaftVisual(context, (SplitShaftBlockEntity) blockEntity, partialTick), false)
        .validBlocks(CEBlocks.TRANSMISSION)
        .renderer(() -> context -> new SplitShaftRenderer(context))
        .register();

    public static final BlockEntityEntry<DifferentialBlockEntity> DIFFERENTIAL = IxtaNo.REGISTRATE
        .blockEntity("differential", DifferentialBlockEntity::new)
        .validBlocks(CEDrivelineBlocks.DIFFERENTIAL)
        .renderer(() -> DifferentialRenderer::new)
        .register();

    public static final BlockEntityEntry<SummingDifferentialBlockEntity> SUMMING_DIFFERENTIAL = IxtaNo.REGISTRATE
        .blockEntity("summing_differential", SummingDifferentialBlockEntity::new)
        .validBlocks(CEDrivelineBlocks.SUMMING_DIFFERENTIAL)
        .renderer(() -> SummingDifferentialRenderer::new)
        .register();

    /**
     * The four engine casing variants of the shaft share one painted shaft type. They are drawn
     * with Create's stock shaft visual and renderer, so the casing look comes from the block
     * models.
     */
    public static final BlockEntityEntry<PaintedShaftBlockEntity> ENCASED_SHAFT = IxtaNo.REGISTRATE
        .blockEntity("engine_cased_shaft", PaintedShaftBlockEntity::new)
        .<ShaftVisual>visual(() -> (context, blockEntity, partialTick) -> new ShaftVisual(context, (KineticBlockEntity) blockEntity, partialTick), false)
        .validBlocks(
            CECasingBlocks.ENGINE_CASED_SHAFT,
            CECasingBlocks.ENGINE_RIVETED_CASED_SHAFT,
            CECasingBlocks.ENGINE_LOUVRED_CASED_SHAFT,
            CECasingBlocks.ENGINE_WINDOW_CASED_SHAFT
        )
        .renderer(() -> context -> new ShaftRenderer(context))
        .register();

    /**
     * Small and large encased cogwheels both use PaintedCogBlockEntity but register as separate
     * ids. Each id is paired with the matching small or large factory from Create's
     * EncasedCogVisual and EncasedCogRenderer. Swapping a factory would draw the wrong cog size.
     */
    public static final BlockEntityEntry<PaintedCogBlockEntity> ENCASED_COGWHEEL = IxtaNo.REGISTRATE
        .blockEntity("engine_cased_cogwheel", PaintedCogBlockEntity::new)
        .<EncasedCogVisual>visual(() -> (context, blockEntity, partialTick) -> EncasedCogVisual.small(context, (KineticBlockEntity) blockEntity, partialTick), false)
        .validBlocks(
            CECasingBlocks.ENGINE_CASED_COGWHEEL,
            CECasingBlocks.ENGINE_RIVETED_CASED_COGWHEEL,
            CECasingBlocks.ENGINE_LOUVRED_CASED_COGWHEEL,
            CECasingBlocks.ENGINE_WINDOW_CASED_COGWHEEL
        )
        .renderer(() -> context -> EncasedCogRenderer.small(context))
        .register();

    public static final BlockEntityEntry<PaintedCogBlockEntity> ENCASED_LARGE_COGWHEEL = IxtaNo.REGISTRATE
        .blockEntity("engine_cased_large_cogwheel", PaintedCogBlockEntity::new)
        .<EncasedCogVisual>visual(() -> (context, blockEntity, partialTick) -> EncasedCogVisual.large(context, (KineticBlockEntity) blockEntity, partialTick), false)
        .validBlocks(
            CECasingBlocks.ENGINE_CASED_LARGE_COGWHEEL,
            CECasingBlocks.ENGINE_RIVETED_CASED_LARGE_COGWHEEL,
            CECasingBlocks.ENGINE_LOUVRED_CASED_LARGE_COGWHEEL,
            CECasingBlocks.ENGINE_WINDOW_CASED_LARGE_COGWHEEL
        )
        .renderer(() -> context -> EncasedCogRenderer.large(context))
        .register();

    /**
     * The intake and exhaust manifold blocks share one type, and the hi-flow pair below shares
     * another. Neither has a visual or renderer.
     */
    public static final BlockEntityEntry<ManifoldBlockEntity> MANIFOLD = IxtaNo.REGISTRATE
        .blockEntity("manifold", ManifoldBlockEntity::new)
        .validBlocks(CEBlocks.INTAKE_MANIFOLD, CEBlocks.EXHAUST_MANIFOLD)
        .register();

    public static final BlockEntityEntry<HiFlowManifoldBlockEntity> HI_FLOW_MANIFOLD = IxtaNo.REGISTRATE
        .blockEntity("hi_flow_manifold", HiFlowManifoldBlockEntity::new)
        .validBlocks(CEAirflowBlocks.HI_FLOW_INTAKE_MANIFOLD, CEAirflowBlocks.HI_FLOW_EXHAUST_MANIFOLD)
        .register();

    /**
     * Private so the class stays a static holder.
     */
    private CEBlockEntities() {
    }

    /**
     * Intentionally empty. Calling any static method initialises the class, which runs every field
     * initialiser above and so queues all the block entity registrations. It must be called before
     * the registries are built.
     */
    public static void register() {
    }

    /**
     * Attaches a provider lambda per block entity type. Each lambda receives the block entity and
     * the query context and returns the handler the entity already holds. All but the vaporiser
     * ignore the context, so they return the same handler for every side and for null-side
     * queries.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // get() resolves the registered BlockEntityType, so this method must run after the entries
        // above have been registered.
        event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK,
            CYLINDER_HEAD.get(),
            (blockEntity, context) -> blockEntity.fluidCapability()
        );
        event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK,
            ROTOR_HOUSING.get(),
            (blockEntity, context) -> blockEntity.fluidCapability()
        );
        event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK,
            SUMP.get(),
            (blockEntity, context) -> blockEntity.fluidCapability()
        );
        event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK,
            RADIATOR.get(),
            (blockEntity, context) -> blockEntity.fluidCapability()
        );
        // Unlike the other fluid registrations, the vaporiser forwards the query context, the side
        // being asked about, to fluidCapability. It can therefore answer differently per face, or
        // for a null side.
        event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK,
            NITROUS_VAPORISER.get(),
            (blockEntity, context) -> blockEntity.fluidCapability(context)
        );
        event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK,
            COLUMN_PORT.get(),
            (blockEntity, context) -> blockEntity.fluidCapability()
        );
        // Second registration on the same column port type under a different capability. Fluid and
        // item queries reach separate handlers from the same entity.
        event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            COLUMN_PORT.get(),
            (blockEntity, context) -> blockEntity.itemCapability()
        );
        // An item capability keyed to the jerry can item rather than a block entity. The handler
        // is built from the queried stack on each lookup, so the fluid it reports comes from that
        // stack.
        event.registerItem(
            Capabilities.FluidHandler.ITEM,
            (stack, context) -> JerryCanItem.handler(stack),
            CEItems.JERRY_CAN.get()
        );
        event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            SOOT_TRAP.get(),
            (blockEntity, context) -> blockEntity.itemCapability()
        );
        // The alternator and battery return energyOutput for any side. Neighbours querying any
        // face see the same storage.
        event.registerBlockEntity(
            Capabilities.EnergyStorage.BLOCK,
            ALTERNATOR.get(),
            (blockEntity, context) -> blockEntity.energyOutput()
        );
        event.registerBlockEntity(
            Capabilities.EnergyStorage.BLOCK,
            BATTERY.get(),
            (blockEntity, context) -> blockEntity.energyOutput()
        );
        // The ComputerCraft registration is reached only when a mod with id computercraft is
        // loaded. Without it, ComputerCraftCompat.register is never called.
        if (ModList.get().isLoaded("computercraft")) {
            ComputerCraftCompat.register(event);
        }
    }
}
