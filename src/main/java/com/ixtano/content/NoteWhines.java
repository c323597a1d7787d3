/*
 * Carries up to four boost-whine loops into the engine note mix, one per slot. take() claims the
 * lowest free slot for a new source. Each tick, tick() decides whether every carried whine plays,
 * fades it through NoteHandover and glides its level and pitch toward the source's. It then pushes
 * the result to EngineNoteMix under the slot index, and releases and empties a slot once it has
 * fully faded out.
 */
package com.ixtano.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class NoteWhines {

    record Blower(LoopSource source, BoostWhine.Kind kind, BlockPos at, float loudest) {}

    private static final float AUDIBLE = 0.02f;

    private static final float FAINTEST_NOTE = 0.2f;

    private static final class Carried {
        Blower blower;
        float level;
        float pitch;
        float fade;
        boolean working;
    }

    private final Carried[] carried = new Carried[4];
    private final EngineNoteMix mix;

    NoteWhines(EngineNoteMix mix) {
        this.mix = mix;
    }

    /**
     * Sources are matched by identity. A source already carried returns its working flag, a new
     * one takes the lowest free slot and returns true, and false means all four slots are taken.
     * Level and pitch are read at once so the first tick does not glide up from zero.
     */
    boolean take(Blower blower) {
        int free = -1;
        for (int s = 0; s < carried.length; s++) {
            if (carried[s] == null) {
                free = free < 0 ? s : free;
            } else if (carried[s].blower.source() == blower.source()) {
                return carried[s].working;
            }
        }
        if (free < 0) return false;

        Carried made = new Carried();
        made.blower = blower;
        made.level = LoopSanity.finite(blower.source().loopLevel(), 0.0f, 1.0f, 0.0f);
        made.pitch = LoopSanity.finite(blower.source().loopPitch(), 0.25f, 4.0f, 1.0f);
        carried[free] = made;
        return true;
    }

    boolean carries(LoopSource source) {
        for (Carried one : carried) {
            if (one != null && one.blower.source() == source) return one.working;
        }
        return false;
    }

    boolean tick(float volume, float noteReach, boolean yielding) {
        boolean any = false;
        for (int s = 0; s < carried.length; s++) {
            Carried one = carried[s];
            if (one == null) continue;

            LoopSource source = one.blower.source();
            boolean gone = source.isRemoved();
            float wanted = gone ? 0.0f : LoopSanity.finite(source.loopLevel(), 0.0f, 1.0f, 0.0f);

            // A whine plays only if the source is present, the note is not yielding, volume and
            // note reach clear their floors, and the source is loud, in range and audible. A
            // coasting source keeps playing while the carried level stays above 0.02, even after
            // the wanted level drops.
            one.working = !gone
                    && !yielding
                    && volume > 0.0f
                    && noteReach >= FAINTEST_NOTE
                    && source.loopVolume() > 0.0f
                    && near(one.blower.at())
                    && (wanted > AUDIBLE || source.loopCoasts() && one.level > AUDIBLE);

            one.fade = NoteHandover.step(one.fade, one.working);
            if (one.fade <= 0.0f && !one.working) {
                mix.releaseWhine(s);
                carried[s] = null;
                continue;
            }

            float spinsUp = gone ? 0.0f : source.loopSpinUp();
            float spinsDown = gone ? 0.0f : source.loopSpinDown();
            // Level and pitch rise at the spin-up rate and fall at the spin-down rate. Once the
            // source is gone both rates are 0, so the values hold while the fade runs out.
            one.level += (wanted - one.level) * (wanted > one.level ? spinsUp : spinsDown);
            if (!gone) {
                float pitch = LoopSanity.finite(source.loopPitch(), 0.25f, 4.0f, 1.0f);
                one.pitch += (pitch - one.pitch) * (pitch > one.pitch ? spinsUp : spinsDown);
            }

            float asLoop = gone
                    ? 0.0f
                    : Mth.clamp(one.blower.loudest() * source.loopVolume() * one.level, 0.0f, 1.0f)
                            * reach(one.blower.at().getCenter(), one.blower.kind().range);
            // The guard keeps the divisor at least 0.2 times a positive volume; for example,
            // asLoop 0.3 with volume 0.5 and note reach 0.6 gives 1.0.
            float level = volume > 0.0f && noteReach >= FAINTEST_NOTE
                    ? asLoop / (volume * noteReach)
                    : 0.0f;

            mix.setWhine(s, one.blower.kind(), level * NoteHandover.noteGain(one.fade), one.pitch);
            any = true;
        }
        // This is true while any slot still holds a whine after this tick.
        return any;
    }

    private static boolean near(BlockPos at) {
        // The squared distance is passed to the range check.
        return LoopSanity.inRange(Math.pow(EngineNoteSound.distance(at.getCenter()), 2.0));
    }

    /**
     * Loudness falls off linearly: 8 blocks away with a range of 16 gives 0.5, and at or beyond
     * the range it gives 0.
     */
    static float reach(Vec3 from, float range) {
        return (float) Math.clamp(1.0 - EngineNoteSound.distance(from) / range, 0.0, 1.0);
    }
}
