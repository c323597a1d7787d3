// Stand-in for Minecraft's AdvancementRequirements: groups of criterion names, each group needing one, all groups needed.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static final Codec<AdvancementRequirements> CODEC = Codec.STRING.listOf().listOf()
            .xmap(AdvancementRequirements::new, AdvancementRequirements::requirements);
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements(List.of());

    public AdvancementRequirements {
        requirements = requirements.stream().map(List::copyOf).toList();
    }

    public static AdvancementRequirements allOf(Collection<String> criteria) {
        return new AdvancementRequirements(criteria.stream().map(List::of).toList());
    }

    /** Whether every group has a met criterion. */
    public boolean test(Predicate<String> met) {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(met)) return false;
        }
        return true;
    }

    public Set<String> names() {
        return requirements.stream().flatMap(List::stream).collect(Collectors.toSet());
    }
}
