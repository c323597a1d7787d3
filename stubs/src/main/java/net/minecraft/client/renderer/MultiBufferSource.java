// Stand-in for Minecraft's MultiBufferSource: one vertex-counting builder per render type until its batch ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private long drawnVertices;
        private final java.util.List<Batch> batches = new java.util.ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch() {
            for (RenderType type : building.keySet().toArray(RenderType[]::new)) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder built = building.remove(type);
            if (built == null) return;
            // Drawing is the render type's state set around the vertices; no GPU takes them here.
            type.setupRenderState();
            drawnVertices += built.vertices();
            if (batches.size() >= 4096) batches.remove(0);
            batches.add(new Batch(type, built.vertices(), com.mojang.blaze3d.systems.RenderSystem.isDepthTestEnabled()));
            type.clearRenderState();
        }

        /** Vertices handed to ended batches so far. */
        public long drawnVertices() {
            return drawnVertices;
        }

        /** The batches ended since the last call, in order; the list is emptied. */
        public java.util.List<Batch> takeBatches() {
            java.util.List<Batch> taken = java.util.List.copyOf(batches);
            batches.clear();
            return taken;
        }

        /** One ended batch: its render type, its vertices and whether the depth test was on. */
        public record Batch(RenderType type, int vertices, boolean depthTest) {
        }
    }
}
