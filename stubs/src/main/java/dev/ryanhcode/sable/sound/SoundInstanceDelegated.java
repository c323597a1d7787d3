// Stand-in for Sable's SoundInstanceDelegated: a sound that Sable plays through a wrapper.
package dev.ryanhcode.sable.sound;

public interface SoundInstanceDelegated {
    /** The wrapper Sable plays this sound through; null until there is one. */
    Object getDelegate();
}
