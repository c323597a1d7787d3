// Stand-in for Minecraft's Blocks: the built-in blocks this mod names, registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
    /**
     * Minecraft's stone also requires the correct tool for drops; these properties do not set
     * that.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of()
            .mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F)
            .noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of()
            .mapColor(MapColor.FIRE).replaceable().noCollission().strength(100.0F).lightLevel(state -> 15).noLootTable()));
    /**
     * Minecraft makes these a FireBlock and a SoulFireBlock; here both are the plain
     * BaseFireBlock.
     */
    public static final Block FIRE = register("fire", new BaseFireBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE)
            .replaceable().noCollission().strength(0.0F).lightLevel(state -> 15).noLootTable()));
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.ICE).replaceable().noCollission().strength(0.0F).lightLevel(state -> 10).noLootTable()));
    /**
     * Minecraft uses MagmaBlock here; this is a plain Block.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_BLACK).lightLevel(state -> 3).strength(0.5F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.FIRE).strength(5.0F, 6.0F).isRedstoneConductor((s, l, p) -> false)));
    public static final Block LEVER = register("lever", new LeverBlock(BlockBehaviour.Properties.of().noCollission()
            .strength(0.5F)));
    public static final Block LIGHT_WEIGHTED_PRESSURE_PLATE = register("light_weighted_pressure_plate",
            new WeightedPressurePlateBlock(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).noCollission().strength(0.5F)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.PODZOL).strength(2.0F).lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0)
            .noOcclusion()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
