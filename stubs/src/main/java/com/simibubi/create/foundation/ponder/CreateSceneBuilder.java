// Stand-in for Create's CreateSceneBuilder: Ponder's scene builder with Create's world instructions (kinetic speeds).
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class CreateSceneBuilder extends PonderSceneBuilder {
    private final CreateWorldInstructions world;

    /** Records into the same scene as the given builder. */
    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        this(baseSceneBuilder.getScene());
    }

    private CreateSceneBuilder(PonderScene scene) {
        super(scene);
        this.world = new CreateWorldInstructions(scene);
    }

    @Override
    public CreateWorldInstructions world() {
        return world;
    }

    public static class CreateWorldInstructions extends PonderWorldInstructions {
        /** How far from the scene origin a selection is looked for when the scene is played. */
        private static final int REACH = 16;

        public CreateWorldInstructions(PonderScene scene) {
            super(scene);
        }

        /** Sets the speed of every kinetic block in the selection. */
        public void setKineticSpeed(Selection selection, float speed) {
            scene.addAction("setKineticSpeed " + selection + " " + speed, s -> forKinetics(s, selection, be -> be.setSpeed(speed)));
        }

        private static void forKinetics(PonderScene scene, Selection selection, java.util.function.Consumer<KineticBlockEntity> action) {
            Level level = scene.getWorld();
            if (level == null)
                return;
            // Only positions within REACH of the origin on each axis are tested, so selected
            // blocks farther out keep their speed; Create's version walks the selection itself.
            for (int x = -REACH; x <= REACH; x++)
                for (int y = -REACH; y <= REACH; y++)
                    for (int z = -REACH; z <= REACH; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (selection.test(pos) && level.getBlockEntity(pos) instanceof KineticBlockEntity be)
                            action.accept(be);
                    }
        }
    }
}
