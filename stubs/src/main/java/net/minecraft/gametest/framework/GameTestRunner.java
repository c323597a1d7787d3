// Stand-in for Minecraft's GameTestRunner: ticks its game tests until all are done.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestRunner {
    private final List<GameTestInfo> tests;

    public GameTestRunner(List<GameTestInfo> tests) {
        this.tests = new ArrayList<>(tests);
    }

    public void tick() {
        for (GameTestInfo test : tests) test.tick(this);
    }

    public boolean isDone() {
        return tests.stream().allMatch(GameTestInfo::isDone);
    }
}
