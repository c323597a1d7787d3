// Stand-in for Ponder's PonderSceneBuilder: records every call of a storyboard into its PonderScene.
package net.createmod.ponder.foundation;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.EffectInstructions;
import net.createmod.ponder.api.scene.OverlayInstructions;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.api.scene.WorldInstructions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public class PonderSceneBuilder implements SceneBuilder {
    protected final PonderScene scene;
    private final PonderWorldInstructions world;
    private final PonderOverlayInstructions overlay;
    private final PonderEffectInstructions effects;

    public PonderSceneBuilder(PonderScene scene) {
        this.scene = scene;
        this.world = new PonderWorldInstructions(scene);
        this.overlay = new PonderOverlayInstructions(scene);
        this.effects = new PonderEffectInstructions(scene);
    }

    @Override public PonderWorldInstructions world() { return world; }
    @Override public PonderOverlayInstructions overlay() { return overlay; }
    @Override public PonderEffectInstructions effects() { return effects; }
    @Override public PonderScene getScene() { return scene; }

    @Override
    public void title(String sceneId, String title) {
        scene.setTitle(sceneId, title);
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.addInstruction("basePlate offset " + xOffset + "," + zOffset + " size " + basePlateSize);
    }

    @Override
    public void scaleSceneView(float factor) {
        scene.addInstruction("scaleSceneView " + factor);
    }

    @Override
    public void setSceneOffsetY(float yOffset) {
        scene.addInstruction("sceneOffsetY " + yOffset);
    }

    @Override
    public void idle(int ticks) {
        scene.idle(ticks);
    }

    @Override
    public void markAsFinished() {
        scene.markAsFinished();
    }

    @Override
    public void addInstruction(Consumer<PonderScene> callback) {
        scene.addAction("custom instruction", callback);
    }

    static String at(BlockPos pos) {
        return "(" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")";
    }

    static String at(Vec3 vec) {
        return "(" + vec.x + "," + vec.y + "," + vec.z + ")";
    }

    /**
     * World changes are recorded as lines; when the scene is played in a level they are applied
     * to it (showing and hiding sections only changes what is seen, so it has no action).
     */
    public static class PonderWorldInstructions implements WorldInstructions {
        /** How far from the scene origin a selection is looked for when the scene is played. */
        private static final int REACH = 16;

        protected final PonderScene scene;

        public PonderWorldInstructions(PonderScene scene) {
            this.scene = scene;
        }

        /** Runs the action for every position of the selection near the scene origin. */
        protected static void forEach(Selection selection, Consumer<BlockPos> action) {
            // Positions more than 16 from the origin on any axis are never visited here, while
            // Ponder's selections visit every position they hold.
            for (int x = -REACH; x <= REACH; x++)
                for (int y = -REACH; y <= REACH; y++)
                    for (int z = -REACH; z <= REACH; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (selection.test(pos)) action.accept(pos);
                    }
        }

        private void act(String line, Consumer<Level> action) {
            scene.addAction(line, s -> {
                if (s.getWorld() != null) action.accept(s.getWorld());
            });
        }

        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {
            scene.addInstruction("showSection " + selection + " from " + fadeInDirection);
        }

        @Override
        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            ElementLink<WorldSectionElement> link = new ElementLink<>(WorldSectionElement.class);
            scene.addInstruction("showIndependentSection " + link + " " + selection + " from " + fadeInDirection);
            return link;
        }

        @Override
        public void hideSection(Selection selection, Direction fadeOutDirection) {
            scene.addInstruction("hideSection " + selection + " to " + fadeOutDirection);
        }

        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            scene.addInstruction("moveSection " + link + " by " + at(offset) + " over " + duration);
        }

        @Override
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            // spawnParticles is ignored here and in the methods below, while in Ponder true shows
            // the old block breaking.
            BlockPos at = pos.immutable();
            act("setBlock " + at(at) + " " + state, level -> level.setBlock(at, state, Block.UPDATE_ALL));
        }

        @Override
        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            act("setBlocks " + selection + " " + state,
                    level -> forEach(selection, pos -> level.setBlock(pos, state, Block.UPDATE_ALL)));
        }

        /** Only blocks that are there are replaced. */
        @Override
        public void replaceBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            act("replaceBlocks " + selection + " " + state, level -> forEach(selection, pos -> {
                if (!level.getBlockState(pos).isAir()) level.setBlock(pos, state, Block.UPDATE_ALL);
            }));
        }

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            BlockPos at = pos.immutable();
            act("modifyBlock " + at(at), level -> level.setBlock(at, stateFunc.apply(level.getBlockState(at)), Block.UPDATE_ALL));
        }

        @Override
        public void modifyBlocks(Selection selection, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            act("modifyBlocks " + selection, level -> forEach(selection, pos -> {
                BlockState state = level.getBlockState(pos);
                if (!state.isAir()) level.setBlock(pos, stateFunc.apply(state), Block.UPDATE_ALL);
            }));
        }

        /** Flips the powered state of every block in the selection that has one. */
        @Override
        public void toggleRedstonePower(Selection selection) {
            // Only POWERED is flipped here, while Ponder also switches POWER between 0 and 15 and
            // cycles a redstone torch's LIT.
            act("toggleRedstonePower " + selection, level -> forEach(selection, pos -> {
                BlockState state = level.getBlockState(pos);
                if (state.hasProperty(BlockStateProperties.POWERED))
                    level.setBlock(pos, state.cycle(BlockStateProperties.POWERED), Block.UPDATE_ALL);
            }));
        }

        @Override
        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> entityCallBack) {
            BlockPos at = pos.immutable();
            act("modifyBlockEntity " + at(at) + " " + type.getSimpleName(), level -> {
                BlockEntity be = level.getBlockEntity(at);
                if (type.isInstance(be)) entityCallBack.accept(type.cast(be));
            });
        }

        /**
         * The data written is recorded (the consumer run on an empty tag); when played, the block
         * entities' saved data is changed by the consumer and loaded back.
         */
        @Override
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type, Consumer<CompoundTag> consumer) {
            CompoundTag written = new CompoundTag();
            consumer.accept(written);
            act("modifyBlockEntityNBT " + selection + " " + type.getSimpleName() + " " + written, level -> forEach(selection, pos -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (!type.isInstance(be)) return;
                CompoundTag tag = be.saveWithoutMetadata(level.registryAccess());
                consumer.accept(tag);
                be.loadWithComponents(tag, level.registryAccess());
                be.setChanged();
            }));
        }
    }

    public static class PonderOverlayInstructions implements OverlayInstructions {
        protected final PonderScene scene;

        public PonderOverlayInstructions(PonderScene scene) {
            this.scene = scene;
        }

        @Override
        public TextElementBuilder showText(int duration) {
            PonderScene.Text text = scene.addText(duration);
            return new TextElementBuilder() {
                @Override public TextElementBuilder text(String value) { text.text = value; return this; }
                @Override public TextElementBuilder colored(PonderPalette color) { text.color = color; return this; }
                @Override public TextElementBuilder pointAt(Vec3 vec) { text.pointAt = vec; return this; }
                @Override public TextElementBuilder placeNearTarget() { text.nearTarget = true; return this; }
                @Override public TextElementBuilder attachKeyFrame() { text.keyFrame = true; return this; }
            };
        }

        @Override
        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            StringBuilder line = new StringBuilder("showControls " + at(sceneSpace) + " " + direction + " for " + duration);
            scene.addInstruction(line);
            return new InputElementBuilder() {
                @Override public InputElementBuilder rightClick() { line.append(" right-click"); return this; }
                @Override public InputElementBuilder whileSneaking() { line.append(" sneaking"); return this; }
                @Override public InputElementBuilder withItem(ItemStack stack) { line.append(" with ").append(stack); return this; }
            };
        }

        @Override
        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            // The slot is not kept here, while in Ponder a new outline with the same slot replaces
            // the one shown before it.
            scene.addInstruction("showOutline " + color + " " + selection + " for " + duration);
        }
    }

    public static class PonderEffectInstructions implements EffectInstructions {
        protected final PonderScene scene;

        public PonderEffectInstructions(PonderScene scene) {
            this.scene = scene;
        }

        @Override
        public void indicateRedstone(BlockPos pos) {
            // This is only recorded, while Ponder shows redstone particles at the block.
            scene.addInstruction("indicateRedstone " + at(pos));
        }
    }
}
