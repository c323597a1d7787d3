// Stand-in for Flywheel's AbstractBlockEntityVisual: the common state of a block entity's visual.
package dev.engine_room.flywheel.lib.visual;

import org.joml.FrustumIntersection;

import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visual.LightUpdatedVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBlockEntityVisual<T extends BlockEntity> implements BlockEntityVisual<T>, LightUpdatedVisual {
    protected final VisualizationContext visualizationContext;
    protected final T blockEntity;
    protected final BlockState blockState;
    protected final Level level;
    protected final BlockPos pos;
    protected final BlockPos visualPos;
    private boolean deleted;

    public AbstractBlockEntityVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
        this.visualizationContext = ctx;
        this.blockEntity = blockEntity;
        this.blockState = blockEntity.getBlockState();
        this.level = blockEntity.getLevel();
        this.pos = blockEntity.getBlockPos();
        this.visualPos = pos.subtract(ctx.renderOrigin());
    }

    protected InstancerProvider instancerProvider() {
        return visualizationContext.instancerProvider();
    }

    public BlockPos getVisualPosition() {
        return visualPos;
    }

    /** Whether the block's cube, at its visual position, is inside the frustum. */
    public boolean isVisible(FrustumIntersection frustum) {
        float x = visualPos.getX(), y = visualPos.getY(), z = visualPos.getZ();
        return frustum.testAab(x, y, z, x + 1, y + 1, z + 1);
    }

    /** Gives the instances the block and sky light at this block. */
    protected void relight(FlatLit... instances) {
        // Reads block and sky brightness directly and gives 0 with no level; Flywheel uses
        // LevelRenderer.getLightColor here.
        int light = level == null ? 0
                : LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
        for (FlatLit instance : instances) {
            if (instance != null) instance.light(light);
        }
    }

    @Override
    public void update(float partialTick) {
    }

    @Override
    public final void delete() {
        if (deleted) return;
        deleted = true;
        _delete();
    }

    protected abstract void _delete();
}
