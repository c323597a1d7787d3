package com.ixtano.advancement;

import com.ixtano.IxtaNo;
import com.ixtano.config.WearModeSync;
import com.ixtano.content.StingSound;
import com.ixtano.content.blueprint.BlueprintImport;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The stinger sent to a player who earns one of this mod's goal or challenge
 * advancements that shows a toast. Challenges get the big stinger. The payload
 * is registered as optional, so clients without the mod are not required to
 * handle it.
 */
public final class AdvancementSting {

    private AdvancementSting() {}

    /** Goals and challenges that show a toast sting; everything else is silent. */
    public static boolean stings(AdvancementType type, boolean toastShown) {
        return StingGate.worthIt(type == AdvancementType.GOAL || type == AdvancementType.CHALLENGE, toastShown);
    }

    /** Registration on the network registrar, from the mod bus. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The version "1" and the optional flag apply to every payload registered on this
        // registrar, including the ones added below.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(Payload.TYPE, Payload.CODEC, (payload, context) ->
                Receiver.play(payload.big()));
        // The mod's other payloads share this registrar.
        BlueprintImport.register(registrar);
        WearModeSync.register(registrar);
    }

    /** Server side: send the stinger for an earned advancement of this mod. */
    public static void onEarned(AdvancementEvent.AdvancementEarnEvent event) {
        // Only a server player can be sent a payload.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        AdvancementHolder holder = event.getAdvancement();
        // Vanilla advancements and those of other mods never sting.
        if (!holder.id().getNamespace().equals("create_engines")) return;
        // An advancement without display info has no type or toast, so it stays silent.
        DisplayInfo display = holder.value().display().orElse(null);
        if (display == null || !stings(display.getType(), display.shouldShowToast())) return;
        // Challenges get the big cue; goals get the small one.
        PacketDistributor.sendToPlayer(player,
                new Payload(display.getType() == AdvancementType.CHALLENGE));
    }

    /** Server-to-client cue; the boolean selects the big stinger. */
    public record Payload(boolean big) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Payload> TYPE =
                new CustomPacketPayload.Type<>(IxtaNo.asResource("sting"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC =
                ByteBufCodecs.BOOL.map(Payload::new, Payload::big).cast();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Keeps the client-side sound code out of the common paths of this class.
    private static final class Receiver {
        static void play(boolean big) {
            StingSound.play(big);
        }
    }
}
