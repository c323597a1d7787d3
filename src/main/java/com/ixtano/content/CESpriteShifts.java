package com.ixtano.content;

import com.ixtano.IxtaNo;
import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Connected-texture sprite shifts for the engine casing styles. The behaviour suppliers throw
 * until the client replaces them.
 */
public final class CESpriteShifts {

    /** The plain engine casing. */
    public static final CTSpriteShiftEntry ENGINE_CASING = CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL,
            IxtaNo.asResource("block/engine_casing"),
            IxtaNo.asResource("block/engine_casing_connected"));

    /** The riveted engine casing. */
    public static final CTSpriteShiftEntry ENGINE_RIVETED_CASING = CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL,
            IxtaNo.asResource("block/engine_riveted_casing"),
            IxtaNo.asResource("block/engine_riveted_casing_connected"));

    /** The louvred engine casing. */
    public static final CTSpriteShiftEntry ENGINE_LOUVRED_CASING = CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL,
            IxtaNo.asResource("block/engine_louvred_casing"),
            IxtaNo.asResource("block/engine_louvred_casing_connected"));

    /** The window engine casing. */
    public static final CTSpriteShiftEntry ENGINE_WINDOW_CASING = CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL,
            IxtaNo.asResource("block/engine_window_casing"),
            IxtaNo.asResource("block/engine_window_casing_connected"));

    /** CT behaviour for styled casings; set on the client. */
    public static Supplier<ConnectedTextureBehaviour> STYLED_CASING_BEHAVIOUR = () -> {
        // Any use before the client swaps in a real supplier fails loudly here, so server code
        // must never call it.
        throw new IllegalStateException("The styled casing behaviour is only made on the client");
    };
    /** CT behaviour for a casing entry; set on the client. */
    public static Function<CTSpriteShiftEntry, ConnectedTextureBehaviour> CASING_BEHAVIOUR = shift -> {
        // Throws until the client replaces it. Common code must not build the casing behaviour
        // itself.
        throw new IllegalStateException("The casing behaviour is only made on the client");
    };
    /** CT behaviour for a cog casing entry; set on the client. */
    public static Function<CTSpriteShiftEntry, ConnectedTextureBehaviour> COG_BEHAVIOUR = shift -> {
        // Throws until the client replaces it, just like the casing behaviour above.
        throw new IllegalStateException("The cog behaviour is only made on the client");
    };

    /** The CT entry for a casing style. */
    public static CTSpriteShiftEntry forStyle(CasingStyle style) {
        // The switch has no default, so a new CasingStyle constant stops this compiling until it
        // gets a sprite entry.
        return switch (style) {
            case RIVETED -> ENGINE_RIVETED_CASING;
            case LOUVRED -> ENGINE_LOUVRED_CASING;
            case WINDOW -> ENGINE_WINDOW_CASING;
            case PLAIN -> ENGINE_CASING;
        };
    }

    private CESpriteShifts() {}
}
