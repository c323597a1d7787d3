/*
 * Injects at the return of Create's basin goggle-tooltip method so BasinHints can append lines to
 * the tooltip list the basin has just filled. require = 0 lets loading go on if this signature is
 * not found, and the returned boolean is left as it was.
 */
package com.ixtano.mixin;

import com.ixtano.content.refinery.BasinHints;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds this mod's hints to a basin's goggle tooltip.
 */
@Mixin(value = BasinBlockEntity.class, remap = false)
public abstract class BasinGoggleMixin {

    @Inject(method = "addToGoggleTooltip(Ljava/util/List;Z)Z", at = @At("RETURN"), require = 0)
    private void ixtaNo$columnHint(List<Component> tooltip, boolean isPlayerSneaking,
            CallbackInfoReturnable<Boolean> cir) {
        BasinHints.addTo((BasinBlockEntity) (Object) this, tooltip);
    }
}
