// Stand-in for NeoForge's SoundEngineLoadEvent: the sound engine (re)started with a new OpenAL context.
package net.neoforged.neoforge.client.event.sound;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class SoundEngineLoadEvent extends Event implements IModBusEvent {
}
