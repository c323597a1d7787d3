// Stand-in for Curios' CuriosApi: finds an entity's curio slots (kept per entity here, one stack per slot type).
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, Map<String, ItemStack>> SLOTS = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** Every living entity has curio slots here; they start empty. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Any living entity gets a handler here, while in Curios the Optional is empty for an
        // entity that lacks the curios inventory.
        Map<String, ItemStack> stacks = SLOTS.computeIfAbsent(entity, $ -> new LinkedHashMap<>());
        return Optional.of(() -> new ArrayList<>(stacks.values()));
    }

    /**
     * Puts the stack in the entity's slot of that type (empty takes it out), as the curios screen does: only an item
     * tagged {@code curios:<slot>} fits. Returns whether it was put there.
     */
    public static synchronized boolean setEquipped(LivingEntity entity, String slot, ItemStack stack) {
        Map<String, ItemStack> stacks = SLOTS.computeIfAbsent(entity, $ -> new LinkedHashMap<>());
        if (stack.isEmpty()) {
            stacks.remove(slot);
            return true;
        }
        if (!stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", slot)))) return false;
        stacks.put(slot, stack.copy());
        return true;
    }
}
