// Stand-in for Minecraft's EntityModel: the model an entity renderer draws; there are no model parts without a renderer.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/**
 * Empty, unlike Minecraft's EntityModel, which has setupAnim and renderToBuffer.
 */
public abstract class EntityModel<T extends Entity> {
}
