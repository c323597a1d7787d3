// The stand-in host's client side for the console: the open screen, drawn frames, particles, sounds, tints and block models.
package host;

import com.ixtano.client.HeadphoneMuffle;
import com.ixtano.client.StarvedStreams;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.CreateClient;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import dev.ryanhcode.sable.sound.SubLevelSoundInstance;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.lwjgl.openal.AL10;

final class ClientView {
    /** Chunks around the player whose block entities are drawn. */
    private static final int DRAWN_CHUNKS = 4;
    /** Reach of the crosshair, in blocks. */
    private static final double REACH = 5;

    private final Minecraft minecraft = Minecraft.getInstance();
    private final Consumer<String> out;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private Screen shownScreen;

    ClientView(Consumer<String> out) {
        this.out = out;
    }

    // ---- screens

    /** Prints the open screen's text, a row per line; texts on one row are joined by " | ". */
    void screen() {
        shownScreen = minecraft.screen;
        if (minecraft.screen == null) {
            out.accept("[screen] (none)");
            return;
        }
        // The screen is drawn with the mouse at -1, -1 and partial tick 0, so widgets on screen
        // show as not hovered, unlike the game, which passes the cursor's position.
        GuiGraphics drawn = minecraft.renderScreen(-1, -1, 0f);
        out.accept("[screen] " + minecraft.screen.getClass().getSimpleName() + ": " + minecraft.screen.getTitle().getString()
                + " (" + drawn.fills() + " fills)");
        Map<Integer, List<String>> rows = new TreeMap<>();
        for (GuiGraphics.Text text : drawn.texts()) rows.computeIfAbsent(text.y(), y -> new ArrayList<>()).add(text.text());
        rows.values().forEach(row -> out.accept("[screen] " + String.join(" | ", row)));
    }

    /** After each console line: a screen that opened is printed, one that closed is said to be closed. */
    void screenChanged() {
        if (minecraft.screen == shownScreen) return;
        if (minecraft.screen == null) {
            shownScreen = null;
            out.accept("[screen] closed");
        } else {
            screen();
        }
    }

    /** Types the text into the screen's focused widget, a key at a time. */
    void type(String text) {
        Screen screen = openScreen();
        int taken = 0;
        // Each character goes only to charTyped, with no modifiers. The game also sends keyPressed
        // for each key, so an Enter or Backspace written into the text does nothing here.
        for (char c : text.toCharArray()) if (screen.charTyped(c, 0)) taken++;
        out.accept("typed " + taken + " of " + text.length() + " characters");
    }

    /** Ctrl+V: the focused widget takes the clipboard's text. */
    void paste() {
        boolean taken = openScreen().keyPressed(86, 0, 2);
        out.accept(taken ? "pasted " + minecraft.keyboardHandler.getClipboard().length() + " characters" : "nothing took the paste");
    }

    /** Clicks the middle of the widget whose label is the given text (case ignored). */
    void click(String label) {
        Screen screen = openScreen();
        List<String> labels = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget widget)) continue;
            String message = widget.getMessage().getString();
            labels.add(message);
            if (!message.equalsIgnoreCase(label)) continue;
            // Only the press is sent. The game also sends mouseReleased when the button comes up,
            // so a widget that acts on release sees nothing here.
            boolean taken = screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
            out.accept("clicked " + message + (taken ? "" : " (nothing happened)"));
            return;
        }
        throw new Console.BadLine("click: no widget labelled " + label + " (there are " + labels + ")");
    }

    private Screen openScreen() {
        if (minecraft.screen == null) throw new Console.BadLine("no screen is open");
        return minecraft.screen;
    }

    // ---- frames

    /**
     * Draws frames as the game's level renderer does, between two ticks: the frame event, the camera's angles, the
     * crosshair target, every block entity renderer and visual near the player, the stage events, particles. Prints
     * what the renderers ran, the most the camera was turned and the last frame's batches. With ticks, the game ticks
     * that many times, drawing the frames after each tick, as it runs.
     */
    void render(int frames, int ticks, Runnable tick) {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null) throw new Console.BadLine("render: not in a level");
        Camera camera = minecraft.gameRenderer.getMainCamera();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        buffers.takeBatches();
        List<BlockEntity> near = blockEntitiesNear(level, player);
        int rounds = Math.max(1, ticks);
        Map<String, Integer> drawn = new TreeMap<>();
        VisualizationContext context = new VisualizationContext() {
            @Override
            public dev.engine_room.flywheel.api.instance.InstancerProvider instancerProvider() {
                return new dev.engine_room.flywheel.api.instance.InstancerProvider() {
                    @Override
                    public <I extends dev.engine_room.flywheel.api.instance.Instance> dev.engine_room.flywheel.api.instance.Instancer<I> instancer(
                            dev.engine_room.flywheel.api.instance.InstanceType<I> type, dev.engine_room.flywheel.api.model.Model model) {
                        return type::create;
                    }
                };
            }

            @Override
            public Vec3i renderOrigin() {
                return BlockPos.ZERO;
            }
        };
        List<BlockEntityVisual<?>> visuals = new ArrayList<>();
        for (BlockEntity be : near) {
            // Visuals are made once, at partial tick 0, for the block entities found before the
            // first tick. Flywheel makes and removes them as block entities load and unload.
            var visualizer = VisualizerRegistry.getVisualizer(castType(be.getType()));
            if (visualizer != null) visuals.add(visualizer.create(context, be, 0f));
        }
        List<MultiBufferSource.BufferSource.Batch> lastFrame = List.of();
        float pitch = 0, roll = 0;
        try {
            for (int round = 0; round < rounds; round++) {
                if (ticks > 0) {
                    tick.run();
                    near = blockEntitiesNear(level, player);
                }
                for (int frame = 0; frame < frames; frame++) {
                    minecraft.font.takeDrawn();
                    // The partial tick steps evenly from 0 and never reaches 1; for example, 4
                    // frames give 0, 0.25, 0.5 and 0.75. The game takes it from the time passed
                    // since the last tick.
                    float partial = frame / (float) frames;
                    DeltaTracker delta = DeltaTracker.fixed(partial);
                    AnimationTickHolder.setPartialTicks(partial);
                    NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(delta));
                    camera.setPosition(player.getEyePosition());
                    ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partial, player.getXRot(), 0f));
                    if (Math.abs(angles.getPitch() - player.getXRot()) > Math.abs(pitch)) pitch = angles.getPitch() - player.getXRot();
                    if (Math.abs(angles.getRoll()) > Math.abs(roll)) roll = angles.getRoll();
                    // Only the event's pitch turns the camera here, and the yaw is the player's.
                    // The game also takes the event's yaw and turns the view by its roll, which is
                    // only recorded above.
                    camera.setRotation(player.getYRot(), angles.getPitch());
                    Vec3 eye = camera.getPosition();
                    // Only blocks are picked, within a fixed 5 blocks. The game's crosshair pick
                    // also finds entities and uses the player's interaction ranges.
                    minecraft.hitResult = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(REACH)),
                            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                    PoseStack pose = new PoseStack();
                    for (BlockEntity be : near) {
                        BlockEntityRenderer<BlockEntity> renderer = rendererFor(be);
                        // No frustum test is made before a block entity renderer runs, unlike the
                        // game's level renderer, which skips block entities whose render bounds
                        // lie outside the view.
                        if (renderer == null || !renderer.shouldRender(be, eye)) continue;
                        pose.pushPose();
                        BlockPos at = be.getBlockPos();
                        pose.translate(at.getX() - eye.x, at.getY() - eye.y, at.getZ() - eye.z);
                        renderer.render(be, partial, pose, buffers, LevelRenderer.getLightColor(level, at), OverlayTexture.NO_OVERLAY);
                        pose.popPose();
                        if (frame == 0 && round == 0) drawn.merge(String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType())), 1, Integer::sum);
                    }
                    // The frustum has a fixed 70° field of view, a 16:9 aspect and a 256-block far
                    // plane. The game takes the field of view from its options, the aspect from
                    // the window and the far plane from its render distance.
                    FrustumIntersection frustum = new FrustumIntersection(new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 256f)
                            .lookAt((float) eye.x, (float) eye.y, (float) eye.z, (float) eye.x + camera.getLookVector().x(),
                                    (float) eye.y + camera.getLookVector().y(), (float) eye.z + camera.getLookVector().z(),
                                    camera.getUpVector().x(), camera.getUpVector().y(), camera.getUpVector().z()));
                    DynamicVisual.Context frameContext = new DynamicVisual.Context() {
                        @Override
                        public FrustumIntersection frustum() {
                            return frustum;
                        }

                        @Override
                        public float partialTick() {
                            return partial;
                        }
                    };
                    for (BlockEntityVisual<?> visual : visuals) if (visual instanceof SimpleDynamicVisual dynamic) dynamic.beginFrame(frameContext);
                    NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, new PoseStack(), delta, camera));
                    buffers.endBatch();
                    minecraft.particleEngine.render(camera, partial);
                    NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), delta, camera));
                    buffers.endBatch();
                    lastFrame = buffers.takeBatches();
                }
            }
        } finally {
            visuals.forEach(BlockEntityVisual::delete);
            AnimationTickHolder.setPartialTicks(0f);
        }
        out.accept("[render] " + frames * rounds + " frames" + (ticks > 0 ? " over " + ticks + " ticks" : "") + " to render time " + fixed(AnimationTickHolder.getRenderTime(level)) + ": renderers "
                + (drawn.isEmpty() ? "none" : drawn.toString().replaceAll("[{}]", "")) + "; " + visuals.size() + " visuals");
        out.accept("[render] camera turned by up to pitch " + fixed4(pitch) + "°, roll " + fixed4(roll) + "° from the player's view"
                + (minecraft.hitResult != null && minecraft.hitResult.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                        ? "; looking at " + BlockPos.containing(minecraft.hitResult.getLocation()).toShortString() : ""));
        List<String> batches = new ArrayList<>();
        for (MultiBufferSource.BufferSource.Batch batch : lastFrame)
            if (batch.vertices() > 0) batches.add(name(batch.type()) + " " + batch.vertices() + (batch.depthTest() ? "" : " (through walls)"));
        out.accept("[render] last frame's batches (vertices): " + (batches.isEmpty() ? "none" : String.join(", ", batches)));
        // Text the renderers wrote in the world in the last frame (plates, sheets): its colour, and whether it glows (full light).
        Vec3 eye = camera.getPosition();
        for (var text : minecraft.font.takeDrawn())
            out.accept("[render] text \"" + text.text() + "\" #" + hex(text.colour()) + (text.light() == 0xF000F0 ? " full-bright" : "")
                    + " from " + fixed(eye.x + text.x()) + ", " + fixed(eye.y + text.y()) + ", " + fixed(eye.z + text.z()));
    }

    @SuppressWarnings("unchecked")
    private BlockEntityRenderer<BlockEntity> rendererFor(BlockEntity be) {
        return (BlockEntityRenderer<BlockEntity>) renderers.computeIfAbsent(be.getType(), type -> {
            BlockEntityRendererProvider<?> provider = Launcher.RENDERERS.get(type);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context(minecraft.font));
        });
    }

    @SuppressWarnings("unchecked")
    private static BlockEntityType<BlockEntity> castType(BlockEntityType<?> type) {
        return (BlockEntityType<BlockEntity>) type;
    }

    /**
     * Takes a 9 by 9 square of chunks around the player's chunk (x >> 4, so x = -1 lies in chunk
     * -1 and x = 16 in chunk 1), whatever the render distance, where the game draws the block
     * entities of the sections within its render distance.
     */
    private static List<BlockEntity> blockEntitiesNear(ClientLevel level, LocalPlayer player) {
        List<BlockEntity> found = new ArrayList<>();
        int cx = player.blockPosition().getX() >> 4, cz = player.blockPosition().getZ() >> 4;
        for (int x = cx - DRAWN_CHUNKS; x <= cx + DRAWN_CHUNKS; x++)
            for (int z = cz - DRAWN_CHUNKS; z <= cz + DRAWN_CHUNKS; z++) {
                LevelChunk chunk = level.getChunkSource().getChunk(x, z, false);
                if (chunk != null) found.addAll(chunk.getBlockEntities().values());
            }
        return found;
    }

    /** A render type's name: its toString without the state it sets. */
    private static String name(net.minecraft.client.renderer.RenderType type) {
        String text = type.toString();
        int state = text.indexOf(":CompositeState");
        return text.startsWith("RenderType[") && state > 0 ? text.substring("RenderType[".length(), state) : text;
    }

    // ---- particles

    /** The live particles within the distance of the player, by type. */
    void particles(int distance) {
        Vec3 at = minecraft.player.position();
        Map<net.minecraft.resources.ResourceLocation, Integer> counts = minecraft.particleEngine.countByType(at.x, at.y, at.z, distance);
        out.accept("[particles] within " + distance + " blocks: " + (counts.isEmpty() ? "none" : counts.toString().replaceAll("[{}]", "")));
    }

    // ---- sound

    /** The sounds playing, with what OpenAL does to their source: the headphones' low-pass filter or gain cap. */
    void sounds() {
        SoundEngine engine = minecraft.getSoundManager().soundEngine;
        List<String> lines = new ArrayList<>();
        engine.instanceToChannel.forEach((sound, handle) -> handle.execute(channel -> {
            // OpenAL reads back a source's gain cap, but not its filter.
            float maxGain = channel.source != 0 ? AL10.alGetSourcef(channel.source, AL10.AL_MAX_GAIN) : 1f;
            String al = maxGain < 1f ? ", gain capped at " + fixed(maxGain) : "";
            lines.add("[sound] " + sound.getLocation() + " (" + sound.getSource().getName() + ") "
                    + (channel.playing() ? "playing" : channel.stopped() ? "stopped" : "waiting") + ", volume " + fixed(sound.getVolume())
                    + ", pitch " + fixed(sound.getPitch()) + al + (sound instanceof SubLevelSoundInstance
                    ? ", through Sable's sub-level wrapper at " + fixed(sound.getX()) + ", " + fixed(sound.getY()) + ", " + fixed(sound.getZ()) : ""));
        }));
        if (lines.isEmpty()) lines.add("[sound] (none playing)");
        lines.stream().sorted().forEach(out);
        HeadphoneMuffle.Audit audit = HeadphoneMuffle.audit();
        out.accept("[sound] headphones " + (HeadphoneMuffle.worn() ? "worn" : "off") + " (" + (HeadphoneMuffle.filtering() ? "low-pass filter" : "gain cap")
                + "): " + audit.muffledNow() + " of " + audit.muffled() + " sounds muffled, " + audit.exemptMuffled() + " of " + audit.exempt()
                + " exempt ones; " + HeadphoneMuffle.sourcesFailed() + " OpenAL errors");
    }

    /** The sound updates stall for the ticks while the device plays on; says which sounds play after, and how many engine note streams were resumed. */
    void hitch(int ticks) {
        int before = StarvedStreams.count();
        minecraft.getSoundManager().soundEngine.hitch(ticks);
        out.accept("[sound] a hitch of " + ticks + " ticks: " + (StarvedStreams.count() - before)
                + " engine note streams ran dry and were resumed (" + StarvedStreams.count() + " so far)");
        sounds();
    }

    /**
     * Records what the playing streams produce over the seconds, ticking the game meanwhile (the sound device plays a
     * tick's worth each tick), writes the WAV file and prints, a second at a time, its loudness, its pulse (firing) rate
     * and any whine.
     */
    void listen(float seconds, Path file, Runnable tick) {
        var sounds = minecraft.getSoundManager();
        CompletableFuture<Path> done = sounds.capture(file, seconds);
        int ticks = 0;
        while (!done.isDone() && ticks < seconds * 20 + 20) {
            tick.run();
            ticks++;
        }
        Path written = done.join();
        short[] pcm;
        int rate;
        try {
            ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(written)).order(ByteOrder.LITTLE_ENDIAN);
            rate = wav.getInt(24);
            pcm = new short[(wav.capacity() - 44) / 2];
            wav.position(44);
            wav.asShortBuffer().get(pcm);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        out.accept("[listen] " + fixed(seconds) + " s (" + ticks + " ticks) into " + written + ", " + rate + " Hz");
        for (int from = 0; from + rate <= pcm.length; from += rate) {
            double rms = 0;
            for (int i = from; i < from + rate; i++) rms += (double) pcm[i] * pcm[i];
            rms = Math.sqrt(rms / rate) / 32768;
            if (rms < 1e-4) {
                out.accept("[listen] " + from / rate + " s: silent");
                continue;
            }
            double pulses = from + 2 * rate <= pcm.length ? pulseRate(pcm, from, 2 * rate, rate) : 0;
            double[] whine = whine(pcm, from, rate);
            out.accept("[listen] " + from / rate + " s: " + String.format(Locale.ROOT, "%.1f dB", 20 * Math.log10(rms))
                    + (pulses > 0 ? String.format(Locale.ROOT, ", %.2f pulses/s", pulses) : "")
                    + (whine[1] >= 30 ? String.format(Locale.ROOT, ", whine %.0f Hz", whine[0]) : ""));
        }
    }

    /**
     * Pulses a second (the firing rate): the rectified signal in 1 ms steps, smoothed over 10 ms both ways, and the
     * first autocorrelation peak within 80% of the highest between 25 ms and 1 s; 0 when nothing repeats.
     */
    private static double pulseRate(short[] pcm, int from, int length, int rate) {
        int step = rate / 1000, n = length / step;
        double[] env = new double[n];
        double mean = 0;
        for (int k = 0; k < n; k++) {
            for (int i = 0; i < step; i++) env[k] += Math.abs(pcm[from + k * step + i]);
            mean += env[k] / n;
        }
        double a = Math.exp(-1.0 / 10);
        for (int k = 1; k < n; k++) env[k] += a * (env[k - 1] - env[k]);
        for (int k = n - 2; k >= 0; k--) env[k] += a * (env[k + 1] - env[k]);
        for (int k = 0; k < n; k++) env[k] -= mean;
        int lo = 25, hi = Math.min(1000, n / 2);
        double[] r = new double[hi + 2];
        double best = 0;
        for (int lag = lo - 1; lag <= hi + 1; lag++) {
            for (int k = 0; k + lag < n; k++) r[lag] += env[k] * env[k + lag];
            r[lag] /= n - lag;
            if (lag >= lo && lag <= hi) best = Math.max(best, r[lag]);
        }
        for (int lag = lo; lag <= hi && best > 0; lag++)
            if (r[lag] >= 0.8 * best && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1]) return 1000.0 / lag;
        return 0;
    }

    /**
     * The sharpest tone between 600 Hz and 8 kHz in 8192 samples (Hann window): its frequency and how many dB it
     * stands above the median of the 128 bins around it.
     */
    private static double[] whine(short[] pcm, int from, int rate) {
        int n = 8192;
        double[] re = new double[n], im = new double[n];
        for (int i = 0; i < n && from + i < pcm.length; i++) re[i] = pcm[from + i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1)));
        fft(re, im);
        double[] db = new double[n / 2];
        for (int i = 0; i < n / 2; i++) db[i] = 10 * Math.log10(re[i] * re[i] + im[i] * im[i] + 1e-9);
        double[] best = {0, 0};
        double[] around = new double[128];
        for (int i = 600 * n / rate; i < Math.min(n / 2 - 64, 8000 * n / rate); i++) {
            System.arraycopy(db, i - 64, around, 0, 128);
            java.util.Arrays.sort(around);
            double above = db[i] - (around[63] + around[64]) / 2;
            if (above > best[1]) best = new double[] {i * (double) rate / n, above};
        }
        return best;
    }

    /** In-place radix-2 FFT. */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len)
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    double xr = re[i + k + len / 2] * wr - im[i + k + len / 2] * wi;
                    double xi = re[i + k + len / 2] * wi + im[i + k + len / 2] * wr;
                    re[i + k + len / 2] = re[i + k] - xr;
                    im[i + k + len / 2] = im[i + k] - xi;
                    re[i + k] += xr;
                    im[i + k] += xi;
                }
        }
    }

    // ---- tints and models

    /** The tints the block's colour handler gives its tint indices 0 to 2, as the client level has it. */
    void colour(BlockPos pos) {
        BlockState state = minecraft.level.getBlockState(pos);
        var handler = Launcher.BLOCK_COLOURS.get(state.getBlock());
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (handler == null) {
            out.accept("[colour] " + id + " at " + pos.toShortString() + ": no colour handler");
            return;
        }
        List<String> tints = new ArrayList<>();
        for (int tint = 0; tint < 3; tint++) tints.add(tint + " #" + hex(handler.getColor(state, minecraft.level, pos, tint)));
        out.accept("[colour] " + id + " at " + pos.toShortString() + ": tint " + String.join(", tint ", tints));
    }

    /** The tints the item's colour handler gives its layers 0 and 1. */
    void colour(ItemStack stack) {
        var handler = Launcher.ITEM_COLOURS.get(stack.getItem());
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        out.accept("[colour] " + id + (handler == null ? ": no colour handler"
                : ": layer 0 #" + hex(handler.getColor(stack, 0)) + ", layer 1 #" + hex(handler.getColor(stack, 1))));
    }

    /**
     * The block's baked model (whether its state shares the model of another state) and, per face, the
     * connected-texture sheet its behaviour picks and the neighbours that face joins.
     */
    void model(BlockPos pos) {
        ClientLevel level = minecraft.level;
        BlockState state = level.getBlockState(pos);
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        BakedModel baked = Baking.MODELS.get(BlockModelShaper.stateToModelLocation(state));
        BakedModel standard = Baking.MODELS.get(BlockModelShaper.stateToModelLocation(state.getBlock().defaultBlockState()));
        long sharing = Baking.MODELS.values().stream().filter(m -> m == baked).count();
        out.accept("[model] " + id + " at " + pos.toShortString() + ": " + (baked == null ? "no baked model"
                : (baked == standard ? "the default state's model" : baked instanceof BakedModelWrapper<?> ? "a wrapped model" : "a model")
                + " shared by " + sharing + " states, particle " + baked.getParticleIcon(ModelData.EMPTY).contents().name()));
        var behaviour = CreateClient.CT_BEHAVIOURS.get(state.getBlock());
        if (behaviour == null) {
            out.accept("[model] no connected textures");
            return;
        }
        ConnectedTextureBehaviour ct = behaviour.get();
        out.accept("[model] connected textures by " + ct.getClass().getSimpleName());
        for (Direction face : Direction.values()) {
            List<String> joins = new ArrayList<>();
            // Only the four edge neighbours of each face are asked here. Create's connected
            // textures also read the diagonal neighbours for the corners of a sheet.
            for (Direction side : Direction.values()) {
                if (side.getAxis() == face.getAxis()) continue;
                BlockPos other = pos.relative(side);
                if (ct.connectsTo(state, level.getBlockState(other), level, pos, other, face)) joins.add(side.getName());
            }
            var shift = ct.getShift(state, face, null);
            out.accept("[model] " + face.getName() + ": " + (shift == null ? "no sheet" : shift.getTargetResourceLocation())
                    + (joins.isEmpty() ? "" : ", joins " + String.join(" ", joins)));
        }
    }

    private static String hex(int colour) {
        return String.format(Locale.ROOT, "%06X", colour & 0xFFFFFF);
    }

    private static String fixed4(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    private static String fixed(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
