// Stand-in for Ponder's input prompt builder returned by overlay().showControls.
package net.createmod.ponder.api.element;

import net.minecraft.world.item.ItemStack;

public interface InputElementBuilder {
    InputElementBuilder rightClick();

    InputElementBuilder whileSneaking();

    InputElementBuilder withItem(ItemStack stack);
}
