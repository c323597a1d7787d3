package com.ixtano.content;

import com.ixtano.compat.sable.SableCompat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A looping block sound driven by a {@link LoopSource}: at most one per owner, within a shared
 * voice budget.
 *
 * <p>Intensity, pitch and handover all come from the source. The loop ends itself when the
 * source reports that its host is removed.
 */
public final class MachineLoopSound extends AbstractTickableSoundInstance {
    /**
     * Keyed by owner identity rather than equals(), so each owner object holds at most one loop.
     */
    private static final Map<Object, MachineLoopSound> PLAYING = new IdentityHashMap<>();
    private static final float FADE_IN = 0.1F;
    private static final float FADE_OUT = 0.08F;
    private static final float AUDIBLE = 0.02F;
    private static final int PRUNE_TICKS = 200;
    private static final int MAX_LOOPS = 16;
    private static final VoiceBudget BUDGET = new VoiceBudget(MAX_LOOPS);
    private static long lastPrune;

    private final Object owner;
    private final long startedAt;
    private final LoopSource source;
    private final float loudest;
    private float fade;
    private float level;
    private float currentPitch;
    private float handover;
    private final NoteDoppler doppler = new NoteDoppler();

    private MachineLoopSound(Object owner, BlockPos at, SoundEvent sound, float loudest,
                             LoopSource source, long startedAt) {
        super(sound, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.owner = owner;
        this.source = source;
        this.loudest = loudest;
        this.startedAt = startedAt;
        // Clamp whatever the source reports to a finite, sane range.
        this.level = LoopSanity.finite(source.loopLevel(), 0F, 1F, 0F);
        this.currentPitch = LoopSanity.finite(source.loopPitch(), 0.5F, 2F, 1F);
        this.looping = true;
        this.delay = 0;
        this.volume = 0;
        this.x = at.getX() + 0.5;
        this.y = at.getY() + 0.5;
        this.z = at.getZ() + 0.5;
    }

    /** Call from the owner's client tick. Plays at most one instance per owner. */
    public static void ensurePlaying(Object owner, BlockPos at, SoundEvent sound, float loudest,
                                     LoopSource source) {
        if (source.loopVolume() <= 0) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !near(at)) return;
        SoundManager sounds = minecraft.getSoundManager();
        long now = VoiceClock.now();
        // Prunes at most once per PRUNE_TICKS; a clock that reads earlier than the last prune also
        // triggers one, so a reset clock cannot stall pruning.
        if (now < lastPrune || now - lastPrune >= PRUNE_TICKS) {
            lastPrune = now;
            // Drop loops that have settled and are no longer playing, releasing their budget.
            PLAYING.values().removeIf(playing -> {
                boolean dropped = VoiceClock.settled(now, playing.startedAt)
                    && (playing.isStopped() || !stillPlaying(sounds, playing));
                if (dropped) BUDGET.finished(playing.owner, now);
                return dropped;
            });
            BUDGET.prune(now);
        }
        MachineLoopSound current = PLAYING.get(owner);
        // A loop that has not settled is kept even if the manager does not yet report it active.
        // Otherwise it is kept only while it is unstopped and still playing.
        if (current != null && (!VoiceClock.settled(now, current.startedAt)
            || !current.isStopped() && stillPlaying(sounds, current))) {
            // Still starting up, or still playing: keep it.
            return;
        }
        if (current != null) BUDGET.finished(owner, now);
        // Replacing the owner's own loop does not count against the pool.
        if (!BUDGET.tryStart(owner, now, PLAYING.size() - (PLAYING.containsKey(owner) ? 1 : 0))) {
            return;
        }
        MachineLoopSound loop = new MachineLoopSound(owner, at, sound, loudest, source, now);
        // The entry goes in before play(). On failure, remove(owner, loop) drops only this
        // instance.
        PLAYING.put(owner, loop);
        try {
            sounds.play(loop);
        } catch (RuntimeException e) {
            // The sound could not be started; release its entry and budget.
            PLAYING.remove(owner, loop);
            BUDGET.finished(owner, now);
        }
    }

    /** Whether the manager still plays the sound, as the instance Sable actually played it as. */
    public static boolean stillPlaying(SoundManager sounds, SoundInstance sound) {
        return sounds.isActive((SoundInstance) SableCompat.playedAs(sound));
    }

    private static boolean near(BlockPos at) {
        var player = Minecraft.getInstance().player;
        return player != null && LoopSanity.inRange(player.distanceToSqr(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5));
    }

    private static boolean near(double x, double y, double z) {
        var player = Minecraft.getInstance().player;
        return player != null && LoopSanity.inRange(player.distanceToSqr(x, y, z));
    }

    /** Forget all loops and release the whole budget. */
    public static void clear() {
        PLAYING.clear();
        BUDGET.clear();
    }

    @Override
    public boolean canStartSilent() {
        // Lets the manager start the loop at volume 0 so it can fade in from there.
        return true;
    }

    @Override
    public void tick() {
        // A removed host ends the loop at once, with no fade-out.
        if (source.isRemoved()) {
            finish();
            return;
        }
        float wanted = LoopSanity.finite(source.loopLevel(), 0F, 1F, 0F);
        // Working needs the listener in range and either an audible target level, or a coasting
        // source whose current level is still audible.
        boolean working = near(x, y, z)
            && (wanted > AUDIBLE || source.loopCoasts() && level > AUDIBLE);
        // Fading in takes 10 ticks (0.1 per tick) and fading out takes about 13 ticks (0.08 per
        // tick).
        fade = Mth.clamp(fade + (working ? FADE_IN : -FADE_OUT), 0F, 1F);
        // Finishes only once fully faded and no longer working, so a loop that resumes mid-fade
        // keeps playing.
        if (fade <= 0 && !working) {
            finish();
            return;
        }
        // Level and pitch follow the source at separate spin-up and spin-down rates.
        level += (wanted - level) * (wanted > level ? source.loopSpinUp() : source.loopSpinDown());
        float wantedPitch = LoopSanity.finite(source.loopPitch(), 0.5F, 2F, 1F);
        currentPitch +=
            (wantedPitch - currentPitch) * (wantedPitch > currentPitch ? source.loopSpinUp() : source.loopSpinDown());
        // Without an anchor the loop stays where it was.
        var at = source.loopAt();
        if (at != null) {
            this.x = at.x;
            this.y = at.y;
            this.z = at.z;
        }
        // Fade out while the engine note synth takes over this source.
        handover = NoteHandover.step(handover, EngineNoteSound.carries(source));
        // A full handover removes only this instance from PLAYING before stopping.
        if (handover >= 1F) {
            PLAYING.remove(owner, this);
            stop();
            return;
        }
        // For example, loudest 1, loopVolume 0.5, level 0.8 and fade 1 give 0.4 before the room
        // gain.
        this.volume = loudest * source.loopVolume() * level * fade * NoteHandover.roomGain(handover);
        Minecraft minecraft = Minecraft.getInstance();
        // Doppler scales the smoothed pitch, and the result is clamped again to 0.5–2.
        this.pitch = Mth.clamp(currentPitch * doppler.step(EngineNoteSound.heardFrom(minecraft.level,
            new Vec3(this.x, this.y, this.z))), 0.5F, 2F);
        SoundProbe.level(getLocation().getPath(), this, volume, pitch);
    }

    private void finish() {
        // remove(owner, this) is true only while this instance is still the owner's entry. A
        // replaced loop therefore never releases its successor's budget.
        if (PLAYING.remove(owner, this)) BUDGET.finished(owner, VoiceClock.now());
        stop();
    }
}
