// Stand-in for Sable's SoundInstanceDelegated: a sound that Sable plays through a wrapper (every sound instance is one
// with Sable; the wrapper is set when Sable starts the sound in a sub-level).
package dev.ryanhcode.sable.sound;

public interface SoundInstanceDelegated {
    /** The wrapper Sable plays this sound through; null until there is one. */
    Object getDelegate();

    void setDelegate(Object delegate);
}
