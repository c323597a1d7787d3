package com.ixtano.content.blueprint;

import java.util.function.Consumer;

/**
 * Hooks for showing, copying and importing recorded blueprints. Each does
 * nothing until something replaces it.
 */
public final class BlueprintViewer {
    /**
     * Volatile so that a hook replaced on one thread is seen by the next call made on another
     * thread.
     */
    public static volatile Consumer<RecordedBlueprint> opener = frame -> {};
    public static volatile Consumer<RecordedBlueprint> copier = frame -> {};
    public static volatile Runnable importer = () -> {};

    private BlueprintViewer() {}

    public static void open(RecordedBlueprint frame) {
        opener.accept(frame);
    }
}
