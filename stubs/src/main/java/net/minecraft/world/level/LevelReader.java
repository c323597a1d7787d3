// Stand-in for Minecraft's LevelReader: what can be read from a level (blocks, chunks, light, biomes).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;

public interface LevelReader extends BlockAndTintGetter, SignalGetter {
    boolean isClientSide();

    boolean hasChunk(int chunkX, int chunkZ);

    RegistryAccess registryAccess();

    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    default Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    default boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    /** Whether every chunk within range of the centre is loaded. */
    default boolean isAreaLoaded(BlockPos center, int range) {
        for (int cx = (center.getX() - range) >> 4; cx <= (center.getX() + range) >> 4; cx++)
            for (int cz = (center.getZ() - range) >> 4; cz <= (center.getZ() + range) >> 4; cz++)
                if (!hasChunk(cx, cz)) return false;
        return true;
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default int getSeaLevel() {
        return 63;
    }
}
