// Stand-in for NeoForge's NeoForge class: holds the game event bus, built with the real bus library.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posts at once; NeoForge's bus starts shut down until started.
 */
public class NeoForge {
    /** The game bus: ticks, block changes, players, commands, rendering. Mod-bus events may not be posted here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod bus event and cannot be used on the game bus");
                }
            })
            .build();
}
