/*
 * Registers fourteen fluids with Registrate, each with a source form, a flowing form, a liquid
 * block and a bucket, and offers helpers that score fluid stacks as lubricants and coolants. Every
 * entry is built in a static initializer, so the whole set registers when the class first loads,
 * which register() triggers. Each entry gets its FluidType from tinted, which attaches fixed
 * textures and one ARGB tint and, for the nitrous entry, makes the fluid boil off when placed.
 * Bucket item models are produced during data generation through bucketModel. The classification
 * helpers resolve the registered fluids on each call and compare a stack's fluid against them and
 * against three fluid tags.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.fuel.FuelLiquidBlock;
import com.tterrag.registrate.builders.FluidBuilder;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.util.entry.FluidEntry;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.model.generators.ItemModelBuilder;
import net.neoforged.neoforge.client.model.generators.loaders.DynamicFluidContainerModelBuilder;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Fluid registrations for the mod's fuels, oils, coolants and process liquids, plus helpers that
 * classify fluid stacks.
 */
public final class CEFluids {

    // === Texture sets ===
    private static final ResourceLocation THIN_STILL = IxtaNo.asResource("block/fluid/thin_still");
    /**
     * Static fields initialize in textual order, and these ResourceLocation values are not
     * compile-time constants, so they must stay above the fluid entries that read them; if they
     * were moved below, the builders would receive null textures.
     */
    private static final ResourceLocation THIN_FLOW = IxtaNo.asResource("block/fluid/thin_flow");
    private static final ResourceLocation THICK_STILL = IxtaNo.asResource("block/fluid/thick_still");
    private static final ResourceLocation THICK_FLOW = IxtaNo.asResource("block/fluid/thick_flow");

    /**
     * Each fuel has its own still and flow pair, while sugar mash and glycerin share the THICK
     * pair and nitre solution and wood liquor share the THIN pair, so those fluids differ in look
     * only by tint.
     */
    private static final ResourceLocation GASOLINE_STILL = IxtaNo.asResource("block/fluid/gasoline_still");
    private static final ResourceLocation GASOLINE_FLOW = IxtaNo.asResource("block/fluid/gasoline_flow");
    private static final ResourceLocation DIESEL_STILL = IxtaNo.asResource("block/fluid/diesel_still");
    private static final ResourceLocation DIESEL_FLOW = IxtaNo.asResource("block/fluid/diesel_flow");
    private static final ResourceLocation KEROSENE_STILL = IxtaNo.asResource("block/fluid/kerosene_still");
    private static final ResourceLocation KEROSENE_FLOW = IxtaNo.asResource("block/fluid/kerosene_flow");
    private static final ResourceLocation METHANOL_STILL = IxtaNo.asResource("block/fluid/methanol_still");
    private static final ResourceLocation METHANOL_FLOW = IxtaNo.asResource("block/fluid/methanol_flow");
    private static final ResourceLocation ETHANOL_STILL = IxtaNo.asResource("block/fluid/ethanol_still");
    private static final ResourceLocation ETHANOL_FLOW = IxtaNo.asResource("block/fluid/ethanol_flow");
    private static final ResourceLocation PLANT_OIL_STILL = IxtaNo.asResource("block/fluid/plant_oil_still");
    private static final ResourceLocation PLANT_OIL_FLOW = IxtaNo.asResource("block/fluid/plant_oil_flow");

    private static final ResourceLocation ENGINE_OIL_STILL = IxtaNo.asResource("block/fluid/engine_oil_still");
    private static final ResourceLocation ENGINE_OIL_FLOW = IxtaNo.asResource("block/fluid/engine_oil_flow");

    private static final ResourceLocation USED_OIL_STILL = IxtaNo.asResource("block/fluid/used_oil_still");
    private static final ResourceLocation USED_OIL_FLOW = IxtaNo.asResource("block/fluid/used_oil_flow");
    private static final ResourceLocation COOLANT_STILL = IxtaNo.asResource("block/fluid/coolant_still");
    private static final ResourceLocation COOLANT_FLOW = IxtaNo.asResource("block/fluid/coolant_flow");
    private static final ResourceLocation NITROUS_STILL = IxtaNo.asResource("block/fluid/nitrous_still");
    private static final ResourceLocation NITROUS_FLOW = IxtaNo.asResource("block/fluid/nitrous_flow");

    // === Tint colours (ARGB) ===
    private static final int PLANT_OIL_COLOUR = 0xFF6E4A1A;
    /**
     * Unlike the textures above, these ints are compile-time constants and are inlined, so their
     * position relative to the entries does not matter.
     */
    private static final int DIESEL_COLOUR = 0xFFC7A93B;
    private static final int GASOLINE_COLOUR = 0xFFE6D27A;
    private static final int KEROSENE_COLOUR = 0xFFE3B66A;
    private static final int METHANOL_COLOUR = 0xFFC9BCE6;
    private static final int ENGINE_OIL_COLOUR = 0xFFD99A1E;
    private static final int SUGAR_MASH_COLOUR = 0xFFB89A5E;
    private static final int ETHANOL_COLOUR = 0xFFC9E8EC;
    private static final int GLYCERIN_COLOUR = 0xFFE3D9A0;
    private static final int USED_OIL_COLOUR = 0xFF7F7A74;
    private static final int COOLANT_COLOUR = 0xFF6CE02E;
    private static final int NITROUS_COLOUR = 0xFFDDF2FA;
    private static final int NITRE_COLOUR = 0xFFF2E6A0;
    /**
     * Its alpha byte is 0x99 (153 of 255) instead of 0xFF, so this is the only partly transparent
     * tint in the class.
     */
    private static final int WOOD_LIQUOR_COLOUR = 0x99B8783C;

    /**
     * Every entry follows the same chain: FluidType properties (viscosity and density, against
     * FluidType's defaults of 1000), flow behaviour, a Source factory, a liquid block with its map
     * colour, and a bucket whose model comes from bucketModel. levelDecreasePerBlock(2) makes each
     * block of flow lose two levels instead of water's one, so the fluid spreads about half as
     * far. tickRate(20) advances plant oil every 20 ticks rather than water's 5.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> PLANT_OIL = IxtaNo.REGISTRATE
            .fluid("plant_oil", PLANT_OIL_STILL, PLANT_OIL_FLOW, tinted(PLANT_OIL_COLOUR))
            .lang("Plant Oil")
            .properties(b -> b.viscosity(1500).density(920))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(20).slopeFindDistance(3).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block(FuelLiquidBlock::new)
            .properties(p -> p.mapColor(MapColor.TERRACOTTA_BROWN))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * Diesel uses FuelLiquidBlock, as do plant oil, gasoline, kerosene, methanol, ethanol and used
     * oil; the other seven entries use Registrate's default liquid block.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> DIESEL = IxtaNo.REGISTRATE
            .fluid("diesel", DIESEL_STILL, DIESEL_FLOW, tinted(DIESEL_COLOUR))
            .lang("Diesel")
            .properties(b -> b.viscosity(1200).density(840))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(15).slopeFindDistance(3).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block(FuelLiquidBlock::new)
            .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * The thinnest fuels (gasoline, kerosene, methanol, ethanol) share tickRate 10 and
     * slopeFindDistance 4. They search as far downhill for a drop as water does, but they update
     * half as often.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> GASOLINE = IxtaNo.REGISTRATE
            .fluid("gasoline", GASOLINE_STILL, GASOLINE_FLOW, tinted(GASOLINE_COLOUR))
            .lang("Gasoline")
            .properties(b -> b.viscosity(600).density(740))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(10).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block(FuelLiquidBlock::new)
            .properties(p -> p.mapColor(MapColor.COLOR_YELLOW))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * Engine oil is the fluid that isEngineOil and lubricity match by identity. Its tickRate of 25
     * and slopeFindDistance of 2 make it spread slowly and look only two blocks away for a drop.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> ENGINE_OIL = IxtaNo.REGISTRATE
            .fluid("engine_oil", ENGINE_OIL_STILL, ENGINE_OIL_FLOW, tinted(ENGINE_OIL_COLOUR))
            .lang("Engine Oil")
            .properties(b -> b.viscosity(2500).density(880))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(25).slopeFindDistance(2).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block()
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * A density of 1100 is above FluidType's default of 1000. Glycerin, coolant, nitrous oxide,
     * nitre solution and wood liquor are also denser than that default.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> SUGAR_MASH = IxtaNo.REGISTRATE
            .fluid("sugar_mash", THICK_STILL, THICK_FLOW, tinted(SUGAR_MASH_COLOUR))
            .lang("Sugar Mash")
            .properties(b -> b.viscosity(2000).density(1100))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(25).slopeFindDistance(2).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block()
            .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * Kerosene's settings mirror gasoline's except for a slightly higher viscosity and density and
     * an orange map colour.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> KEROSENE = IxtaNo.REGISTRATE
            .fluid("kerosene", KEROSENE_STILL, KEROSENE_FLOW, tinted(KEROSENE_COLOUR))
            .lang("Kerosene")
            .properties(b -> b.viscosity(700).density(800))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(10).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block(FuelLiquidBlock::new)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    public static final FluidEntry<BaseFlowingFluid.Flowing> METHANOL = IxtaNo.REGISTRATE
            .fluid("methanol", METHANOL_STILL, METHANOL_FLOW, tinted(METHANOL_COLOUR))
            .lang("Methanol")
            .properties(b -> b.viscosity(600).density(790))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(10).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block(FuelLiquidBlock::new)
            .properties(p -> p.mapColor(MapColor.COLOR_PURPLE))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * At 500, ethanol has the lowest viscosity of the six fuels, half of FluidType's default.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> ETHANOL = IxtaNo.REGISTRATE
            .fluid("ethanol", ETHANOL_STILL, ETHANOL_FLOW, tinted(ETHANOL_COLOUR))
            .lang("Ethanol")
            .properties(b -> b.viscosity(500).density(790))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(10).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block(FuelLiquidBlock::new)
            .properties(p -> p.mapColor(MapColor.ICE))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * Glycerin and used oil are the most viscous entries at 3000, and they update only every 30
     * ticks, the slowest flow in the class.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> GLYCERIN = IxtaNo.REGISTRATE
            .fluid("glycerin", THICK_STILL, THICK_FLOW, tinted(GLYCERIN_COLOUR))
            .lang("Glycerin")
            .properties(b -> b.viscosity(3000).density(1260))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(30).slopeFindDistance(2).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block()
            .properties(p -> p.mapColor(MapColor.SAND))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * Used oil is what isUsedOil matches. It scores 0.0 in lubricity unless it is placed in the
     * LUBRICANTS or POOR_LUBRICANTS tag.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> USED_OIL = IxtaNo.REGISTRATE
            .fluid("used_oil", USED_OIL_STILL, USED_OIL_FLOW, tinted(USED_OIL_COLOUR))
            .lang("Used Oil")
            .properties(b -> b.viscosity(3000).density(900))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(30).slopeFindDistance(2).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block(FuelLiquidBlock::new)
            .properties(p -> p.mapColor(MapColor.COLOR_BLACK))
            .build()
            .bucket().model(CEFluids::bucketModel).build()
            .register();

    /**
     * Coolant, nitrous oxide, nitre solution and wood liquor also set their block and bucket names
     * explicitly. Coolant is the fluid that coolingQuality scores at full strength by identity.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> COOLANT = IxtaNo.REGISTRATE
            .fluid("coolant", COOLANT_STILL, COOLANT_FLOW, tinted(COOLANT_COLOUR))
            .lang("Engine Coolant")
            .properties(b -> b.viscosity(1100).density(1030))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(10).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block()
            .properties(p -> p.mapColor(MapColor.COLOR_LIGHT_GREEN))
            .lang("Engine Coolant")
            .build()
            .bucket().lang("Engine Coolant Bucket").model(CEFluids::bucketModel).build()
            .register();

    /**
     * Liquid nitrous oxide. Its fluid type always vaporizes on placement, so poured sources boil off
     * into vapour instead of forming a fluid block.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> NITROUS_OXIDE = IxtaNo.REGISTRATE
            .fluid("nitrous_oxide", NITROUS_STILL, NITROUS_FLOW, tinted(NITROUS_COLOUR, true))
            .lang("Liquid Nitrous Oxide")
            .properties(b -> b.viscosity(400).density(1220).temperature(184))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(8).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block()
            .properties(p -> p.mapColor(MapColor.ICE))
            .lang("Liquid Nitrous Oxide")
            .build()
            .bucket().lang("Liquid Nitrous Oxide Bucket").model(CEFluids::bucketModel).build()
            .register();

    /**
     * Nitre solution and wood liquor share the thin texture pair and differ in tint, viscosity,
     * density and map colour.
     */
    public static final FluidEntry<BaseFlowingFluid.Flowing> NITRE_SOLUTION = IxtaNo.REGISTRATE
            .fluid("nitre_solution", THIN_STILL, THIN_FLOW, tinted(NITRE_COLOUR))
            .lang("Nitre Solution")
            .properties(b -> b.viscosity(1100).density(1100))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(10).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block()
            .properties(p -> p.mapColor(MapColor.COLOR_YELLOW))
            .lang("Nitre Solution")
            .build()
            .bucket().lang("Nitre Solution Bucket").model(CEFluids::bucketModel).build()
            .register();

    public static final FluidEntry<BaseFlowingFluid.Flowing> WOOD_LIQUOR = IxtaNo.REGISTRATE
            .fluid("wood_liquor", THIN_STILL, THIN_FLOW, tinted(WOOD_LIQUOR_COLOUR))
            .lang("Wood Liquor")
            .properties(b -> b.viscosity(1200).density(1050))
            .fluidProperties(p -> p.levelDecreasePerBlock(2).tickRate(10).slopeFindDistance(4).explosionResistance(100F))
            .source(BaseFlowingFluid.Source::new)
            .block()
            .properties(p -> p.mapColor(MapColor.COLOR_BROWN))
            .lang("Wood Liquor")
            .build()
            .bucket().lang("Wood Liquor Bucket").model(CEFluids::bucketModel).build()
            .register();

    /** Cooling quality of plain water. */
    public static final double WATER_COOLING = 0.5;

    /** Lubricity of plant oil and of fluids tagged {@link #POOR_LUBRICANTS}. */
    public static final double PLANT_OIL_LUBRICITY = 0.6;
    /** Fluids that lubricate at full strength. */
    public static final TagKey<Fluid> LUBRICANTS =
            TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("create_engines", "lubricants"));
    /** Fluids that partly lubricate. */
    public static final TagKey<Fluid> POOR_LUBRICANTS =
            TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("create_engines", "poor_lubricants"));
    /** Fluids that cool at full strength. */
    public static final TagKey<Fluid> COOLANTS =
            TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("create_engines", "coolants"));

    /**
     * The constructor is private because the class only holds static entries and helpers.
     */
    private CEFluids() {}

    /** Forces class load so the fluid entries register. */
    public static void register() {}

    /**
     * Returns false for a null stack as well as an empty one. Calling isSame on the stack's fluid
     * lets both the source and flowing forms match the registered flowing fluid.
     */
    public static boolean isNitrous(FluidStack stack) {
        return stack != null && !stack.isEmpty() && stack.getFluid().isSame(NITROUS_OXIDE.get());
    }

    /** True for the refined engine oil. */
    public static boolean isEngineOil(FluidStack stack) {
        // The empty check comes first, so an empty stack never reaches the fluid comparison.
        return !stack.isEmpty() && stack.getFluid().isSame(ENGINE_OIL.get());
    }

    /**
     * True if this fluid has any lubricity: {@link #ENGINE_OIL engine oil} and fluids tagged
     * {@link #LUBRICANTS} (full), or plant oil and fluids tagged {@link #POOR_LUBRICANTS}
     * (partial — see {@link #lubricity}).
     */
    public static boolean isLubricant(FluidStack stack) {
        // Any positive score counts, so plant oil at 0.6 qualifies just as engine oil at 1.0 does.
        return lubricity(stack) > 0.0;
    }

    /**
     * How well a fluid lubricates: {@code 1.0} for engine oil and anything in {@link #LUBRICANTS},
     * {@link #PLANT_OIL_LUBRICITY} for plant oil and {@link #POOR_LUBRICANTS} fluids, and {@code 0.0}
     * for anything else, including an empty stack.
     */
    public static double lubricity(FluidStack stack) {
        // An empty stack scores 0.0 before any fluid is inspected.
        if (stack.isEmpty()) return 0.0;
        if (stack.getFluid().isSame(ENGINE_OIL.get())) return 1.0;
        Fluid fluid = stack.getFluid();
        // Tag membership is read through the fluid's built-in registry holder, so it reflects
        // whatever tags are currently bound. A fluid in LUBRICANTS scores 1.0 even if it is also
        // in POOR_LUBRICANTS, because this check runs first.
        if (fluid.builtInRegistryHolder().is(LUBRICANTS)) return 1.0;
        // For example, plant oil, or any other fluid placed only in POOR_LUBRICANTS, returns 0.6.
        // Engine oil placed in POOR_LUBRICANTS still returns 1.0 from the earlier identity check.
        if (fluid.isSame(PLANT_OIL.get()) || fluid.builtInRegistryHolder().is(POOR_LUBRICANTS))
            return PLANT_OIL_LUBRICITY;
        // Used oil, water and any untagged fluid fall through to 0.0.
        return 0.0;
    }

    public static boolean isUsedOil(FluidStack stack) {
        // This matches by identity only; the tags play no part here.
        return !stack.isEmpty() && stack.getFluid().isSame(USED_OIL.get());
    }

    /** True for engine coolant, any fluid tagged {@link #COOLANTS}, or plain water. */
    public static boolean isCoolant(FluidStack stack) {
        // Water's 0.5 is positive, so water passes as a coolant even though it cools at half
        // strength.
        return coolingQuality(stack) > 0.0;
    }

    /**
     * How well a fluid cools: {@code 1.0} = full strength (engine coolant, and anything in
     * {@link #COOLANTS}), {@link #WATER_COOLING} for plain water, {@code 0.0} for anything else.
     */
    public static double coolingQuality(FluidStack stack) {
        if (stack.isEmpty()) return 0.0;
        Fluid fluid = stack.getFluid();
        // The COOLANTS tag is checked before water, so water placed in that tag scores 1.0 rather
        // than 0.5.
        if (fluid.isSame(COOLANT.get()) || fluid.builtInRegistryHolder().is(COOLANTS)) return 1.0;
        // Fluids.WATER.isSame also accepts flowing water, so either form scores WATER_COOLING.
        if (fluid.isSame(Fluids.WATER)) return WATER_COOLING;
        return 0.0;
    }

    /**
     * This data-generation callback is shared by every bucket. It writes a model for the bucket
     * item that is parented to NeoForge's item/bucket and uses the dynamic fluid container loader.
     * One model layout therefore draws each bucket's fluid from that fluid's own textures and
     * tint, with no per-bucket texture.
     */
    private static void bucketModel(DataGenContext<Item, BucketItem> ctx, RegistrateItemModelProvider prov) {
        // ctx.get() is the registered BucketItem, and its content field names the fluid the loader
        // draws.
        prov.withExistingParent(ctx.getName(), ResourceLocation.fromNamespaceAndPath("neoforge", "item/bucket"))
                .customLoader(DynamicFluidContainerModelBuilder::begin)
                .fluid(ctx.get().content);
    }

    /** Server-side burst of vapour particles where a fluid just boiled off. */
    private static void vapourCloud(ServerLevel level, BlockPos pos) {
        // Both bursts are centred on the block 0.4 above its base, with a spread of 0.4
        // horizontally and 0.3 vertically. The first sends 30 cloud particles at speed 0.08, and
        // the second sends 10 poof particles at speed 0.05.
        level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                30, 0.4, 0.3, 0.4, 0.08);
        // sendParticles goes out from the server to nearby clients, which is why onVaporize uses
        // this helper only when no player is involved.
        level.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                10, 0.4, 0.3, 0.4, 0.05);
    }

    // === Fluid types ===
    // Each fluid gets its own FluidType carrying its still/flow textures and tint colour.

    private static FluidBuilder.FluidTypeFactory tinted(int argb) {
        // Every fluid except nitrous oxide goes through this overload, so only nitrous oxide boils
        // off on placement.
        return tinted(argb, false);
    }

    /**
     * @param boilsInCold if true, the fluid always vaporizes on placement, boiling off with a hiss and a
     *                    cloud of vapour instead of forming a fluid block.
     */
    private static FluidBuilder.FluidTypeFactory tinted(int argb, boolean boilsInCold) {
        // Returns the factory that Registrate calls with the builder's properties and still/flow
        // textures. The anonymous FluidType captures those textures, argb and boilsInCold, and the
        // bucket fill and empty sounds are added to the properties before the type is constructed.
        return (properties, still, flow) -> new FluidType(
                properties.sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                        .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)) {
            @Override
            public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
                // With boilsInCold set, the answer is true at every position; otherwise the base
                // FluidType decides, so the other fluids keep its default behaviour.
                return boilsInCold || super.isVaporizedOnPlacement(level, pos, stack);
            }

            @Override
            public void onVaporize(Player player, Level level, BlockPos pos, FluidStack stack) {
                // Fluids that do not boil hand off to the default vaporize behaviour and skip the
                // custom hiss and vapour.
                if (!boilsInCold) {
                    super.onVaporize(player, level, pos, stack);
                    return;
                }
                // The pitch is 1.6 plus the difference of two uniform floats scaled by 0.4, so it
                // ranges from about 1.2 to 2.0 and clusters around 1.6. For example, draws of 0.9
                // and 0.2 give 1.6 + 0.7 × 0.4 = 1.88.
                level.playSound(player, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8F,
                        1.6F + (level.random.nextFloat() - level.random.nextFloat()) * 0.4F);
                // On the server, particles are spawned only when there is no player, through
                // vapourCloud; the client branch below draws the effect when a player is involved.
                if (level instanceof ServerLevel server) {
                    // With a player involved the vapour is spawned client-side; otherwise send it from here.
                    if (player == null) vapourCloud(server, pos);
                } else {
                    // Client side: rising vapour spread across the block.
                    for (int i = 0; i < 30; i++) {
                        // Thirty particles are spawned, and every third one is a poof, giving ten
                        // poofs and twenty clouds. Each is placed at random inside the block up to
                        // 0.6 high and rises at 0.05 to 0.15 with sideways drift within ±0.06.
                        level.addAlwaysVisibleParticle(
                                i % 3 == 0 ? ParticleTypes.POOF : ParticleTypes.CLOUD,
                                pos.getX() + level.random.nextDouble(),
                                pos.getY() + level.random.nextDouble() * 0.6,
                                pos.getZ() + level.random.nextDouble(),
                                (level.random.nextDouble() - 0.5) * 0.12,
                                0.05 + level.random.nextDouble() * 0.10,
                                (level.random.nextDouble() - 0.5) * 0.12);
                    }
                }
            }

            // Client rendering hooks take their textures from the factory arguments, and every
            // tint overload returns the same argb. The colour therefore never varies with stack
            // contents, fluid state or position.
            public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                consumer.accept(new IClientFluidTypeExtensions() {
                    public ResourceLocation getStillTexture() {
                        return still;
                    }

                    public ResourceLocation getFlowingTexture() {
                        return flow;
                    }

                    // The tint is multiplied over the shared THIN and THICK textures, which is
                    // what makes those texture sets show up as different fluids.
                    public int getTintColor() {
                        return argb;
                    }

                    public int getTintColor(FluidStack stack) {
                        return argb;
                    }

                    public int getTintColor(FluidState state, BlockAndTintGetter getter, BlockPos pos) {
                        return argb;
                    }
                });
            }
        };
    }
}
