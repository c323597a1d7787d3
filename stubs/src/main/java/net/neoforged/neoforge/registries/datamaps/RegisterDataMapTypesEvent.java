// Stand-in for NeoForge's RegisterDataMapTypesEvent: data map types are registered here so data packs can fill them.
package net.neoforged.neoforge.registries.datamaps;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    public <R, T> void register(DataMapType<R, T> type) {
        DataMapLoader.register(type);
    }
}
