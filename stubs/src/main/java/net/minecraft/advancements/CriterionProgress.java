// Stand-in for Minecraft's CriterionProgress: when one criterion was met, if it was.
package net.minecraft.advancements;

import java.time.Instant;

import org.jetbrains.annotations.Nullable;

public class CriterionProgress {
    @Nullable
    private Instant obtained;

    public boolean isDone() {
        return obtained != null;
    }

    public void grant() {
        obtained = Instant.now();
    }

    public void revoke() {
        obtained = null;
    }
}
