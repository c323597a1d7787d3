package com.ixtano.content;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.config.CEClientConfig;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.effects.StartStallTake;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.Muffling;
import com.ixtano.registry.CESounds;
import com.mojang.logging.LogUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** One block-owned engine loop that sings while its engine runs and is heard by anyone near it. */
public final class EngineNoteSound extends AbstractTickableSoundInstance {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One voice per engine position. An entry leaves when its voice drains, stalls or is dropped
     * by the sound engine, and only through remove(at, voice), so a newer voice at the same
     * position is never removed by an older one.
     */
    private static final Map<BlockPos, EngineNoteSound> PLAYING = new HashMap<>();
    // Most engine voices playing at once.
    private static final int MAX_VOICES = 3;
    // Creates the voice budget with the limit it enforces.
    private static final VoiceBudget BUDGET = new VoiceBudget(MAX_VOICES);
    /**
     * Compared squared against the player's distance to the block centre, so the limit is 36
     * blocks.
     */
    private static final double HEARING_RANGE = 36.0;
    // Ticks of silence before a voice ends.
    private static final int DRAIN_TICKS = (int) Math.ceil(3.0) + 1;
    // Loudness a pop is scaled against.
    private static final float POP_LOUDNESS = 0.7f;
    // Loudness a spit is scaled against.
    private static final float SPIT_LOUDNESS = 0.3f;
    // Roughness at which the note is fully rough.
    private static final float ROUGHEST = 0.4f;
    // How much quieter a fully enclosed engine sings.
    private static final float CLAD_QUIETER = 0.25f;
    // Which engines may start a voice.
    private static Predicate<BlockPos> audibleEngines = at -> true;

    private final CrankshaftBlockEntity crank;
    // Synthesizes this engine's note.
    private final EngineNoteSynth synth;
    // What the stream delivers: the note plus everything sharing this engine's outlet.
    private final EngineNoteMix mix;
    // Blower whines carried in this note's stream.
    private final NoteWhines whines;
    // Drives the note from watched engine state, turning telemetry into changes.
    private final EngineNoteDrive drive = new EngineNoteDrive();
    // Bends the note's pitch by the listener's approach and recede.
    private final NoteDoppler doppler = new NoteDoppler();
    // When this voice began, on the voice clock.
    private final long startedAt;
    // Handover fade, 0 silent up to 1 fully in.
    private float fade;
    // Gain last handed to the mix.
    private float gain;
    // The engine's own volume before the config setting scales it, kept from the last summary.
    private float exhaustVolume;
    /**
     * Consecutive ticks with the fade at 0, nothing wanted and no whine. Any other tick resets it.
     */
    private int drained;
    /**
     * Ticks this voice has run. perform treats 0 as "not ticked yet", and every 20th tick checks
     * for a quiet voice.
     */
    private int ticks;
    // Whether this engine also sounds through the shared room voice.
    private boolean shared;
    // The stream the sound engine reads; the stall watch counts its reads.
    private volatile Stream stream;
    private final StreamStallWatch stall = new StreamStallWatch();
    // Last reported cycle phase, NaN once consumed.
    private double reportedPhase = Double.NaN;
    /**
     * System.nanoTime of the last phase report, handed to the drive together with the phase.
     */
    private long reportedAt;
    // Set when this voice gives way.
    private boolean yielding;

    private EngineNoteSound(CrankshaftBlockEntity crank) {
        super(CESounds.ENGINE_NOTE.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.crank = crank;
        this.startedAt = VoiceClock.now();
        // The block position's hash is the synth's only argument, so one engine position always
        // builds its synth from the same number.
        this.synth = new EngineNoteSynth(crank.getBlockPos().hashCode());
        this.mix = new EngineNoteMix(synth);
        this.whines = new NoteWhines(mix);
        // Whether this engine already sounds in the shared room voice.
        this.shared = EngineRoomScene.inSlot(crank.getBlockPos());
        this.looping = true;
        this.delay = 0;
        this.exhaustVolume = sourceVolume(crank.summary());
        // Same volume formula as tick, so the voice starts at the right level before its first
        // tick.
        this.volume = exhaustVolume * CEClientConfig.engineNoteVolume();
        Vec3 from = moveToExhaust();
        mix.setAir(NoteAir.cutoff(distance(from)));
    }

    /** Moves the voice to the engine's exhaust source and returns that position.  */
    private Vec3 moveToExhaust() {
        Vec3 from = EngineRoomScene.source(crank.getBlockPos());
        this.x = from.x;
        this.y = from.y;
        this.z = from.z;
        return from;
    }

    /**
     * Starts this engine's note if it isn't already playing.
     *
     * @param crank the running engine block entity
     */
    public static void ensurePlaying(CrankshaftBlockEntity crank) {
        // A zero or negative volume setting never starts a voice, nor offers the engine to the
        // room.
        if (CEClientConfig.engineNoteVolume() <= 0.0f) return;
        BlockPos at = crank.getBlockPos();
        if (!audibleEngines.test(at)) {
            return;
        }
        // The room is offered the engine before any voice check, so it still hears engines refused
        // a voice of their own (out of range, voices full, budget).
        EngineRoomScene.offer(crank, crank.getLevel().getGameTime());
        long now = VoiceClock.now();
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        EngineNoteSound current = PLAYING.get(at);
        // A voice keeps its slot while it is not yet settled, even if the sound engine hasn't
        // picked it up, or while it is still playing.
        if (current != null
                && (!VoiceClock.settled(now, current.startedAt)
                || (!current.isStopped() && MachineLoopSound.stillPlaying(sounds, current)))) {
            return;
        }
        // Sweeps out every settled voice the sound engine stopped or dropped, reporting each as
        // lost to the budget. This frees slots before the voicesFull check.
        PLAYING.values().removeIf(o -> {
            boolean dropped = VoiceClock.settled(now, o.startedAt)
                    && (o.isStopped() || !MachineLoopSound.stillPlaying(sounds, o));
            if (dropped) {
                LOGGER.debug("Engine note at {} dropped by the sound engine (stopped {}), {} ticks after it started",
                        o.crank.getBlockPos(), o.isStopped(), now - o.startedAt);
                o.lost(now);
            }
            return dropped;
        });
        BUDGET.prune(now);
        if (voicesFull() || !near(crank) || EngineRoomScene.nearerWaiting(at)) return;
        // The count given to the budget leaves out this engine's own entry.
        if (!BUDGET.tryStart(at, now, PLAYING.size() - (PLAYING.containsKey(at) ? 1 : 0))) {
            return;
        }
        EngineNoteSound note = new EngineNoteSound(crank);
        // Registered before play so the voice is found from the start. If play throws, only this
        // instance is removed and the budget is told it finished.
        PLAYING.put(at, note);
        try {
            sounds.play(note);
        } catch (RuntimeException e) {
            PLAYING.remove(at, note);
            BUDGET.finished(at, now);
            LOGGER.warn("Engine note at {} could not start", at, e);
            return;
        }
        EngineSummary summary = crank.summary();
        // The summary may be null, and then the start goes unlogged.
        if (summary != null) {
            LOGGER.debug("Engine note started at {}: {} cylinders, {} firings listed, {} rpm (drawn {}), pipes {}, muffled {}",
                    at, summary.cylinders(), summary.firingAngles().length, summary.rpm(),
                    crank.getTheoreticalSpeed(),
                    Arrays.toString(summary.sound().pipes()),
                    Arrays.toString(summary.sound().muffles()));
        }
    }

    /** Limits which engines may start a voice.  */
    public static void hearOnly(Predicate<BlockPos> engines) {
        audibleEngines = engines;
    }

    /** Reports to the budget that the sound engine dropped this voice.  */
    private void lost(long now) {
        // Read once because getStream may replace it. Whether the stream was ever read goes to the
        // budget.
        Stream made = stream;
        BUDGET.lost(crank.getBlockPos(), now, now - startedAt,
                made != null && made.reads > 0);
    }

    /** Records a reported cycle phase for the engine's voice and for the room.  */
    public static void reportPhase(BlockPos at, double cycleDegrees) {
        SoundProbe.sighting(at, cycleDegrees);
        EngineNoteSound note = PLAYING.get(at);
        if (note != null) {
            // Kept only until the next tick, which consumes it and resets it to NaN.
            note.reportedPhase = cycleDegrees;
            note.reportedAt = System.nanoTime();
        }
        EngineRoomScene.reportPhase(at, cycleDegrees);
    }

    /** Reports a cylinder's open exhaust outlets to the room scene.  */
    public static void reportOpenings(CylinderStatus cylinder) {
        // Without a level or open outlets nothing is reported. Every outlet of one cylinder gets
        // the same loudness.
        if (Minecraft.getInstance().level == null || cylinder.exhaustOutlets().isEmpty()) return;
        long now = Minecraft.getInstance().level.getGameTime();
        float loudness = Muffling.volume(cylinder.exhaustMuffle());
        for (BlockPos opening : cylinder.exhaustOutlets()) {
            EngineRoomScene.reportOpening(cylinder.primary(), opening, loudness, now);
        }
    }

    /** Hands a turbo's whine to the engine's voice.
    False means no voice is carrying the engine.  */
    public static boolean carryTurbo(@Nullable BlockPos primary, LoopSource turbo, BlockPos at,
                                     float loudest) {
        return carry(primary, new NoteWhines.Blower(turbo, BoostWhine.Kind.TURBO, at, loudest));
    }

    /** Hands a supercharger's whine to the engine's voice.
    False means no voice is carrying the engine.  */
    public static boolean carrySupercharger(@Nullable BlockPos primary, LoopSource blower,
                                            BlockPos at, float loudest) {
        return carry(primary, new NoteWhines.Blower(blower, BoostWhine.Kind.SUPERCHARGER, at, loudest));
    }

    /** Takes a handed blower into the note's loop slot when its voice stands to carry it.  */
    private static boolean carry(@Nullable BlockPos primary, NoteWhines.Blower blower) {
        if (primary == null || CEClientConfig.engineNoteVolume() <= 0.0f) return false;
        EngineNoteSound note = PLAYING.get(primary);
        // Only a non-yielding voice that is still playing is offered the blower, and whines.take
        // may still refuse it.
        return note != null && !note.yielding && isPlayingFor(primary) && note.whines.take(blower);
    }

    /** Whether any playing voice carries this source in its loop slot.  */
    static boolean carries(LoopSource source) {
        for (EngineNoteSound note : PLAYING.values()) {
            // Stopped voices are skipped even while they are still registered.
            if (!note.isStopped() && note.whines.carries(source)) return true;
        }
        return false;
    }

    /** Plays a start or stall gesture on the engine's voice. Returns the rest ticks for a
    dying gesture, 0 for a catch, or -1 when it cannot be played.  */
    public static int perform(BlockPos at, StartStallTake.Kind kind) {
        EngineNoteSound note = PLAYING.get(at);
        if (note == null || note.yielding
                || CEClientConfig.engineNoteVolume() <= 0.0f || !isPlayingFor(at)) {
            return -1;
        }
        // Exhaustive switch with no default, so a new StartStallTake kind must be mapped here
        // before this compiles.
        EngineNoteGesture.Kind gestureKind = switch (kind) {
            case LUGGED_STALL -> EngineNoteGesture.Kind.LUGGED_STALL;
            case STARVED_STALL -> EngineNoteGesture.Kind.STARVED_STALL;
            case STALL -> EngineNoteGesture.Kind.STALL;
            case CATCH -> EngineNoteGesture.Kind.CATCH;
            case HARD_CATCH -> EngineNoteGesture.Kind.HARD_CATCH;
        };
        // A catch needs firing angles to sound. A dying gesture plays without them.
        if (!gestureKind.dies() && !hasFirings(note.crank)) {
            return -1;
        }
        float from = note.synth.perform(gestureKind);
        // A negative start value means the synth refused the gesture.
        if (from < 0.0f) return -1;
        // A catch on an unshared voice that hasn't ticked yet starts at full fade instead of
        // fading in from silence.
        if (!gestureKind.dies() && !note.shared && note.ticks == 0) {
            note.fade = 1f;
        }
        return gestureKind.dies() ? EngineNoteGesture.restTicks(gestureKind, from) : 0;
    }

    /** Ends a dying or resting gesture so the note follows the engine again.  */
    public static void endStall(BlockPos at) {
        EngineNoteSound note = PLAYING.get(at);
        if (note != null && (note.synth.dying() || note.synth.resting())) {
            note.synth.endGesture();
        }
    }

    /** Plays a pop on the engine's voice, or returns null when none can play it.  */
    public static NoteCue pop(@Nullable BlockPos primary, float loudness, float pitch) {
        // Scaled so a pop at 0.7 loudness reaches the synth as 1.0 before the setting is divided
        // out.
        return bang(primary, NoteBangs.Kind.POP, loudness / POP_LOUDNESS, pitch);
    }

    /** Plays a spit on the engine's voice, or returns null when none can play it.  */
    public static NoteCue spit(@Nullable BlockPos primary, float loudness, float pitch) {
        return bang(primary, NoteBangs.Kind.SPIT, loudness / SPIT_LOUDNESS, pitch);
    }

    /** Plays one bang on the engine's voice, or returns null when none can play it.  */
    private static NoteCue bang(@Nullable BlockPos primary, NoteBangs.Kind kind,
                                float loudness, float pitch) {
        float setting = CEClientConfig.engineNoteVolume();
        EngineNoteSound note = primary == null ? null : PLAYING.get(primary);
        // The same conditions as perform, so a yielding or silent voice returns null.
        if (note == null || note.yielding || setting <= 0.0f || !isPlayingFor(primary)
                || !hasFirings(note.crank)) {
            return null;
        }
        // Dividing by the setting offsets the setting already applied through the voice's volume.
        // At setting 0.5 a scaled loudness of 1.0 reaches the synth as 2.0.
        return note.synth.bang(kind, loudness / setting, pitch);
    }

    /**
     * Forgets every voice, the budget and the room scene together, without stopping any sound.
     */
    public static void clear() {
        PLAYING.clear();
        BUDGET.clear();
        EngineRoomScene.clear();
    }

    /**
     * Whether this engine's voice is still playing.
     *
     * @param at the engine being asked about
     * @return true while the engine's note voice is still playing
     */
    public static boolean isPlayingFor(BlockPos at) {
        // Unlike ensurePlaying, a voice that hasn't settled gets no grace here.
        EngineNoteSound note = PLAYING.get(at);
        return note != null
                && !note.isStopped()
                && MachineLoopSound.stillPlaying(Minecraft.getInstance().getSoundManager(), note);
    }

    /** The voice still playing for the engine, or null once it stopped.  */
    @Nullable
    public static Object voiceFor(BlockPos at) {
        return isPlayingFor(at) ? PLAYING.get(at) : null;
    }

    /**
     * {@code true} when the engine is heard where it stands, by its own voice or the room's.
     */
    public static boolean heard(BlockPos at) {
        if (CEClientConfig.engineNoteVolume() <= 0.0f) return false;
        EngineNoteSound note = PLAYING.get(at);
        // isPlayingFor implies a registered voice, so note is non-null on that branch. A voice of
        // its own counts as heard only with firing angles.
        return isPlayingFor(at) ? hasFirings(note.crank) : EngineRoomScene.inRoom(at);
    }

    static boolean voicesFull() {
        // Yielding voices still count toward the limit until they drain.
        return PLAYING.size() >= MAX_VOICES;
    }

    /** The playing voices.  */
    static Collection<EngineNoteSound> notes() {
        return PLAYING.values();
    }

    /** Whether any voice is giving way.  */
    static boolean anyYielding() {
        for (EngineNoteSound note : PLAYING.values()) {
            if (note.yielding) return true;
        }
        return false;
    }

    /** This engine's gain in the room voice while its note is shared, otherwise 0.  */
    static float roomShare(BlockPos at) {
        EngineNoteSound note = PLAYING.get(at);
        return note != null && note.shared ? NoteHandover.roomGain(note.fade) : 0f;
    }

    /** This voice's engine block.  */
    BlockPos at() {
        return crank.getBlockPos();
    }

    /** Voice clock time since this voice started.  */
    long age() {
        return VoiceClock.now() - startedAt;
    }

    /** Marks the voice as yielding and shared.  */
    void giveWay() {
        // Yielding keeps the voice from counting as audible or whining, so it fades and drains,
        // and it refuses blowers, gestures and bangs. Marking it shared lets roomShare report its
        // fade.
        yielding = true;
        shared = true;
    }

    /** Whether the engine lists any firing angles.  */
    static boolean hasFirings(CrankshaftBlockEntity crank) {
        EngineSummary summary = crank.summary();
        return summary != null && summary.firingAngles().length > 0;
    }

    /** Distance from the listener's eyes to a source on that level, measured through
    Sable so an engine riding a moving vessel keeps its true distance.
    Infinite when there is no level or camera entity.  */
    static double heardFrom(@Nullable Level level, Vec3 at) {
        Entity listener = Minecraft.getInstance().getCameraEntity();
        if (level == null || listener == null) return Double.POSITIVE_INFINITY;
        // Measured from the camera entity's eyes, while distance uses the player's position.
        return Math.sqrt(listener.getEyePosition().distanceToSqr(SableCompat.worldPosition(level, at)));
    }

    /** Distance from the player, infinite without one.  */
    static double distance(Vec3 from) {
        Player player = Minecraft.getInstance().player;
        return player == null ? Double.POSITIVE_INFINITY : Math.sqrt(player.distanceToSqr(from));
    }

    private static boolean near(CrankshaftBlockEntity crank) {
        Player player = Minecraft.getInstance().player;
        return player != null
                && player.distanceToSqr(crank.getBlockPos().getCenter()) <= HEARING_RANGE * HEARING_RANGE;
    }

    /**
     * Lets the sound engine start the voice at zero volume, for example with a fully muffled
     * exhaust, instead of skipping it.
     */
    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // Each call builds a fresh stream and records it, so the stall watch and lost() read the
        // latest stream's count.
        Stream made = new Stream(new EngineNotePcm(mix));
        stream = made;
        return CompletableFuture.completedFuture(made);
    }

    @Override
    public void tick() {
        // A removed engine has no summary and falls silent.
        EngineSummary summary = crank.isRemoved() ? null : crank.summary();
        EngineNoteSynth.Params wanted = summary == null ? EngineNoteSynth.Params.SILENT : params(summary);
        BlockPos at = crank.getBlockPos();
        Vec3 from = moveToExhaust();
        double away = distance(from);
        // Distance goes in as units of 32 blocks, so 16 blocks gives 0.5.
        synth.setDistance((float) (away / 32.0));
        mix.setAir(NoteAir.cutoff(away));
        // Doppler follows the listener's distance to the engine block.
        pitch = doppler.step(heardFrom(crank.getLevel(), Vec3.atCenterOf(at)));
        synth.setDoppler(pitch, doppler.lag());
        if (summary == null) {
            // Without a summary, drop any gesture and go silent.
            synth.endGesture();
            synth.set(wanted);
        } else {
            // Each reported phase reaches the drive once, then is marked consumed.
            drive.drive(synth, crank, summary, reportedPhase, reportedAt);
            reportedPhase = Double.NaN;
        }
        // Without a summary the last volume is kept, so a removed engine fades at its old level.
        if (summary != null) exhaustVolume = sourceVolume(summary);
        volume = exhaustVolume * CEClientConfig.engineNoteVolume();
        boolean near = near(crank);
        // A dying or resting gesture stays audible while it plays out.
        boolean ending = synth.dying() || synth.resting();
        // Audible needs the player in range, no yielding, and either a gesture playing out or
        // combustion above 0 with rpm above 1.
        boolean audible = !yielding
                && (ending || (wanted.combustion() > 0f && wanted.rpm() > 1f))
                && near;
        // An engine whining alone keeps its voice alive.
        boolean whining = whines.tick(volume, NoteWhines.reach(from, 32.0f), yielding);
        boolean wantedOn = audible || (!yielding && whining && near);
        fade = NoteHandover.step(fade, wantedOn);
        // Once fully faded in, a voice that isn't yielding leaves the room share.
        if (fade >= 1f && !yielding) shared = false;
        // Casing volume is 0 without a summary, so a removed engine's gain is 0 whatever the fade.
        gain = NoteHandover.noteGain(fade) * casingVolume(summary) * EngineRoomScene.share(at);
        mix.setGain(gain);
        SoundProbe.level("note", this, volume, pitch);
        drained = fade <= 0f && !wantedOn && !whining ? drained + 1 : 0;
        // drained must exceed 4 (ceil(3.0) + 1), so the voice ends on the fifth silent tick in a
        // row.
        if (drained > DRAIN_TICKS) {
            LOGGER.debug("Engine note at {} ended: {}, rpm {}, combustion {}, in range {}",
                    at, summary == null ? "no summary" : "state " + summary.state(), wanted.rpm(),
                    wanted.combustion(), near);
            // A drained voice reports finished, while a stalled one below reports lost.
            if (PLAYING.remove(at, this)) BUDGET.finished(at, VoiceClock.now());
            stop();
            return;
        }
        Stream current = stream;
        if (current != null && stall.tick(current.reads, System.nanoTime())) {
            LOGGER.debug("Engine note at {} stalled: no stream reads for {} ticks, restarting it",
                    at, 15);
            if (PLAYING.remove(at, this)) lost(VoiceClock.now());
            stop();
            return;
        }
        if (++ticks % 20 == 0 && gain < 0.02f) {
            LOGGER.debug("Engine note at {} is quiet: gain {}, fade {}, state {}, rpm {}, combustion {}, angles {}",
                    at, gain, fade, summary == null ? "none" : summary.state(), wanted.rpm(),
                    wanted.combustion(), wanted.firingAngles().length);
        }
    }

    /** The note's loudness from muffling and casing, before the volume setting.  */
    static float buildVolume(EngineSummary summary) {
        return summary == null ? 0f : Muffling.volume(summary.muffling()) * casingVolume(summary);
    }

    /** The open share of the engine's exhaust.  */
    static float openness(EngineSummary summary) {
        return summary == null ? 0f : OpenExhaust.share(summary.muffling());
    }

    /** The voice's loudness as it comes off its exhaust.  */
    static float sourceVolume(EngineSummary summary) {
        return OpenExhaust.volume(openness(summary));
    }

    /** Enclosure makes an engine a little quieter.  */
    private static float casingVolume(EngineSummary summary) {
        if (summary == null) return 0f;
        // At enclosure 1 this gives 0.75.
        return 1f - CLAD_QUIETER * summary.sound().enclosure();
    }

    /**
     * Maps an engine summary to note synth parameters.
     */
    static EngineNoteSynth.Params params(EngineSummary summary) {
        // Only running and overloaded engines count as burning for the firing share below.
        float combustion = switch (summary.state()) {
            case RUNNING -> 1f;
            case OVERLOADED -> 0.85f;
            case COASTING -> 0.22f;
            case CRANKING -> 0.3f;
            default -> 0f;
        };
        boolean burning = summary.state() == EngineState.RUNNING || summary.state() == EngineState.OVERLOADED;
        // Share of cylinders firing, for example 3 of 4 gives 0.75. It is 1 when not burning or
        // with no cylinders, which also avoids dividing by zero.
        float share = burning && summary.cylinders() > 0
                ? Mth.clamp((float) summary.firing() / summary.cylinders(), 0f, 1f) : 1f;
        float load = load(summary);
        // rpm is taken as a magnitude, so reverse rotation gives the same note. Roughness at 0.2
        // gives 0.5, and 0.4 or more gives 1.
        return new EngineNoteSynth.Params(
                Math.abs(summary.rpm()),
                summary.firingAngles(),
                share,
                load,
                combustion,
                EngineNoteVoicing.size(summary.cylinders()),
                sharpness(load, summary.boost()),
                Mth.clamp(summary.roughness() / ROUGHEST, 0f, 1f),
                EngineNoteSynth.Voice.of(summary.sound()));
    }

    /** The fraction of the engine's power its load is taking.  */
    static float load(EngineSummary summary) {
        // Up to 1.3 so overload registers, for example 65 load against 50 available. Zero
        // available torque gives 0.
        return summary.availableTorque() > 0f
                ? Mth.clamp(summary.loadTorque() / summary.availableTorque(), 0f, 1.3f)
                : 0f;
    }

    /** The note's edge, rising with load and boost.  */
    static float sharpness(float load, float boost) {
        // Load is capped at 1 here: load 1 with no boost gives 0.65, and with full boost it clamps
        // to 1.
        return Mth.clamp(0.3f + 0.35f * Math.min(load, 1f) + 0.5f * Mth.clamp(boost, 0f, 1f), 0f, 1f);
    }

    /** The shared-stream voice: one looping source whose stream mixes every audible engine.  */
    static final class Room extends AbstractTickableSoundInstance {
        private static final float LOUDEST = 0.9f;
        // Ticks of silence before the room ends.
        private static final int IDLE_TICKS = 40;

        final EngineRoomMix mix = new EngineRoomMix();
        private volatile Stream stream;
        private final StreamStallWatch stall = new StreamStallWatch();
        private final long startedAt;
        private int idle;
        /**
         * Static because start() reads it without a room instance. True only during the scene
         * update.
         */
        private static boolean ticking;

        private Room() {
            super(CESounds.ENGINE_NOTE.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            this.volume = LOUDEST * CEClientConfig.engineNoteVolume();
            // The sound engine applies no distance falloff, so the room's level comes from its mix
            // and volume alone.
            this.attenuation = Attenuation.NONE;
            this.startedAt = VoiceClock.now();
        }

        /** Starts the room; {@code null} means the sound engine refused it and nothing plays. */
        @Nullable
        static Room start() {
            Room room = new Room();
            try {
                SoundManager sounds = Minecraft.getInstance().getSoundManager();
                // While the room itself is ticking, the start is queued as a ticking sound
                // instead of played directly.
                if (ticking) {
                    sounds.queueTickingSound(room);
                } else {
                    sounds.play(room);
                }
            } catch (RuntimeException e) {
                LOGGER.warn("The shared engine voice could not start", e);
                return null;
            }
            LOGGER.debug("Shared engine voice started");
            return room;
        }

        boolean alive() {
            if (isStopped()) return false;
            // A fresh room counts as alive until it has settled.
            if (!VoiceClock.settled(VoiceClock.now(), startedAt)) return true;
            // Dead once the sound engine drops it.
            return MachineLoopSound.stillPlaying(Minecraft.getInstance().getSoundManager(), this);
        }

        /** Moves the room voice.  */
        void moveTo(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /** Stops the room voice.  */
        void end() {
            stop();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
            Stream made = new Stream(new EngineNotePcm(mix));
            stream = made;
            return CompletableFuture.completedFuture(made);
        }

        @Override
        public void tick() {
            // The room's tick drives the scene update.
            if (Minecraft.getInstance().level != null) {
                ticking = true;
                try {
                    EngineRoomScene.update(Minecraft.getInstance().level.getGameTime());
                } finally {
                    ticking = false;
                }
            }
            volume = LOUDEST * CEClientConfig.engineNoteVolume();
            SoundProbe.level("room", this, volume, pitch);
            // Consecutive silent mix ticks, so the room ends on the 41st.
            idle = mix.isSilent() ? idle + 1 : 0;
            Stream current = stream;
            // The room also ends at a zero volume setting or when its stream stops being read.
            if (idle > IDLE_TICKS || volume <= 0f
                    || (current != null && stall.tick(current.reads, System.nanoTime()))) {
                LOGGER.debug("Shared engine voice ended (idle {}, volume {})", idle, volume);
                stop();
            }
        }
    }

    /** 16-bit 32 kHz mono PCM stream of a note or room mix.  */
    public static final class Stream implements AudioStream {
        /**
         * Signed little-endian 16-bit samples, two bytes each, hence the halving of byte counts.
         */
        private static final AudioFormat FORMAT = new AudioFormat(32000.0f, 16, 1, true, false);

        private final EngineNotePcm pcm;
        // Reads so far, counted on the audio thread and checked by the stall watch.
        volatile int reads;

        Stream(EngineNotePcm pcm) {
            this.pcm = pcm;
        }

        @Override
        public AudioFormat getFormat() {
            return FORMAT;
        }

        @Override
        public ByteBuffer read(int size) {
            // Zero-based index of this read. It selects the read length below.
            int read = reads++;
            if (read == 0) {
                LOGGER.debug("Engine note stream first read: {} samples asked for", size / 2);
            }
            // Caps the request at lengthOfRead samples for this read index, times 2 bytes.
            ByteBuffer made = pcm.read(Math.min(size, EngineNotePcm.lengthOfRead(read) * 2));
            SoundProbe.streamRead(this, made.remaining() / 2);
            return made;
        }

        @Override
        public void close() {
        }
    }
}
