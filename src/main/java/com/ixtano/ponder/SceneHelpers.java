package com.ixtano.ponder;

import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.CrankGeometry;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.Direction;

/**
 * Small state-setting helpers shared by the Ponder diagrams.
 */
final class SceneHelpers {
    // the lobe arrangement that fires an upright cylinder on a running bank
    static final int LOBE_FOR_UPRIGHT_CYLINDER = 18;
    // crank throw set this many scroll steps apart fires a bank at half a turn
    static final int THROW_HALF_TURN = 12;
    // lobe arrangement that fires 180 degrees apart
    static final int LOBE_HALF_TURN = 24;
    /**
     * In RPM. Over 1200 ticks (one minute at 20 ticks per second) that is 24 × 360 / 1200 = 7.2
     * degrees per tick, so a 720 degree cycle takes 100 ticks.
     */
    static final int TIMING_SPEED = 24;
    static final float TIMING_DEGREES_PER_TICK = TIMING_SPEED * 360f / 1200f;
    // how long a firing outline stays up
    static final int FLASH_TICKS = 10;

    private SceneHelpers() {
    }

    /**
     * Writes the scroll setting straight into the block entity's saved data. The value is in throw
     * steps of 15 degrees, as lobeFor reads it.
     */
    static void setThrow(CreateSceneBuilder scene, Selection selection, int value) {
        scene.world().modifyBlockEntityNBT(selection, CrankshaftBlockEntity.class,
                nbt -> nbt.putInt("ScrollValue", value));
    }

    /**
     * Same as setThrow, but the value is in cam lobe steps of 7.5 degrees.
     */
    static void setLobe(CreateSceneBuilder scene, Selection selection, int value) {
        scene.world().modifyBlockEntityNBT(selection, CamshaftBlockEntity.class,
                nbt -> nbt.putInt("ScrollValue", value));
    }

    /**
     * The cam lobe step, in steps of 7.5 degrees, that lines up with the top dead
     * centre of the given crank throw, on the first or the second crank turn.
     */
    static int lobeFor(int throwSteps, Direction bore, boolean secondTurn) {
        // throwSteps × 15 turns the throw into degrees. For example, THROW_HALF_TURN 12 gives 180.
        double tdc = CrankGeometry.topDeadCentreAngle(Direction.Axis.X, throwSteps * 15, bore);
        // Halved because the cam turns once per two crank turns. The double % maps negative angles
        // into [0, 180) too, since Java's % keeps the sign. For example, tdc = -90 gives -45, then
        // 135.
        double lobe = ((tdc / 2.0) % 180 + 180) % 180 + (secondTurn ? 180 : 0);
        int steps = 48;
        // 48 × 7.5 = 360. An angle that rounds up to 48 steps wraps to 0. For example, tdc 90 on
        // the first turn gives 45 degrees, which is 6 steps, and on the second turn 225 degrees,
        // which is 30 steps.
        return (int) Math.round(lobe / 7.5) % steps;
    }

    /** Light the bank on a column for FLASH_TICKS, so you can see when it fires. */
    static void flash(CreateSceneBuilder scene, SceneBuildingUtil util, PonderPalette color, int column) {
        // The outline key holds the column, so columns firing together each get their own outline.
        scene.overlay().showOutline(color, "firing" + column,
                util.select().fromTo(column, 2, 3, column, 3, 3), FLASH_TICKS);
    }

    /**
     * Idles through {@code cycles} cycles of 720 degrees at {@link #TIMING_DEGREES_PER_TICK},
     * flashing the columns listed for each firing angle as it is reached.
     */
    static void playFirings(CreateSceneBuilder scene, SceneBuildingUtil util,
                            PonderPalette color, int cycles, int[] angles, int[][] columns) {
        // clock counts degrees already idled. angles must rise within [0, 720), and columns[i]
        // goes with angles[i]. A repeated or falling angle gives a wait of 0 or less, so it
        // flashes at once. For example, at 7.2 degrees per tick, angles {0, 180, 360, 540} flash
        // at ticks 0, 25, 50 and 75, and the last 180 degrees idle 25 more ticks. With zero cycles
        // nothing is idled.
        int clock = 0;
        for (int cycle = 0; cycle < cycles; cycle++) {
            for (int i = 0; i < angles.length; i++) {
                int target = cycle * 720 + angles[i];
                int wait = Math.round((target - clock) / TIMING_DEGREES_PER_TICK);
                if (wait > 0) scene.idle(wait);
                clock = target;
                for (int column : columns[i]) flash(scene, util, color, column);
            }
        }
        // idle out the rest of the last cycle
        int rest = Math.round((cycles * 720 - clock) / TIMING_DEGREES_PER_TICK);
        if (rest > 0) scene.idle(rest);
    }
}
