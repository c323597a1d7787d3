/*
 * Supplies connected-texture behaviour for casings whose look depends on a casing style property.
 * getShift picks the style's sprite shift whenever the state carries STYLE, otherwise the entry
 * given at construction. connectsTo runs the inherited blocking check first and then joinsBySkin,
 * which needs both states registered in Create's casing connectivity and valid on the face before
 * comparing skins.
 */
package com.ixtano.client;

import com.ixtano.content.CESpriteShifts;
import com.ixtano.content.CasingStyle;
import com.ixtano.content.Encasing;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.decoration.encasing.CasingConnectivity;
import com.simibubi.create.content.decoration.encasing.EncasedCTBehaviour;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@link EncasedCTBehaviour} whose sprite shift comes from the state's casing style when it has
 * one. Two casings join only where both sides are valid and show the same skin.
 */
public class StyledCasingCTBehaviour extends EncasedCTBehaviour {
    /**
     * Fallback shift for states with no STYLE property.
     */
    private final CTSpriteShiftEntry own;

    public StyledCasingCTBehaviour() {
        this(CESpriteShifts.ENGINE_CASING);
    }

    public StyledCasingCTBehaviour(CTSpriteShiftEntry own) {
        super(own);
        this.own = own;
    }

    @Override
    public CTSpriteShiftEntry getShift(BlockState state, Direction direction, TextureAtlasSprite sprite) {
        // The direction and sprite arguments play no part in the choice.
        return state.hasProperty(Encasing.STYLE) ? CESpriteShifts.forStyle(state.getValue(Encasing.STYLE)) : this.own;
    }

    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader,
            BlockPos pos, BlockPos otherPos, Direction face) {
        // When the blocking check fails, the connectivity lookups are skipped entirely.
        return !isBeingBlocked(state, reader, pos, otherPos, face) && joinsBySkin(state, other, face);
    }

    /** The join rule, without world access. */
    public static boolean joinsBySkin(BlockState state, BlockState other, Direction face) {
        var connectivity = CreateClient.CASING_CONNECTIVITY;
        // A null entry means the block is not registered for casing connectivity, so it never
        // joins.
        var entry = connectivity.get(state);
        var otherEntry = connectivity.get(other);
        if (entry == null || otherEntry == null
                || !entry.isSideValid(state, face) || !otherEntry.isSideValid(other, face)) {
            return false;
        }

        CTSpriteShiftEntry skin = skin(state, entry);
        CTSpriteShiftEntry otherSkin = skin(other, otherEntry);
        // Compared by reference, so two states join only when both lookups yield the same entry
        // object.
        return skin == otherSkin;
    }

    static CTSpriteShiftEntry skin(BlockState state, CasingConnectivity.Entry entry) {
        // Styled states ignore the connectivity entry's own casing.
        return state.hasProperty(Encasing.STYLE) ? CESpriteShifts.forStyle(state.getValue(Encasing.STYLE)) : entry.getCasing();
    }
}
