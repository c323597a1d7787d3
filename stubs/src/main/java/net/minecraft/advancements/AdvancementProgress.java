// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has met.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    /** Follows the advancement's requirements: criteria it no longer names are dropped, new ones start unmet. */
    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        criteria.keySet().retainAll(requirements.names());
        for (String name : requirements.names()) criteria.computeIfAbsent(name, n -> new CriterionProgress());
    }

    public boolean isDone() {
        return requirements.test(name -> {
            CriterionProgress progress = criteria.get(name);
            return progress != null && progress.isDone();
        });
    }

    /** Meets one criterion; false when it is unknown or already met. */
    public boolean grantProgress(String criterion) {
        CriterionProgress progress = criteria.get(criterion);
        if (progress == null || progress.isDone()) return false;
        progress.grant();
        return true;
    }

    /** Unmeets one criterion; false when it is unknown or was not met. */
    public boolean revokeProgress(String criterion) {
        CriterionProgress progress = criteria.get(criterion);
        if (progress == null || !progress.isDone()) return false;
        progress.revoke();
        return true;
    }

    @Override
    public String toString() {
        return "AdvancementProgress" + criteria.keySet() + (isDone() ? " done" : "");
    }
}
