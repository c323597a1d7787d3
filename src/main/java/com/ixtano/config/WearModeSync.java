/*
 * Keeps each client's Tuning.wearMode equal to the server's. The server tick compares the current
 * flag with the last one broadcast and sends a Payload to every player when it differs. Each login
 * gets the current value directly. On the client, the registered handler writes the received flag
 * into Tuning.wearMode.
 */
package com.ixtano.config;

import com.ixtano.IxtaNo;
import com.ixtano.engine.sim.Tuning;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Tells each client whether the server runs the wear mode, so its goggles and tooltips match: on
 * login, and whenever the setting changes.
 */
public final class WearModeSync {
    /** What was last sent to everyone; null before the first server tick. */
    private static Boolean sent;

    private WearModeSync() {
    }

    public static void register(PayloadRegistrar registrar) {
        // The received flag overwrites the client's own setting.
        registrar.playToClient(Payload.TYPE, Payload.CODEC, (payload, context) -> Tuning.wearMode = payload.on());
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        boolean on = Tuning.wearMode;
        // sent is unboxed here only after the null check.
        if (sent != null && sent == on) return;
        // The first tick only notes the value: players who log in are sent it then.
        if (sent != null) PacketDistributor.sendToAllPlayers(new Payload(on));
        sent = on;
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new Payload(Tuning.wearMode));
        }
    }

    /** Server-to-client: whether the wear mode is on. */
    public record Payload(boolean on) implements CustomPacketPayload {
        /**
         * The id both sides register the payload under.
         */
        public static final CustomPacketPayload.Type<Payload> TYPE =
                new CustomPacketPayload.Type<>(IxtaNo.asResource("wear_mode"));

        /**
         * One boolean on the wire; cast turns the plain buffer codec into one for the
         * registry-aware buffer.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC =
                ByteBufCodecs.BOOL.map(Payload::new, Payload::on).cast();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
