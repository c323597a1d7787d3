/*
 * All three checks must pass: the player's own build ability, the level's interaction rule at the
 * position, and the world border.
 */
package com.ixtano.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Whether a player may build at a place: the game's own rules for placing a block there. */
public final class BuildPermission {
    private BuildPermission() {}

    public static boolean mayBuild(Player player, Level level, BlockPos pos) {
        return player.mayBuild() && level.mayInteract(player, pos) && level.getWorldBorder().isWithinBounds(pos);
    }
}
