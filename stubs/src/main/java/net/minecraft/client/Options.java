// Stand-in for Minecraft's Options: the client options this mod reads.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("options.screenEffectScale", 1.0);

    public OptionInstance<Double> screenEffectScale() {
        return screenEffectScale;
    }
}
