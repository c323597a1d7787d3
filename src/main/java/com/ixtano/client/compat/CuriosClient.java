/*
 * Registers a Curios renderer for the headphones item, so the item is drawn on the wearer's head
 * while worn in a Curios slot. register reads CEItems.HEADPHONES when it is called. Each render
 * pushes the pose, shifts it, draws the stack as a head item and pops the pose.
 */
package com.ixtano.client.compat;

import com.ixtano.registry.CEItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/** Draws the headphones on the wearer's head when they are worn in a Curios slot. Client only. */
public final class CuriosClient {

    private CuriosClient() {
    }

    public static void register() {
        CuriosRendererRegistry.register(CEItems.HEADPHONES.get(), HeadphonesRenderer::new);
    }

    private static final class HeadphonesRenderer implements ICurioRenderer {
        @Override
        public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
                PoseStack matrixStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource renderTypeBuffer,
                int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                float netHeadYaw, float headPitch) {
            // Push and pop bracket the shift so the translation does not carry into the pose stack
            // the Curios layer goes on using.
            matrixStack.pushPose();
            // Up to the head, the way a worn helmet sits.
            matrixStack.translate(0, -0.25, 0);
            // Lit by the packed light handed in, with no damage overlay; the wearer's level and a
            // seed of 0 go to the item renderer.
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.HEAD, light,
                    OverlayTexture.NO_OVERLAY, matrixStack, renderTypeBuffer, slotContext.entity().level(), 0);
            matrixStack.popPose();
        }
    }
}
