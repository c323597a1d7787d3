// Stand-in for Ponder's PonderScene: what one storyboard recorded (id, title, texts, instructions in order).
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PonderScene {

    /** One text step: its lang key, its English text and how it is shown. */
    public static final class Text {
        public final int tick;
        public final int duration;
        public final int number;
        String text = "";
        PonderPalette color = PonderPalette.WHITE;
        Vec3 pointAt;
        boolean keyFrame;
        boolean nearTarget;
        private final PonderScene scene;

        Text(PonderScene scene, int tick, int duration, int number) {
            this.scene = scene;
            this.tick = tick;
            this.duration = duration;
            this.number = number;
        }

        public String key() {
            return scene.langKey("text_" + number);
        }

        public String text() { return text; }
        public PonderPalette color() { return color; }
        public Vec3 pointAt() { return pointAt; }
        public boolean keyFrame() { return keyFrame; }
        public boolean nearTarget() { return nearTarget; }

        @Override
        public String toString() {
            return "text " + key() + " for " + duration + (color != PonderPalette.WHITE ? " " + color : "")
                    + (keyFrame ? " [key frame]" : "") + ": " + text;
        }
    }

    /** One instruction in order, with the scene tick it starts at; the action runs when the scene is played. */
    public record Step(int tick, Object line, Consumer<PonderScene> action) {
        @Override
        public String toString() {
            return "t=" + tick + " " + line;
        }
    }

    private final String namespace;
    private final ResourceLocation schematic;
    private String id = "";
    private String title = "";
    private final List<Step> steps = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private int ticks;
    private boolean finished;
    private Level world;

    public PonderScene(String namespace, ResourceLocation schematic) {
        this.namespace = namespace;
        this.schematic = schematic;
    }

    public void setTitle(String id, String title) {
        this.id = id;
        this.title = title;
        addInstruction("title " + id + ": " + title);
    }

    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath(namespace, id);
    }

    public String getTitle() {
        return title;
    }

    public ResourceLocation getSchematic() {
        return schematic;
    }

    public String langKey(String suffix) {
        return namespace + ".ponder." + id + "." + suffix;
    }

    public void addInstruction(Object line) {
        steps.add(new Step(ticks, line, null));
    }

    public void addAction(Object line, Consumer<PonderScene> action) {
        steps.add(new Step(ticks, line, action));
    }

    public Text addText(int duration) {
        Text text = new Text(this, ticks, duration, texts.size() + 1);
        texts.add(text);
        steps.add(new Step(ticks, text, null));
        return text;
    }

    public void idle(int ticks) {
        addInstruction("idle " + ticks);
        this.ticks += ticks;
    }

    public void markAsFinished() {
        finished = true;
        addInstruction("finished");
    }

    public boolean isFinished() {
        return finished;
    }

    /** Total length in ticks. */
    public int getTicks() {
        return ticks;
    }

    public List<Step> getSteps() {
        return Collections.unmodifiableList(steps);
    }

    public List<Text> getTexts() {
        return Collections.unmodifiableList(texts);
    }

    /** The level the scene is being played in; null until {@link #play} is called. */
    public Level getWorld() {
        return world;
    }

    /** Runs the recorded actions, in order, against the given level. */
    public void play(Level world) {
        this.world = world;
        // Runs every action at once, in recorded order, and ignores the tick each step carries;
        // Ponder itself runs a scene's instructions over its ticks as the scene plays.
        for (Step step : steps) {
            if (step.action() != null) step.action().accept(this);
        }
    }
}
