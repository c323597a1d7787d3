// Stand-in for Minecraft's Fluids: the built-in fluids this mod names (no fluid here spreads).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Empty());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Flowing("water"));
    public static final FlowingFluid WATER = register("water", new Source("water"));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Flowing("lava"));
    public static final FlowingFluid LAVA = register("lava", new Source("lava"));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.fromNamespaceAndPath("minecraft", name), fluid);
    }

    private static final class Empty extends Fluid {
        @Override
        public Item getBucket() {
            return Items.AIR;
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return 0;
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return Blocks.AIR.defaultBlockState();
        }

        @Override
        protected boolean isEmpty() {
            return true;
        }
    }

    /** Water or lava. */
    private abstract static class Plain extends FlowingFluid {
        /**
         * Water and lava share one class in this stub, told apart only by this string, whereas
         * Minecraft gives each its own fluid class with its own flow rules.
         */
        private final String kind;

        Plain(String kind) {
            this.kind = kind;
        }

        private boolean water() {
            return "water".equals(kind);
        }

        @Override
        public Fluid getFlowing() {
            return water() ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return water() ? WATER : LAVA;
        }

        @Override
        public Item getBucket() {
            return water() ? Items.WATER_BUCKET : Items.LAVA_BUCKET;
        }

        @Override
        public boolean isSame(Fluid fluid) {
            return fluid == getSource() || fluid == getFlowing();
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            Block block = water() ? Blocks.WATER : Blocks.LAVA;
            return block.defaultBlockState().setValue(LiquidBlock.LEVEL, legacyLevel(state));
        }
    }

    private static final class Source extends Plain {
        Source(String kind) {
            super(kind);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }
    }

    private static final class Flowing extends Plain {
        Flowing(String kind) {
            super(kind);
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
