// Stand-in for NeoForge's ModelData: extra data handed to a baked model when it is drawn; nothing here carries any.
package net.neoforged.neoforge.client.model.data;

/**
 * Unlike NeoForge's, holds no properties.
 */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
