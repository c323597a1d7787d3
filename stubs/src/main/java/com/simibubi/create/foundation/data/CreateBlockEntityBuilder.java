// Stand-in for Create's CreateBlockEntityBuilder: a block entity builder that also keeps the instanced visual.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;

import net.minecraft.world.level.block.entity.BlockEntity;

public class CreateBlockEntityBuilder<T extends BlockEntity, P> extends BlockEntityBuilder<T, P> {

    @FunctionalInterface
    public interface VisualFactory<T extends BlockEntity> {
        BlockEntityVisual<? super T> create(VisualizationContext context, T blockEntity, float partialTick);
    }

    private NonNullSupplier<VisualFactory<T>> visual;
    private boolean renderNormally = true;

    public CreateBlockEntityBuilder(AbstractRegistrate<?> owner, P parent, String name, BlockEntityFactory<T> factory) {
        super(owner, parent, name, factory);
    }

    public CreateBlockEntityBuilder<T, P> visual(NonNullSupplier<VisualFactory<T>> visualFactory) {
        return visual(visualFactory, true);
    }

    /** renderNormally: whether the block entity renderer still draws while the visual is shown. */
    public CreateBlockEntityBuilder<T, P> visual(NonNullSupplier<VisualFactory<T>> visualFactory, boolean renderNormally) {
        this.visual = visualFactory;
        this.renderNormally = renderNormally;
        // The visual is filed with Flywheel once the type exists; its factory is asked for only when a visual is made.
        onRegister(type -> VisualizerRegistry.setVisualizer(type, (ctx, be, partialTick) -> visualFactory.get().create(ctx, be, partialTick)));
        return this;
    }

    public NonNullSupplier<VisualFactory<T>> getVisual() {
        return visual;
    }

    public boolean rendersNormally() {
        return renderNormally;
    }
}
