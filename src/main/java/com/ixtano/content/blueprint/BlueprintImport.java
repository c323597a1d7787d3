package com.ixtano.content.blueprint;

import com.ixtano.IxtaNo;
import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintCodec;
import com.ixtano.engine.blueprint.BlueprintException;
import com.ixtano.engine.blueprint.BlueprintRules;
import com.ixtano.engine.blueprint.ImportThrottle;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CELang;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

/**
 * Brings pasted text into the blueprint you are holding.
 *
 * <p>The text comes from the client and is untrusted: it is length-capped,
 * decoded, checked against the import rules, and stored re-encoded in
 * canonical form.
 */
public final class BlueprintImport {

    /**
     * One throttle is shared by all players and asked per player UUID and game time.
     */
    private static final ImportThrottle THROTTLE = new ImportThrottle();

    /** Longest text accepted, in characters. */
    public static final int MAX_TEXT = 30_000;

    /** Longest text accepted, in UTF-8 bytes. */
    public static final int MAX_BYTES = 32_000;

    /**
     * Both limits apply because characters and bytes differ. For example, 16,001 two-byte
     * characters are only 16,001 characters but 32,002 bytes.
     */
    public static boolean fits(String text) {
        return text.length() <= MAX_TEXT
                && text.getBytes(StandardCharsets.UTF_8).length <= MAX_BYTES;
    }

    private BlueprintImport() {}

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(Payload.TYPE, Payload.CODEC,
                (Payload payload, IPayloadContext context) ->
                        accept(context.player(), payload.text()));
    }

    /** The text a client asks to import into its held blueprint. */
    public record Payload(String text) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(IxtaNo.asResource("import_blueprint"));
        /**
         * The wire codec caps the string at MAX_TEXT before the handler ever sees it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC =
                ByteBufCodecs.stringUtf8(MAX_TEXT).map(Payload::new, Payload::text).cast();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Imports {@code text} into the blueprint in the player's main hand and reports the outcome. */
    public static void accept(Player player, String text) {
        // Imports beyond the throttle's allowance are dropped silently.
        if (!THROTTLE.allow(player.getUUID(), player.level().getGameTime())) return;

        // Only the main hand is used. Anything else held there gets NOT_HOLDING_ONE.
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        Result result = importInto(held, text);

        switch (result.outcome()) {
            case IMPORTED -> player.displayClientMessage(
                    CELang.translate("blueprint.imported", result.name(), result.parts())
                            .component().copy().withStyle(ChatFormatting.GREEN), true);
            case TOO_LONG -> player.displayClientMessage(
                    CELang.translate("blueprint.import.too_long", MAX_TEXT)
                            .component().copy().withStyle(ChatFormatting.RED), true);
            case REFUSED -> player.displayClientMessage(
                    CELang.translate("blueprint.import.refused",
                                    CELang.translate("blueprint.refusal."
                                            + result.reason().toLowerCase(Locale.ROOT)).string())
                            .component().copy().withStyle(ChatFormatting.RED), true);
            case NOT_HOLDING_ONE -> {
                player.displayClientMessage(
                        CELang.translate("blueprint.import.not_holding")
                                .component().copy().withStyle(ChatFormatting.RED), true);
            }
        }
    }

    // -- the verdict, with no knowledge of who asked --------------------------

    public enum Outcome { IMPORTED, TOO_LONG, REFUSED, NOT_HOLDING_ONE }

    /** {@code reason} is the import rules' own refusal name, for the message layer to translate. */
    public record Result(Outcome outcome, String reason, int parts, String name) {
        static Result of(Outcome outcome) { return new Result(outcome, "", 0, ""); }
    }

    /**
     * Decode {@code text}, check it, and store the canonical encoding on
     * {@code stack}.
     */
    public static Result importInto(ItemStack stack, @Nullable String text) {
        if (!(stack.getItem() instanceof BlueprintItem)) return Result.of(Outcome.NOT_HOLDING_ONE);
        // Null counts as too long. Only the character limit is checked here.
        if (text == null || text.length() > MAX_TEXT) return Result.of(Outcome.TOO_LONG);

        try {
            Blueprint blueprint = BlueprintCodec.decode(text);
            BlueprintRules.check(blueprint, EngineBlueprintPolicy.INSTANCE);

            // Store what the server decoded and re-encoded, not what was submitted.
            String canonical = BlueprintCodec.encode(blueprint);
            // Replaces any recording already on the stack. The name and part count are stored
            // beside the text.
            stack.set(CEComponents.BLUEPRINT.get(), new RecordedBlueprint(
                    canonical, blueprint.name(), blueprint.parts().size()));
            return new Result(Outcome.IMPORTED, "", blueprint.parts().size(), blueprint.name());
        } catch (BlueprintException e) {
            // reason is the refusal's enum name. parts and name stay empty on refusal.
            return new Result(Outcome.REFUSED, e.refusal().name(), 0, "");
        }
    }
}
