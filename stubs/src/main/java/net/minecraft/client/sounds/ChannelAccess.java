// Stand-in for Minecraft's ChannelAccess: hands out channels within the static and streaming limits and updates them each tick.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class ChannelAccess {
    /** Most channels of each kind playing at once. */
    private static final int MAX_STATIC = 247;
    private static final int MAX_STREAMING = 8;

    private final Supplier<Channel> maker;
    private final List<ChannelHandle> handles = new ArrayList<>();

    public ChannelAccess(Supplier<Channel> maker) {
        this.maker = maker;
    }

    /** A handle on a fresh channel, or null when the pool of that kind is full or no source can be made. */
    @Nullable
    public ChannelHandle createHandle(boolean streaming) {
        // Runs on the calling thread and returns the handle itself, unlike Minecraft, whose
        // createHandle gives a CompletableFuture completed on the sound executor.
        handles.removeIf(ChannelHandle::isStopped);
        long inUse = handles.stream().filter(h -> h.streaming == streaming).count();
        if (inUse >= (streaming ? MAX_STREAMING : MAX_STATIC)) return null;
        Channel channel = maker.get();
        if (channel == null) return null;
        ChannelHandle handle = new ChannelHandle(channel, streaming);
        handles.add(handle);
        return handle;
    }

    /** Lets every live channel refill its stream and keep its pace. */
    public void scheduleTick() {
        for (ChannelHandle handle : List.copyOf(handles)) handle.execute(Channel::updateStream);
    }

    public void clear() {
        for (ChannelHandle handle : List.copyOf(handles)) handle.release();
        handles.clear();
    }

    public class ChannelHandle {
        @Nullable
        private Channel channel;
        private final boolean streaming;
        private boolean stopped;

        ChannelHandle(Channel channel, boolean streaming) {
            this.channel = channel;
            this.streaming = streaming;
        }

        public boolean isStopped() {
            return stopped;
        }

        /** Runs the task on the channel, while it is still there. */
        public void execute(Consumer<Channel> task) {
            // Runs the task at once on the caller's thread, unlike Minecraft, which queues it on
            // the sound executor.
            if (channel != null) task.accept(channel);
        }

        public void release() {
            stopped = true;
            if (channel != null) {
                channel.destroy();
                channel = null;
            }
        }
    }
}
