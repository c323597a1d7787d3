package com.ixtano.content;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.Muffling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Picks which engines are rendered in full voice and keeps them blending.
 *
 * <p>Audible engines are ranked by distance and the nearest two are seated in the room mix. The
 * room itself sits at one position, the level-weighted centre of the seated voices.
 */
final class EngineRoomScene {
    /** Settle rate passed to each offered engine. */
    private static final float SETTLE_RATE = 0.05f;
    /** Entries not offered for this many ticks are pruned, so removed or stopped engines do not linger. */
    private static final int FORGET_TICKS = 5 * 4;

    /**
     * One offer per source, settled and ready to read.
     *
     * <p>{@code level} is the source's audible volume at the listener, after reach, settle,
     * exhaust openness and build volume.
     */
    private static final class Heard {
        CrankshaftBlockEntity crank;
        final EngineChorus.Settle settle = new EngineChorus.Settle();
        /** Loudness-weighted centre of the exhaust openings this engine reported. */
        final ExhaustCentre exhaust = new ExhaustCentre();
        EngineNoteSynth synth;
        EngineNoteDrive drive;
        long seenAt;
        /** Audible level at the listener. */
        float level;
        /** How open the exhaust is. */
        float open;
        /** Distance to the listener. */
        double distance;
        /** The exhaust phase the crank last reported, or NaN for none. */
        double reportedPhase = Double.NaN;
        long reportedAt;
        /** Set during {@code resolve} while this source is a candidate. */
        boolean counted;
    }

    /** Offers keyed by position. A scene holds a handful, so a map is fine. */
    private static final Map<BlockPos, Heard> HEARD = new HashMap<>();
    /** The full voices and their fade-outs, so hysteresis lives in one place. */
    private static final EngineRoomSlots<Heard> SLOTS = new EngineRoomSlots<>();
    private static final TickOnce ONCE = new TickOnce();

    /** Headroom shared across all voices. */
    private static float ceiling = 1f;
    /** Reusable scratch for {@link EngineChorus#ceiling}, grown to fit. */
    private static float[] levels = new float[16];

    /** Audible candidates this tick, nearest first. */
    private static final List<Heard> waiting = new ArrayList<>();

    /** The nearest audible engine that has no note playing yet, if any. */
    @Nullable
    private static Heard nearestWithout;

    private static EngineNoteSound.Room room;

    private EngineRoomScene() {
    }

    /** Offer one of the player's engines. Cheap; the heavy work happens once per tick in {@link #update}. */
    static void offer(CrankshaftBlockEntity crank, long now) {
        // Resolving before this offer is stored means the first offer of a tick resolves the
        // previous tick's offers, so the mix always runs one tick behind the offers.
        update(now);
        EngineSummary summary = crank.summary();
        // An engine with no summary is not re-stamped, so it ages out after FORGET_TICKS.
        if (summary == null) {
            return;
        }

        Heard heard = HEARD.computeIfAbsent(crank.getBlockPos(), p -> new Heard());
        heard.crank = crank;
        heard.seenAt = now;
        // Measured from source(), which stays the block centre until this engine's exhaust
        // openings report.
        heard.distance = EngineNoteSound.distance(source(crank.getBlockPos()));

        // Share of cylinders firing, e.g. 3 of 4 gives 0.75; an engine with no cylinders counts as
        // fully firing rather than dividing by zero.
        float share = summary.cylinders() > 0 ? (float) summary.firing() / summary.cylinders() : 1f;
        float settle = heard.settle.update(Math.abs(summary.rpm()), EngineNoteSound.load(summary),
                share, SETTLE_RATE);
        heard.open = EngineNoteSound.openness(summary);
        // Rank on the same damping the rendered voice applies, or an occluded engine is offered
        // up as though it were in the open and holds a slot to make no sound.
        float settled = OpenExhaust.settled(settle, heard.open);
        heard.level = EngineChorus.reach(heard.distance) * settled * EngineNoteSound.buildVolume(summary);
    }

    /** Expire, reconcile the render slots, and drive the mix. At most once per tick. */
    static void update(long now) {
        if (ONCE.due(now)) {
            resolve(now);
        }
    }

    /**
     * Where an engine is heard from, in world space: the loudness-weighted centre of its reporting
     * exhaust openings, or the block centre when none is known.
     */
    static Vec3 source(BlockPos at) {
        Heard heard = HEARD.get(at);
        // A crank with no level falls back to the block centre.
        if (heard != null && heard.crank.getLevel() != null) {
            double[] centre = heard.exhaust.centre(heard.crank.getLevel().getGameTime());
            if (centre != null) {
                return new Vec3(centre[0], centre[1], centre[2]);
            }
        }
        return at.getCenter();
    }

    /** A crank's report that one of its exhaust openings is releasing right now. */
    static void reportOpening(BlockPos at, BlockPos opening, float loudness, long now) {
        // Reports for a position that has not been offered yet are dropped.
        Heard heard = HEARD.get(at);
        if (heard != null) {
            heard.exhaust.report(opening.asLong(),
                    opening.getX() + 0.5, opening.getY() + 0.5, opening.getZ() + 0.5, loudness, now);
        }
    }

    /** A crank's report of where this cycle is in its exhaust-stroke phase, recorded now. */
    static void reportPhase(BlockPos at, double cycleDegrees) {
        Heard heard = HEARD.get(at);
        if (heard != null) {
            heard.reportedPhase = cycleDegrees;
            // Stamped in nanoseconds, not game ticks like seenAt.
            heard.reportedAt = System.nanoTime();
        }
    }

    /** Whether the engine at {@code at} should yield to the nearest engine still waiting for a note. */
    static boolean nearerWaiting(BlockPos at) {
        Heard asking = HEARD.get(at);
        return asking != null && nearestWithout != null
                && EngineChorus.shouldYield(asking.distance, nearestWithout.distance);
    }

    /**
     * When every voice is taken and an engine is waiting, ask the farthest playing note that may
     * yield to give way. Nothing is handed over while a note is already yielding.
     */
    private static void handOver() {
        if (!EngineNoteSound.voicesFull() || nearestWithout == null
                || EngineNoteSound.anyYielding()) {
            return;
        }
        // The farthest playing note that is allowed to yield to the waiting engine.
        EngineNoteSound farthest = null;
        // Starting below zero lets a note at distance 0 still be chosen.
        double most = -1;
        for (EngineNoteSound note : EngineNoteSound.notes()) {
            double away = EngineNoteSound.distance(source(note.at()));
            if (away > most && NoteHandover.mayYield(note.age(), away, nearestWithout.distance)) {
                most = away;
                farthest = note;
            }
        }
        if (farthest != null) {
            farthest.giveWay();
        }
    }

    /** The engine's settled share of the room, scaled by the shared ceiling. */
    static float share(BlockPos at) {
        Heard heard = HEARD.get(at);
        // An unknown position plays at full share.
        return heard == null ? 1f : OpenExhaust.settled(heard.settle.gain(), heard.open) * ceiling;
    }

    /** Whether the engine holds a full-voice slot in a live room. */
    static boolean inSlot(BlockPos at) {
        Heard heard = HEARD.get(at);
        return heard != null && SLOTS.slotOf(heard) >= 0 && room != null && room.alive();
    }

    /** Whether the engine is a counted candidate with firings in a live room. */
    static boolean inRoom(BlockPos at) {
        Heard heard = HEARD.get(at);
        return heard != null && heard.counted && EngineNoteSound.hasFirings(heard.crank)
                && room != null && room.alive();
    }

    /** Forget every engine and end the room. */
    static void clear() {
        HEARD.clear();
        SLOTS.clear();
        waiting.clear();
        nearestWithout = null;
        if (room != null) {
            room.end();
        }
        room = null;
        ONCE.reset();
    }

    /** Drop stale offers and choose this tick's voices. Runs at most once per tick. */
    private static void resolve(long now) {
        for (Iterator<Map.Entry<BlockPos, Heard>> it = HEARD.entrySet().iterator(); it.hasNext();) {
            Heard heard = it.next().getValue();
            // Removed cranks go at once; unoffered ones go after FORGET_TICKS, 20 ticks. Removing
            // through the iterator keeps the map walk valid.
            if (now - heard.seenAt > FORGET_TICKS || heard.crank.isRemoved()) {
                it.remove();
            }
        }

        int count = 0;
        waiting.clear();
        nearestWithout = null;
        for (Heard heard : HEARD.values()) {
            heard.counted = false;
            // Offers stamped this tick or the one before count, because resolve runs on the first
            // offer of a tick, before that tick's offers arrive.
            if (now - heard.seenAt > 1) {
                continue; // not offered this tick; expired after FORGET_TICKS
            }
            // Every fresh offer counts towards the ceiling; only audible ones become candidates.
            if (count == levels.length) {
                // Doubles the scratch when full, e.g. the 17th fresh offer grows it from 16 to 32.
                levels = Arrays.copyOf(levels, count * 2);
            }
            levels[count++] = heard.level;

            BlockPos at = heard.crank.getBlockPos();
            boolean noted = EngineNoteSound.isPlayingFor(at);
            // An engine already playing a note stays a candidate only while it still holds a
            // share of the room.
            if (heard.level > 0f && (!noted || EngineNoteSound.roomShare(at) > 0f)) {
                waiting.add(heard);
            }
            if (!noted && heard.level > 0f && (nearestWithout == null
                    || heard.distance < nearestWithout.distance)) {
                nearestWithout = heard;
            }
        }
        ceiling = EngineChorus.ceiling(levels, count);
        // SLOTS expects candidates ranked best first; here that means nearest first.
        waiting.sort((a, b) -> Double.compare(a.distance, b.distance));
        // Must follow the loop above, which sets nearestWithout, and come before seating.
        handOver();
        SLOTS.choose(waiting);

        // A newly seated engine gets a synth seeded from its position.
        for (int s = 0; s < 2; s++) {
            Heard heard = SLOTS.get(s);
            if (heard != null && heard.synth == null) {
                // The seed comes from the position, so the same block always gets the same synth
                // seed.
                heard.synth = new EngineNoteSynth(heard.crank.getBlockPos().hashCode());
                heard.drive = new EngineNoteDrive();
            }
        }

        // Level trim for the seated voices against every audible candidate.
        float fill = SLOTS.fill(waiting, heard -> heard.level);
        for (Heard heard : waiting) {
            heard.counted = true;
        }

        // The count includes fading slots, so a room with only fading voices keeps updating until
        // they free.
        updateRoom(fill, SLOTS.occupied());
    }

    private static void updateRoom(float fill, int rendered) {
        // No room is started for nothing, but a live room is still updated so emptied slots are
        // zeroed.
        if (rendered == 0 && (room == null || !room.alive())) {
            return;
        }
        if (room == null || !room.alive()) {
            room = EngineNoteSound.Room.start();
            // Starting can fail; the next tick tries again.
            if (room == null) {
                return;
            }
        }

        // The room sits at the level-weighted centre of the seated voices.
        double weight = 0, cx = 0, cy = 0, cz = 0;

        for (int s = 0; s < 2; s++) {
            Heard heard = SLOTS.get(s);
            if (heard == null) {
                room.mix.set(s, null, 0f);
                continue;
            }
            EngineSummary summary = heard.crank.isRemoved() ? null : heard.crank.summary();
            // Read before fadeTick, which can free the slot and zero its counter. A fading voice
            // plays at level 0 until the slot frees on its last fade tick.
            int life = SLOTS.isFading(s) ? 1 : 0;
            if (summary == null || SLOTS.fadeTick(s)) {
                room.mix.set(s, null, 0f);
                SLOTS.free(s);
                heard.synth = null;
                continue;
            }

            // Consume the reported phase so each report is applied only once.
            heard.drive.drive(heard.synth, heard.crank, summary, heard.reportedPhase,
                    heard.reportedAt);
            // Cleared so the same report is not applied again next tick.
            heard.reportedPhase = Double.NaN;
            heard.synth.setDistance((float) (heard.distance / 32.0));
            BlockPos at = heard.crank.getBlockPos();
            boolean noted = EngineNoteSound.isPlayingFor(at);
            // An engine without a playing note carries at unity.
            float handover = noted ? EngineNoteSound.roomShare(at) : 1f;
            float lift = EngineNoteSound.sourceVolume(summary)
                    / 0.9f;
            float level = life != 0 ? 0f
                    : heard.level / Muffling.volume(summary.muffling()) * ceiling * fill * handover
                            * lift;
            room.mix.set(s, heard.synth, level);
            // Air absorption by distance.
            room.mix.setAir(s, NoteAir.cutoff(heard.distance));

            Vec3 from = SableCompat.worldPosition(heard.crank.getLevel(),
                    source(heard.crank.getBlockPos()));
            // A floor of 0.01 keeps a silent seated voice from dropping out of the centre, and
            // leaves the weight above zero whenever any voice is seated.
            double w = Math.max(0.01, heard.level * handover);
            weight += w;
            cx += w * from.x;
            cy += w * from.y;
            cz += w * from.z;
        }

        // With every slot empty or freed, the room stays where it last was.
        if (weight > 0) {
            room.moveTo(cx / weight, cy / weight, cz / weight);
        }
    }

}
