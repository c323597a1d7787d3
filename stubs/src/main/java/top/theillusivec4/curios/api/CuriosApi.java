// Stand-in for Curios' CuriosApi: finds an entity's curio slots (kept per entity here).
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, List<ItemStack>> SLOTS = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** Every living entity has curio slots here; they start empty. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        List<ItemStack> stacks = SLOTS.computeIfAbsent(entity, $ -> new ArrayList<>());
        return Optional.of(() -> stacks);
    }
}
