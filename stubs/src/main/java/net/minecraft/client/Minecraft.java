// Stand-in for Minecraft's Minecraft (the client): holds the player, level, screen, HUD, font, sounds and particles, and ticks them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final TextureManager textureManager = new TextureManager();
    public final ParticleEngine particleEngine = new ParticleEngine(textureManager);
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window(854, 480, 2.0);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();

    public Minecraft() {
        instance = this;
    }

    public static synchronized Minecraft getInstance() {
        // This stub creates a client on first call; the game's getInstance only returns the one
        // made at startup.
        if (instance == null) new Minecraft();
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ParticleEngine getParticleEngine() {
        return particleEngine;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return textureManager.getAtlas(atlas)::getSprite;
    }

    public Window getWindow() {
        return window;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** The entity the view is from: the player. */
    @Nullable
    public Entity getCameraEntity() {
        // Always the player in this stub; the game returns its camera entity, which can be another
        // entity, as when spectating.
        return player;
    }

    /** Puts the client in a level, or takes it out (null), with the given player. */
    public void setLevel(@Nullable ClientLevel level, @Nullable LocalPlayer player) {
        this.level = level;
        this.player = player;
        particleEngine.setLevel(level);
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        // A null screen simply clears the screen here; the game may open the title or death screen
        // instead.
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Draws the open screen into a fresh recording; null when no screen is open. */
    @Nullable
    public GuiGraphics renderScreen(int mouseX, int mouseY, float partialTick) {
        if (screen == null) return null;
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        screen.render(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }

    /** One client tick: the screen, the HUD, particles, the renderer's clock, the camera and the sounds. */
    public void tick() {
        if (screen != null) screen.tick();
        gui.tick();
        if (level != null) {
            particleEngine.tick();
            levelRenderer.tick();
        }
        Entity viewer = getCameraEntity();
        if (viewer != null) {
            Camera camera = gameRenderer.getMainCamera();
            camera.setPosition(viewer.getEyePosition());
            camera.setRotation(viewer.getYRot(), viewer.getXRot());
            soundManager.updateSource(camera);
        }
        soundManager.tick(false);
    }
}
