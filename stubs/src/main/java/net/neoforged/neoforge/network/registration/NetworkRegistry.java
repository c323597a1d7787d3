// Stand-in for NeoForge's payload registry: both sides share one process, so a sent payload goes through its codec to the other side's handler at once.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jetbrains.annotations.Nullable;

public final class NetworkRegistry {
    public enum Direction {
        TO_CLIENT,
        TO_SERVER
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }

    private static final Map<Direction, Map<ResourceLocation, Registration<?>>> REGISTRATIONS = new EnumMap<>(Direction.class);
    @Nullable
    private static Supplier<? extends Player> clientPlayer;
    @Nullable
    private static Supplier<? extends Player> serverPlayer;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(Direction direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration<?>> map = REGISTRATIONS.computeIfAbsent(direction, d -> new LinkedHashMap<>());
        if (map.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is registered twice for " + direction);
        }
    }

    /** Called by the host when the local player joins: its client-side and server-side player. */
    public static void connect(Supplier<? extends Player> client, Supplier<? extends Player> server) {
        clientPlayer = client;
        serverPlayer = server;
    }

    public static void disconnect() {
        clientPlayer = null;
        serverPlayer = null;
    }

    /** The server-side player of the connected client, or null. */
    @Nullable
    public static Player serverPlayer() {
        return serverPlayer == null ? null : serverPlayer.get();
    }

    /** Writes the payload with its codec, reads it back, and hands the copy to the handler on the other side. */
    public static void deliver(Direction direction, CustomPacketPayload payload) {
        Supplier<? extends Player> receiver = direction == Direction.TO_CLIENT ? clientPlayer : serverPlayer;
        if (receiver == null) throw new IllegalStateException("No client is connected to receive " + payload.type().id());
        Registration<?> registration = REGISTRATIONS.getOrDefault(direction, Map.of()).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + direction);
        }
        handle(registration, payload, receiver.get());
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, CustomPacketPayload payload,
            Player receiver) {
        // The buffer carries only the built-in registries, where NeoForge's connection buffers
        // carry the connection's full registry access, so a codec that needs a data-driven
        // registry cannot find it here.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        try {
            registration.codec().encode(buf, (T) payload);
            T copy = registration.codec().decode(buf);
            IPayloadContext context = () -> receiver;
            // The handler runs inside the sender's call, with a context that supplies only the
            // receiving player, where NeoForge handles a payload when its packet arrives.
            registration.handler().handle(copy, context);
        } finally {
            buf.release();
        }
    }
}
