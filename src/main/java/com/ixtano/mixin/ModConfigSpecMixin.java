/*
 * Hooks the head of ModConfigSpec.correct, so ConfigRegroup gets both the spec and the loaded
 * config before any value is corrected against the spec.
 */
package com.ixtano.mixin;

import com.ixtano.config.ConfigRegroup;
import com.electronwill.nightconfig.core.CommentedConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets ConfigRegroup rework a config before the spec corrects it.
 */
@Mixin(value = ModConfigSpec.class, remap = false)
public class ModConfigSpecMixin {

    /**
     * require = 1 makes mixin application fail if this correct signature is absent, so the regroup
     * step cannot be skipped without notice.
     */
    @Inject(method = "correct(Lcom/electronwill/nightconfig/core/CommentedConfig;)V",
            at = @At("HEAD"), require = 1)
    private void ixtano$regroup(CommentedConfig config, CallbackInfo ci) {
        ConfigRegroup.beforeCorrect(this, config);
    }
}
