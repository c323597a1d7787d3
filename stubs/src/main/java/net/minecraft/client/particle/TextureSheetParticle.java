// Stand-in for Minecraft's TextureSheetParticle: a camera-facing quad showing one sprite of its set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void pickSprite(SpriteSet sprites) {
        setSprite(sprites.get(random));
    }

    /** Steps through the set as the particle ages, first sprite at birth, last at the end of life. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    @Override
    protected float getU0() {
        return sprite == null ? 0f : sprite.getU0();
    }

    @Override
    protected float getU1() {
        return sprite == null ? 1f : sprite.getU1();
    }

    @Override
    protected float getV0() {
        return sprite == null ? 0f : sprite.getV0();
    }

    @Override
    protected float getV1() {
        return sprite == null ? 1f : sprite.getV1();
    }
}
