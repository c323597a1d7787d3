// Stand-in for Minecraft's TextureAtlas: hands out one sprite per texture name, each laid in its own cell of a grid.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");
    /** Cells along each side of the atlas. */
    private static final int CELLS = 64;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int cell = sprites.size() % (CELLS * CELLS);
            float size = 1f / CELLS;
            float u = (cell % CELLS) * size;
            float v = (cell / CELLS) * size;
            return new TextureAtlasSprite(location, new SpriteContents(n), u, u + size, v, v + size);
        });
    }
}
