// Stand-in for Minecraft's ResourceManager: finds pack files by id.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Set<String> getNamespaces();

    /** Every file with this id, bottom pack first. */
    List<Resource> getResourceStack(ResourceLocation id);

    /** The topmost file of every id under the folder whose id passes the filter. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
}
