// Stand-in for Minecraft's AudioStream: PCM handed out in pieces, in its own format.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /** Up to {@code size} bytes of PCM; an empty buffer once the stream has ended. */
    ByteBuffer read(int size) throws IOException;
}
