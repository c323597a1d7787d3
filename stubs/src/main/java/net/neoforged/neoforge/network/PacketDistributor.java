// Stand-in for NeoForge's PacketDistributor: sends payloads to the server or to a player.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // In this stub the payload is encoded, decoded and handled on the server side before this
        // call returns, where NeoForge sends it over the client's connection.
        NetworkRegistry.deliver(NetworkRegistry.Direction.TO_SERVER, payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(NetworkRegistry.Direction.TO_SERVER, more);
    }

    /** Only the connected local player has a client here; payloads to any other player go nowhere. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player != NetworkRegistry.serverPlayer()) return;
        NetworkRegistry.deliver(NetworkRegistry.Direction.TO_CLIENT, payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(NetworkRegistry.Direction.TO_CLIENT, more);
    }

    /** Every player here is the one connected local player, when there is one. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (NetworkRegistry.serverPlayer() == null) return;
        NetworkRegistry.deliver(NetworkRegistry.Direction.TO_CLIENT, payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(NetworkRegistry.Direction.TO_CLIENT, more);
    }
}
