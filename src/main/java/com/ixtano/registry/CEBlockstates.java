package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.CESpriteShifts;
import com.ixtano.content.CasingStyle;
import com.ixtano.content.Encasing;
import com.ixtano.content.EngineCasedCogwheelBlock;
import com.ixtano.content.EngineCasedShaftBlock;
import com.ixtano.content.EngineCasingBlock;
import com.ixtano.content.airflow.ExhaustManifoldBlock;
import com.ixtano.content.airflow.HeatExchangerBlock;
import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.content.battery.BatteryBlock;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.sump.SumpBlock;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.decoration.encasing.EncasableBlock;
import com.simibubi.create.content.decoration.encasing.EncasingRegistry;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.data.AssetLookup;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;

/**
 * Block-state/model helpers for the engine parts.
 */
final class CEBlockstates {
    private CEBlockstates() {}

    /**
     * Common properties for engine parts: not occluding, but still counted as solid.
     */
    static BlockBehaviour.Properties part(BlockBehaviour.Properties properties) {
        // forceSolidOn keeps the part counted as solid even though noOcclusion stops it from
        // culling neighbouring faces.
        return properties.noOcclusion().forceSolidOn();
    }


    /**
     * Shaft model: the block's own base model until shell-cased, then the styled casing's
     * "encased" model (or the window model when windowed).
     */
    static ModelFile shaftModel(final DataGenContext<Block, ? extends Block> context, final RegistrateBlockstateProvider provider,
        final BlockState state) {
        // Unencased blocks keep their own base model whatever STYLE holds.
        if (state.getValue(Encasing.ENCASED)) {
            return provider.models()
                .getExistingFile(provider.modLoc(state.hasProperty(Encasing.WINDOWED) && state.getValue(Encasing.WINDOWED)
                    ? "block/engine_casing/window" : "block/" + casingModelFolder(state.getValue(Encasing.STYLE)) + "/encased"));
        }
        return AssetLookup.partialBaseModel(context, provider);
    }

    /** Y rotation turning a model authored facing {@code south} toward {@code facing}. */
    static int southTurn(final Direction facing) {
        // Block-state Y rotation turns clockwise seen from above, so south reaches west after 90
        // degrees.
        return switch (facing) {
            case WEST -> 90;
            case NORTH -> 180;
            case EAST -> 270;
            default -> 0;
        };
    }

    /** Sump model rotated to its facing. */
    static <T extends SumpBlock> void sumpBlockstate(final DataGenContext<Block, T> context, final RegistrateBlockstateProvider provider) {
        provider.getVariantBuilder(context.get()).forAllStates(
            state -> ConfiguredModel.builder().modelFile(AssetLookup.partialBaseModel(context, provider))
                .rotationY(southTurn(state.getValue(SumpBlock.FACING))).build());
    }

    /**
     * Axis-rotated variants, ignoring the paint/compression properties and any extra ones given.
     */
    static <T extends Block> void axisIgnoringPaint(final DataGenContext<Block, T> context, final RegistrateBlockstateProvider provider,
        final Function<BlockState, ModelFile> model, final Property<?>... alsoIgnored) {
        // Ignored properties collapse into a single variant, so paint and compression never
        // multiply the variant count.
        final ArrayList<Property<?>> ignored = new ArrayList<>(List.of(alsoIgnored));
        ignored.addAll(List.of(paintIgnored(context.get())));
        provider.getVariantBuilder(context.get()).forAllStatesExcept(state -> {
            // The model is authored along Y. X needs x=90 plus y=90, and Z needs x=90 plus y=180.
            final var axis = state.getValue(RotatedPillarKineticBlock.AXIS);
            return ConfiguredModel.builder().modelFile(model.apply(state))
                .rotationX(axis == Direction.Axis.Y ? 0 : 90)
                .rotationY(axis == Direction.Axis.X ? 90 : (axis == Direction.Axis.Z ? 180 : 0)).build();
        }, ignored.toArray(new Property[0]));
    }

    /**
     * One model per state, ignoring the paint/compression properties.
     */
    static <T extends Block> void simpleIgnoringPaint(final DataGenContext<Block, T> context, final RegistrateBlockstateProvider provider,
        final Function<BlockState, ModelFile> model) {
        provider.getVariantBuilder(context.get()).forAllStatesExcept(state ->
            ConfiguredModel.builder().modelFile(model.apply(state)).build(),
            paintIgnored(context.get()));
    }

    /**
     * Directional-block model (data generation).
     */
    static <T extends Block> void directionalIgnoringPaint(final DataGenContext<Block, T> context, final RegistrateBlockstateProvider provider,
        final Function<BlockState, ModelFile> model) {
        provider.getVariantBuilder(context.get()).forAllStatesExcept(state -> {
            final Direction facing = state.getValue(DirectionalBlock.FACING);
            // The model faces up. DOWN flips it 180 degrees, and horizontal facings tip it 90
            // degrees, then turn it by toYRot + 180. For example, EAST gives (270 + 180) % 360 =
            // 90, and NORTH gives 0.
            return ConfiguredModel.builder().modelFile(model.apply(state))
                .rotationX(facing == Direction.UP ? 0 : (facing == Direction.DOWN ? 180 : 90))
                .rotationY(facing.getAxis().isVertical() ? 0 : ((int) facing.toYRot() + 180) % 360).build();
        }, paintIgnored(context.get()));
    }

    /** The paint / compression properties this block's state actually has. */
    static Property<?>[] paintIgnored(final Block block) {
        // Only properties the block's state actually has are returned, so blocks with none of them
        // get an empty array.
        final BlockState state = block.defaultBlockState();
        return Stream.of(Encasing.PAINT, CylinderBlock.COMPRESSION,
                CylinderBlock.RINGS, RotorHousingBlock.COMPRESSION)
            .filter(state::hasProperty)
            .toArray(Property[]::new);
    }

    /** Compose the head's modular model (injector / plug / assist / coil). */
    static ModelFile headModel(final DataGenContext<Block, CylinderHeadBlock> context, final RegistrateBlockstateProvider provider,
        final BlockState state) {
        final boolean injector = state.getValue(CylinderHeadBlock.HAS_INJECTOR);
        final boolean plug = state.getValue(CylinderHeadBlock.HAS_SPARK_PLUG);
        // Assist only counts with an injector fitted, and coil only counts with a plug, so a stray
        // flag never picks a model.
        final boolean assist = injector && state.getValue(CylinderHeadBlock.HAS_ASSIST);
        final boolean coil = plug && state.getValue(CylinderHeadBlock.HAS_COIL);
        if (assist) {
            return plug
                ? (coil
                    ? AssetLookup.partialBaseModel(context, provider, "injector_assist", "plug", "coil")
                    : AssetLookup.partialBaseModel(context, provider, "injector_assist", "plug"))
                : AssetLookup.partialBaseModel(context, provider, "injector_assist");
        }
        if (injector && plug) {
            return coil
                ? AssetLookup.partialBaseModel(context, provider, "injector", "plug", "coil")
                : AssetLookup.partialBaseModel(context, provider, "injector", "plug");
        }
        if (plug) {
            return coil
                ? AssetLookup.partialBaseModel(context, provider, "plug", "coil")
                : AssetLookup.partialBaseModel(context, provider, "plug");
        }
        // Neither plug nor assist: the injector part if fitted, otherwise the bare head.
        return injector ? AssetLookup.partialBaseModel(context, provider, "injector")
            : AssetLookup.partialBaseModel(context, provider);
    }

    /** Cylinder model: the block's base model, or the styled casing block model once shell-cased. */
    static ModelFile cylinderModel(final DataGenContext<Block, ? extends Block> context, final RegistrateBlockstateProvider provider,
        final BlockState state) {
        // Cased cylinders reuse the casing's full block model rather than an "encased" variant.
        return state.getValue(Encasing.ENCASED)
            ? provider.models().getExistingFile(provider.modLoc("block/" + casingModelFolder(state.getValue(Encasing.STYLE)) + "/block"))
            : AssetLookup.partialBaseModel(context, provider);
    }

    /** The casing model folder a given cased style draws from ("engine_casing", "engine_<style>_casing"). */
    static String casingModelFolder(final CasingStyle style) {
        // PLAIN maps to "engine_casing". A style whose serialized name is riveted maps to
        // "engine_riveted_casing".
        return style == CasingStyle.PLAIN ? "engine_casing" : "engine_" + style.getSerializedName() + "_casing";
    }

    // --- Shell casing: a block shows a connected styled casing when it can host one and is shell-cased.

    /** Styled-casing surface on every face while shell-cased. */
    static <B extends Block, P> BlockBuilder<B, P> casedPart(final BlockBuilder<B, P> builder) {
        return casedFaces(builder, (state, face) -> state.getValue(Encasing.ENCASED));
    }

    /**
     * Styled-casing surface on a host the drivetrain shaft passes through: styled casing on the
     * four faces off the axis, the axis faces left unconnected.
     */
    static <B extends Block, P> BlockBuilder<B, P> casedShaftPart(final BlockBuilder<B, P> builder) {
        // Faces on the shaft axis never connect, which leaves the shaft ends visible.
        return casedFaces(builder, (state, face) -> state.getValue(Encasing.ENCASED)
            && face.getAxis() != state.getValue(RotatedPillarKineticBlock.AXIS));
    }

    /** Like {@link #casedPart}, but with a host-specific face predicate (eg. around a shaft hole). */
    static <B extends Block, P> BlockBuilder<B, P> casedFaces(final BlockBuilder<B, P> builder,
        final BiPredicate<BlockState, Direction> faces) {
        // Both hooks are needed: one supplies the connected-texture behaviour, the other decides
        // per state and face where the casing connects.
        return builder
            .onRegister(CreateRegistrate.connectedTextures(() -> CESpriteShifts.STYLED_CASING_BEHAVIOUR.get()))
            .onRegister(CreateRegistrate.casingConnectivity((block, cc) -> cc.make(block, CESpriteShifts.ENGINE_CASING, faces)));
    }

    // --- Casing-encasable drivetrain pieces (analog of Create's "andesite"/"brass" casings) ---

    /**
     * A shaft encased in engine casing of the given style; it drops the plain shaft.
     */
    static BlockEntry<EngineCasedShaftBlock> casedShaft(final String name, final CasingStyle style,
        final BlockEntry<EngineCasingBlock> casing) {
        // The block only exists as an encasing variant of Create's shaft, and breaking it gives
        // the plain shaft back rather than the casing.
        return IxtaNo.REGISTRATE.block(name, p -> new EngineCasedShaftBlock(p, casing::get))
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.METAL).noOcclusion())
            .transform(TagGen.pickaxeOnly())
            .blockstate((context, provider) -> axisIgnoringPaint(context, provider, state -> provider.models()
                .getExistingFile(provider.modLoc("block/" + name + "/block"))))
            // connected casing texture of the style; the faces on the shaft axis don't connect
            .onRegister(CreateRegistrate.connectedTextures(
                () -> CESpriteShifts.CASING_BEHAVIOUR.apply(CESpriteShifts.forStyle(style))))
            .onRegister(CreateRegistrate.casingConnectivity((block, cc) -> cc.make(block,
                CESpriteShifts.forStyle(style),
                (s, f) -> f.getAxis() != s.getValue(RotatedPillarKineticBlock.AXIS))))
            .transform(EncasingRegistry.addVariantTo(AllBlocks.SHAFT))
            .loot((tables, block) -> tables.dropOther(block, AllBlocks.SHAFT.get()))
            .register();
    }

    /** The cased cogwheel twin of a cog; it drops the cog. */
    static <E extends Block & EncasableBlock>
        BlockEntry<EngineCasedCogwheelBlock> casedCogwheelBlock(final String name, final CasingStyle style,
            final BlockEntry<EngineCasingBlock> casing, final boolean large, final BlockEntry<E> cog) {
        // Registered as an encasing variant of the given cog and drops that cog, so the casing
        // itself is never returned by the drop.
        return IxtaNo.REGISTRATE.block(name, p -> new EngineCasedCogwheelBlock(p, large, casing::get))
            .transform(casedCogwheel(name, style))
            .transform(EncasingRegistry.addVariantTo(cog))
            .loot((tables, block) -> tables.dropOther(block, cog.get()))
            .register();
    }

    /** A casing-encased cogwheel in the plain style. */
    static <B extends EncasedCogwheelBlock, P> NonNullUnaryOperator<BlockBuilder<B, P>> casedCogwheel(final String name) {
        // Shorthand for the plain style.
        return casedCogwheel(name, CasingStyle.PLAIN);
    }

    /** Shared setup for a casing-encased cogwheel of the given style. */
    static <B extends EncasedCogwheelBlock, P> NonNullUnaryOperator<BlockBuilder<B, P>> casedCogwheel(
        final String name, final CasingStyle style) {
        return b -> b.initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.METAL).noOcclusion())
            .transform(TagGen.pickaxeOnly())
            .blockstate((context, provider) -> axisIgnoringPaint(context, provider, state -> {
                final boolean top = state.getValue(EncasedCogwheelBlock.TOP_SHAFT);
                final boolean bottom = state.getValue(EncasedCogwheelBlock.BOTTOM_SHAFT);
                // The suffix follows which shafts stick out: both gives "_top_bottom", then "_top"
                // or "_bottom", and neither gives no suffix.
                final String shafts = top && bottom ? "_top_bottom" : (top ? "_top" : (bottom ? "_bottom" : ""));
                return provider.models().getExistingFile(provider.modLoc("block/" + name + "/block" + shafts));
            }))
            .onRegister(CreateRegistrate.connectedTextures(
                () -> CESpriteShifts.COG_BEHAVIOUR.apply(CESpriteShifts.forStyle(style))))
            // only the faces on the drive axis that have no shaft sticking out connect
            .onRegister(CreateRegistrate.casingConnectivity((block, cc) -> cc.make(block,
                CESpriteShifts.forStyle(style),
                (s, f) -> f.getAxis() == s.getValue(RotatedPillarKineticBlock.AXIS)
                    && !s.getValue(f.getAxisDirection() == Direction.AxisDirection.POSITIVE
                        ? EncasedCogwheelBlock.TOP_SHAFT : EncasedCogwheelBlock.BOTTOM_SHAFT))));
    }

    /**
     * Registers every engine display source on this block, status first, then the running-state readouts.
     */
    static <B extends Block, P> BlockBuilder<B, P> engineReadouts(final BlockBuilder<B, P> builder) {
        // Sources are added in this order: status first, then the readouts.
        return builder
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_STATUS))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_SPEED))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_POWER))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_LOAD))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_TEMPERATURE))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_OIL))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_BOOST))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_TORQUE))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_FAULT))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_SMOOTHNESS))
            .transform(DisplaySource.displaySource(CEDisplaySources.ENGINE_WEAR));
    }

    /**
     * A pipe-network part (manifold or heat exchanger) as a multipart: a {@code core} (a prebaked
     * core per connection shape for "_manifold" blocks) plus an {@code arm_<dir>} piece for each
     * connected face, a {@code glow_<dir>} layer on connected faces while hot (if the block has
     * that property), and the styled casing block model once shell-cased.
     */
    static <T extends ManifoldBlock> void pipeBlockstate(final DataGenContext<Block, T> context,
        final RegistrateBlockstateProvider provider) {
        final String name = context.getName();
        final var builder = provider.getMultipartBuilder(context.get());
        // Only blocks whose name ends in "_manifold" need the prebaked per-shape cores; every
        // other pipe part has a single "core" model.
        if (name.endsWith("_manifold")) {
            // 1 << 6 = 64 masks, one per combination of the six faces. Each core part is
            // conditioned on all six connections, so exactly one core matches any unencased state.
            for (int mask = 0; mask < (1 << Direction.values().length); mask++) {
                final var part = builder.part().modelFile(pipeModel(provider, name, coreFor(mask))).addModel();
                for (Direction d : Direction.values())
                    part.condition(ManifoldBlock.CONNECTIONS.get(d), (mask >> d.ordinal() & 1) == 1);
                // Every pipe piece is hidden while shell-cased, and the casing parts below take
                // over.
                part.condition(Encasing.ENCASED, false)
                    .end();
            }
        } else
            builder.part().modelFile(pipeModel(provider, name, "core")).addModel()
                .condition(Encasing.ENCASED, false)
                .end();
        // One arm per connected face, added on top of whichever core matched.
        for (Direction d : Direction.values())
            builder.part().modelFile(pipeModel(provider, name, "arm_" + d.getName())).addModel()
                .condition(ManifoldBlock.CONNECTIONS.get(d), true)
                .condition(Encasing.ENCASED, false)
                .end();
        // glow on the connected faces while hot
        if (context.get().defaultBlockState().hasProperty(ExhaustManifoldBlock.HOT))
            for (Direction d : Direction.values())
                builder.part().modelFile(pipeModel(provider, name, "glow_" + d.getName())).addModel()
                    .condition(ManifoldBlock.CONNECTIONS.get(d), true)
                    .condition(ExhaustManifoldBlock.HOT, true)
                    .condition(Encasing.ENCASED, false)
                    .end();
        // shell-cased: the same engine_*_casing block models as the styled engine casing
        for (CasingStyle style : new CasingStyle[] { CasingStyle.PLAIN, CasingStyle.RIVETED, CasingStyle.LOUVRED })
            builder.part()
                .modelFile(provider.models()
                    .getExistingFile(provider.modLoc("block/" + casingModelFolder(style) + "/block"))).addModel()
                .condition(Encasing.ENCASED, true)
                .condition(Encasing.STYLE, style)
                .end();
    }

    /**
     * Drops the block with its wear and failure components copied from the block entity,
     * provided it survives an explosion.
     */
    static <B extends Block> void keepsWear(final RegistrateBlockLootTables tables, final B block) {
        // One roll, and nothing drops when the explosion check fails. Wear and failed state travel
        // with the item from the block entity.
        tables.add(block, LootTable.lootTable().withPool(LootPool.lootPool()
            .setRolls(ConstantValue.exactly(1))
            .when(ExplosionCondition.survivesExplosion())
            .add(LootItem.lootTableItem(block).apply(
                CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                    .include(CEComponents.WEAR.get()).include(CEComponents.FAILED.get())))));
    }

    /**
     * Battery multipart: a body model per join mask, plus a dark face and the charge gauge
     * stages on each unjoined side.
     */
    static void batteryBlockstate(final DataGenContext<Block, BatteryBlock> context,
        final RegistrateBlockstateProvider provider) {
        final var builder = provider.getMultipartBuilder(context.get());
        final var joins = new BooleanProperty[] {
            BatteryBlock.NORTH, BatteryBlock.EAST, BatteryBlock.SOUTH, BatteryBlock.WEST, BatteryBlock.UP };
        // one "j<bits>" body model per combination of the five joins
        for (int bits = 0; bits < 32; bits++) {
            final StringBuilder joint = new StringBuilder("j");
            for (int i = 0; i < joins.length; i++)
                joint.append((bits >> i & 1) != 0 ? '1' : '0');
            final var part = builder.part()
                .modelFile(AssetLookup.partialBaseModel(context, provider, joint.toString())).addModel();
            // Each body part is conditioned on all five joins, so exactly one body model matches
            // any state.
            for (int i = 0; i < joins.length; i++)
                part.condition(joins[i], (bits >> i & 1) != 0);
            part.end();
        }
        final String[] dirs = { "north", "east", "south", "west" };
        // Only the four horizontal sides get a dark face and a gauge; UP is joined or not without
        // a face of its own.
        for (int i = 0; i < 4; i++) {
            builder.part().modelFile(AssetLookup.partialBaseModel(context, provider, "dark", dirs[i])).addModel()
                .condition(joins[i], false)
                .end();
            // Gauge stages cover CHARGE 1 to 4. A charge of 0 matches no stage, so only the dark
            // face shows.
            for (int level = 1; level <= 4; level++)
                builder.part()
                    .modelFile(AssetLookup.partialBaseModel(context, provider, "gauge", String.valueOf(level), dirs[i]))
                    .addModel()
                    .condition(joins[i], false)
                    .condition(BatteryBlock.CHARGE, level).end();
        }
    }

    /**
     * The manifold multipart plus a glow layer for the kindled and the seething heat level.
     */
    static void heatExchangerBlockstate(final DataGenContext<Block, HeatExchangerBlock> context,
        final RegistrateBlockstateProvider provider) {
        pipeBlockstate(context, provider);
        // Asking for the multipart builder again returns the one pipeBlockstate already filled, so
        // these glow parts are added to the pipe parts.
        final var builder = provider.getMultipartBuilder(context.get());
        builder.part().modelFile(pipeModel(provider, context.getName(), "glow_kindled")).addModel()
            .condition(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.KINDLED)
            .end();
        builder.part().modelFile(pipeModel(provider, context.getName(), "glow_seething")).addModel()
            .condition(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.SEETHING)
            .end();
    }

    /** The prebaked core model for a connection mask: straights and tees by axis, else core/elbow. */
    static String coreFor(final int mask) {
        // Bits follow Direction ordinals, the same order pipeBlockstate uses to build the mask.
        // With DOWN=0 and UP=1, mask 3 is down+up and gives "core_straight_y"; adding NORTH (mask
        // 7) gives "core_tee_y"; down+north (mask 5) is an elbow. Zero, one, four or more
        // connections, or three with no opposite pair, give plain "core".
        final int count = Integer.bitCount(mask);
        for (Direction.Axis axis : Direction.Axis.values()) {
            // An axis is pinned when both of its opposite faces are connected. Two or three bits
            // can pin at most one axis, so the order of the axes never changes the result.
            final boolean pinned = (mask >> Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE).ordinal()
                & 1) == 1
                && (mask >> Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE).ordinal() & 1) == 1;
            if (pinned && count == 2)
                return "core_straight_" + axis.getName();
            if (pinned && count == 3)
                return "core_tee_" + axis.getName();
        }
        return count == 2 ? "core_elbow" : "core";
    }

    /** A sibling pipe piece as an existing model. */
    static ModelFile pipeModel(final RegistrateBlockstateProvider provider, final String name, final String part) {
        // Pieces live under block/<name>/<part>, and each one must already exist as a model file.
        return provider.models().getExistingFile(provider.modLoc("block/" + name + "/" + part));
    }
}
