// Stand-in for FML's setup events that may run beside other mods: work queued here runs on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    /** The host posts setup events on its main thread, so the work runs at once, in order. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs now; FML defers queued work until dispatch ends.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
