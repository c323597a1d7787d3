package com.ixtano.content.blackbox;

import com.ixtano.advancement.Achievements;
import com.ixtano.advancement.Milestone;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.Diagnosis;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.FlightRecorder;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.Thermal;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.topology.EngineScanner;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.createmod.catnip.lang.LangBuilder;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Lives against the engine; watches; remembers.
 *
 * <p>It does no simulating of its own. Once a second it looks for the engine's
 * crankshaft on the neighbouring blocks, reads that crank's
 * {@link EngineSummary}, and feeds it to the {@link FlightRecorder}. The goggles then show
 * the recent history, including what the engine was doing when things went wrong.</p>
 *
 * <p>Once a crankshaft has been found, it is asked directly; the six neighbours are searched
 * again every few samples, or when that crankshaft no longer answers.</p>
 *
 * <p>The tape is saved with the block.</p>
 */
public class BlackBoxBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /** Ticks between samples - once a second. */
    private static final int INTERVAL = 20;

    /**
     * How often to go looking for the engine again. Between those, the crank it already holds is
     * asked directly.
     */
    private static final int SEARCH_EVERY = 10;

    /** Without a change, the readout is synced every second sample. */
    private static final int SYNC_EVERY = 2;

    /** One column per sample, low to high. */
    private static final String BARS = "▁▂▃▄▅▆▇█";
    /**
     * Indexed by the state codes in the readout, one character per code.
     */
    private static final String STATE_MARKS = "·░▒█▓··";

    private final FlightRecorder recorder = new FlightRecorder();

    /** Everything the goggles draw, built by the recorder on the server and sent to the client. */
    @Nullable
    private FlightRecorder.Readout readout;

    /** Nothing to record until a crankshaft is found beside it. */
    private boolean engineFound;

    /** The crankshaft the engine was last found at, so it can be asked directly next time. */
    @Nullable
    private BlockPos crankFound;

    /** Samples since the neighbours were last searched. */
    private int sinceSearch;

    /** How many times the neighbours have been searched. */
    private int searches;

    /** True once the black box has been credited for recording a stall. */
    private boolean awarded;

    /**
     * ticks counts every server tick. samples counts only the unforced sync checks.
     */
    private int ticks;
    private int samples;

    /**
     * A type of its own lets this behaviour be looked up separately from any other scroll
     * behaviour on the block.
     */
    private static final BehaviourType<ScrollValueBehaviour> REPLAY_TYPE =
            new BehaviourType<>("black_box_replay");

    /** How far back to look - zero is live. */
    public ScrollValueBehaviour replay;

    /**
     * The sample the replay is pinned to, or -1 when it is not pinned.
     *
     * <p>Pinning keeps the replay on the same sample while time passes, instead of following the
     * clock.</p>
     */
    private long pinned = -1;

    /** The instant the replay points at, or {@code null} when it is live. */
    @Nullable
    private FlightRecorder.Moment moment;

    public BlackBoxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        replay = new ScrollValueBehaviour(
                CELang.translate("value.replay").component(), this, new ReplayBox()) {
            @Override
            public BehaviourType<?> getType() {
                return REPLAY_TYPE;
            }
        };
        // 120 steps of five seconds each reach back ten minutes.
        replay.between(0, 120);
        replay.value = 0;
        // Each step of the wheel is five seconds.
        replay.withFormatter(v -> v == 0
                ? CELang.translate("value.replay.live").string()
                : CELang.translate("value.replay.back", duration(v * 5)).string());
        // Scrolling is the whole interaction; the callback only has to move the moment.
        replay.withCallback(value -> {
            // Moving the wheel drops the pin, so the next refresh pins afresh at the new distance.
            // Only the server re-reads; the client gets the moment by sync.
            pinned = -1;
            if (level != null && !level.isClientSide) {
                refreshMoment();
            }
        });
        behaviours.add(replay);
    }

    /**
     * How far back the goggles should read, in seconds.
     *
     * <p>Zero means live.</p>
     */
    public int replaySeconds() {
        // The wheel value is clamped to 0..120 before scaling, so the result stays within 0..600.
        // For example, value 3 gives 15 seconds.
        return replay == null ? 0 : Math.clamp(replay.getValue(), 0, 120) * 5;
    }

    /**
     * The moment the wheel is pointing at.
     *
     * @return the instant, or {@code null} when the replay is live.
     */
    @Nullable
    public FlightRecorder.Moment moment() {
        return moment;
    }

    /**
     * Re-reads the moment the wheel points at.
     *
     * <p>Called when the wheel moves and once a sample arrives. The first time, it pins the
     * sample; from then on the same sample is read.</p>
     */
    private void refreshMoment() {
        int back = replaySeconds();
        if (back == 0) {
            pinned = -1;
            moment = null;
            return;
        }
        // A sample is only pinned once the tape holds something. Until then momentAt is asked with
        // -1 and pinning is tried again at the next sample.
        if (pinned < 0 && recorder.size() > 0) {
            pinned = recorder.sampleBack(back);
        }
        moment = recorder.momentAt(pinned);
    }

    /** Everything worth drawing with the goggles, precomputed; {@code null} until the first readout. */
    @Nullable
    public FlightRecorder.Readout readout() {
        return readout;
    }

    public boolean engineFound() {
        return engineFound;
    }

    public FlightRecorder recorder() {
        return recorder;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;

        // The pre-increment makes the first sample land on the twentieth tick.
        if (++ticks % INTERVAL != 0) return;

        EngineSummary summary = findSummary();

        // The tape only grows while an engine answers. With none beside it, recording pauses and
        // the old samples stay.
        if (summary != null) recorder.record(FlightRecorder.Sample.of(summary).withWearAdded(wearAdded()));
        // This must be computed before engineFound is overwritten on the next line.
        boolean foundChanged = (summary != null) != engineFound;
        engineFound = summary != null;
        // Marks the block dirty on every recorded sample, so the tape is saved with the chunk.
        if (engineFound) setChanged();

        // The award is given at most once. The flag is saved with the block, so reloading does not
        // award it again.
        if (!awarded && recorder.caughtAStall()) {
            awarded = true;
            setChanged();
            Achievements.award(level, List.of(worldPosition), Milestone.STALL_RECORDED);
        }

        // The moment is re-read every interval.
        FlightRecorder.Moment before = moment;
        // The moment is re-read even while pinned. A change is what sets momentChanged and forces
        // a sync.
        refreshMoment();
        boolean momentChanged = !Objects.equals(before, moment);

        // Sync on any change; otherwise every SYNC_EVERY samples, and only if the readout differs.
        if (foundChanged || momentChanged || ++samples % SYNC_EVERY == 0) {
            FlightRecorder.Readout next = recorder.readout();
            // A forced sync is sent even when the readout itself is unchanged, so that the found
            // flag or the moment reaches the client.
            if (foundChanged || momentChanged || next.differsFrom(readout)) {
                readout = next;
                sendData();
            }
        }
    }

    /** Finds the crankshaft nearby and takes its summary. @return null if no engine is near */
    @Nullable
    private EngineSummary findSummary() {
        // The crank found last time is asked directly for up to SEARCH_EVERY - 1 samples in a row.
        // If it stops answering, or the count runs out, control falls through to the full search
        // below. When nothing is held, the counter is not advanced at all.
        if (crankFound != null && ++sinceSearch < SEARCH_EVERY) {
            EngineSummary known = summaryAt(crankFound);
            if (known != null) return known;
        }
        sinceSearch = 0;
        searches++;

        crankFound = null;
        for (Direction face : Direction.values()) {
            var seeds = EngineScanner.crankSeeds(level, worldPosition.relative(face));
            if (seeds.isEmpty()) continue;
            // Only the first seed on each face is tried. A face whose first seed yields no summary
            // is passed over, even if it has other seeds.
            BlockPos seed = seeds.iterator().next();
            EngineSummary summary = summaryAt(seed);
            if (summary != null) {
                crankFound = seed;
                return summary;
            }
        }
        return null;
    }

    /** The wear added by the engine's controller, reached through this crank or its primary; -1 if there is none. */
    private float wearAdded() {
        // -1 is passed on as "no wear added" when no crank is held or no controller is reachable.
        if (crankFound == null || !(LoadedBlocks.blockEntity(level, crankFound) instanceof CrankshaftBlockEntity crank)) return -1;
        // The primary is only consulted when this crank has no controller of its own.
        if (crank.controller() == null && crank.primaryPos() != null
                && LoadedBlocks.blockEntity(level, crank.primaryPos()) instanceof CrankshaftBlockEntity primary) crank = primary;
        return crank.controller() == null ? -1 : crank.controller().wearAdded();
    }

    /**
     * The engine summary at this position - from the crank itself, or, failing that, from its
     * primary crank.
     */
    @Nullable
    private EngineSummary summaryAt(BlockPos pos) {
        if (!(LoadedBlocks.blockEntity(level, pos) instanceof CrankshaftBlockEntity crank)) return null;
        EngineSummary summary = crank.summary();
        BlockPos primary = crank.primaryPos();
        // The primary is only asked when this crank has no summary itself.
        if (summary == null && primary != null
                && LoadedBlocks.blockEntity(level, primary) instanceof CrankshaftBlockEntity main) {
            summary = main.summary();
        }
        return summary;
    }

    /** Forget where the engine was, so the next search looks over all its neighbours again. For the test. */
    public void lookAgain() {
        // With nothing held, the next findSummary does a full search of all six faces.
        crankFound = null;
    }

    /** How many times the neighbours have been searched. */
    public int searchesForTests() {
        return searches;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Engine", engineFound);

        // Sync packets carry only what the goggles draw: the readout and the moment. The early
        // return keeps the tape out of them. The save below carries the tape and the award flag,
        // but not the readout.
        if (clientPacket) {
            if (readout != null) {
                CompoundTag sent = new CompoundTag();
                sent.putInt("Span", readout.span());
                sent.putIntArray("Rpm", readout.rpm());
                sent.putIntArray("Load", readout.load());
                sent.putIntArray("Warmth", readout.warmth());
                sent.putIntArray("States", readout.states());
                sent.putIntArray("Events", readout.flatEvents());
                sent.putIntArray("Wear", readout.wear());
                sent.putFloat("WearRate", readout.wearRate());
                tag.put("Readout", sent);
            }
            FlightRecorder.Moment shown = moment;
            if (shown != null) {
                CompoundTag sent = new CompoundTag();
                sent.putInt("Ago", shown.secondsAgo());
                sent.putInt("State", shown.state().ordinal());
                sent.putInt("Rpm", shown.rpm());
                sent.putInt("Load", shown.load());
                sent.putInt("Warmth", shown.warmth());
                sent.putInt("Fault", shown.fault().ordinal());
                sent.putInt("Wear", shown.wear());
                tag.put("Moment", sent);
            }
            return;
        }

        FlightRecorder.Saved saved = recorder.save();
        CompoundTag tape = new CompoundTag();
        tape.putIntArray("Rpm", saved.rpm());
        tape.putIntArray("Load", saved.load());
        tape.putIntArray("Warmth", saved.warmth());
        tape.putIntArray("States", saved.states());
        tape.putIntArray("Changes", saved.changes());
        tape.putIntArray("Faults", saved.faults());
        tape.putIntArray("Wear", saved.wear());
        tape.putIntArray("WearAdded", saved.wearAdded());
        tag.put("Tape", tape);
        tag.putBoolean("Awarded", awarded);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        engineFound = tag.getBoolean("Engine");

        if (clientPacket) {
            // The key check decides between a readout and null, not the contents of the compound.
            // A missing WearRate becomes -1, which hides the wear-rate line.
            CompoundTag sent = tag.getCompound("Readout");
            readout = tag.contains("Readout") ? FlightRecorder.Readout.of(
                    sent.getInt("Span"), sent.getIntArray("Rpm"), sent.getIntArray("Load"),
                    sent.getIntArray("Warmth"), sent.getIntArray("States"),
                    sent.getIntArray("Events"), sent.getIntArray("Wear"),
                    sent.contains("WearRate") ? sent.getFloat("WearRate") : -1) : null;
            // No moment in the packet means the client shows live.
            moment = tag.contains("Moment") ? momentOf(tag.getCompound("Moment")) : null;
            return;
        }

        // Without a tape the recorder is left as it is. The award flag below is read either way.
        if (tag.contains("Tape")) {
            CompoundTag tape = tag.getCompound("Tape");
            recorder.restore(new FlightRecorder.Saved(
                    tape.getIntArray("Rpm"), tape.getIntArray("Load"), tape.getIntArray("Warmth"),
                    tape.getIntArray("States"), tape.getIntArray("Changes"), tape.getIntArray("Faults"),
                    tape.getIntArray("Wear"), tape.getIntArray("WearAdded")));
            // The readout is not saved, so it is rebuilt from the restored tape.
            readout = recorder.readout();
            // Start unpinned; the next refresh pins the replay again.
            pinned = -1;
        }
        awarded = tag.getBoolean("Awarded");
    }

    // region the goggles

    /** The largest value, or zero if there is none above it. */
    private static int max(int[] values) {
        // Starts at zero, so an empty or all-negative array gives 0.
        int best = 0;
        for (int value : values) best = Math.max(best, value);
        return best;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.recorder").forGoggles(tooltip);

        FlightRecorder.Readout shown = readout;
        if (shown == null || shown.isEmpty()) {
            GoggleLines.add(
                    CELang.translate(engineFound ? "goggles.recorder.empty" : "goggles.recorder.no_engine")
                            .style(engineFound ? ChatFormatting.GRAY : ChatFormatting.RED),
                    tooltip, 1);
            return true;
        }

        if (!engineFound)
            GoggleLines.add(CELang.translate("goggles.recorder.paused").style(ChatFormatting.GOLD), tooltip, 1);
        GoggleLines.add(CELang.translate("goggles.recorder.span", duration(shown.span()))
                .style(ChatFormatting.DARK_GRAY), tooltip, 1);

        // Speed is scaled against its own peak; load against at least 100.
        int peakRpm = max(shown.rpm());
        int peakLoad = max(shown.load());
        // Speed is scaled against its own peak, so the tallest column is always the full bar when
        // the peak is above zero.
        GoggleLines.add(CELang.translate("goggles.recorder.speed", bars(shown.rpm(), peakRpm), peakRpm)
                .style(ChatFormatting.AQUA), tooltip, 1);
        // A peak load of 60 against a scale of 100 draws at about 60% height. Going past 100 turns
        // the line gold.
        GoggleLines.add(CELang.translate("goggles.recorder.load", bars(shown.load(), Math.max(100, peakLoad)), peakLoad)
                .style(peakLoad > 100 ? ChatFormatting.GOLD : ChatFormatting.GREEN), tooltip, 1);

        // Warmth is scaled against at least 100, and coloured by the current thermal band.
        int warmth = shown.warmth()[shown.warmth().length - 1];
        GoggleLines.add(CELang.translate("goggles.recorder.warmth",
                        bars(shown.warmth(), Math.max(100, max(shown.warmth()))), degrees(warmth))
                        .style(switch (Thermal.band(temperature(warmth))) {
                            case COLD -> ChatFormatting.AQUA;
                            case COOL -> ChatFormatting.BLUE;
                            case WARM -> ChatFormatting.GREEN;
                            case HOT -> ChatFormatting.GOLD;
                            case OVERHEATING, CRITICAL -> ChatFormatting.RED;
                        }),
                tooltip, 1);

        GoggleLines.add(CELang.translate("goggles.recorder.states", marks(shown.states()))
                .style(ChatFormatting.GRAY), tooltip, 1);

        // Wear exists only under the wear physics (see Tuning.wearMode); off, the engine has
        // no wear to plot, so the readout skips it entirely.
        boolean wearShown = Tuning.wearMode;
        if (wearShown && shown.hasWear()) {
            // Negative wear means none was recorded. It is shown as 0 and drawn as the lowest bar.
            int wearNow = Math.max(0, shown.wearNow());
            GoggleLines.add(CELang.translate("goggles.recorder.wear", bars(clampedWear(shown.wear()), 100), wearNow)
                            .style(wearNow >= 50 ? ChatFormatting.RED : wearNow >= 35 ? ChatFormatting.GOLD : ChatFormatting.GRAY),
                    tooltip, 1);
            if (shown.wearRate() >= 0)
                GoggleLines.add(CELang.translate("goggles.recorder.wear_rate",
                                String.format(Locale.ROOT, "%.2f", shown.wearRate()))
                        .style(ChatFormatting.GRAY), tooltip, 1);
        }

        replayLines(tooltip, isPlayerSneaking);

        // Without wear, failures that left the state unchanged are not listed.
        List<FlightRecorder.Event> events =
                wearShown ? shown.events() : shown.events().stream()
                        .filter(event -> event.from() != event.to() || event.cause() == FlightRecorder.Cause.NONE)
                        .toList();
        // Shows the newest three events, or eight while sneaking, oldest first.
        int shownEvents = Math.min(events.size(), isPlayerSneaking ? 8 : 3);
        for (int i = events.size() - shownEvents; i < events.size(); i++) {
            FlightRecorder.Event e = events.get(i);
            Component from = CELang.translate("goggles.recorder.state." + e.from().name().toLowerCase(Locale.ROOT)).component();
            Component to = CELang.translate("goggles.recorder.state." + e.to().name().toLowerCase(Locale.ROOT)).component();
            boolean bad = e.to() == EngineState.STALLED || e.to() == EngineState.OVERLOADED || e.to() == EngineState.BROKEN;
            // The order of these checks matters. A same-state event with a cause is a failure.
            // Otherwise no cause means a plain transition, and the rest are transitions with a
            // cause.
            if (e.from() == e.to() && e.cause() != FlightRecorder.Cause.NONE)
                GoggleLines.add(CELang.translate("goggles.recorder.event_failure", duration(e.secondsAgo()),
                                CELang.translate(e.cause().langKey()).component()).style(ChatFormatting.RED),
                        tooltip, 1);
            else if (e.cause() == FlightRecorder.Cause.NONE)
                GoggleLines.add(CELang.translate("goggles.recorder.event", duration(e.secondsAgo()), from, to)
                        .style(bad ? ChatFormatting.RED : ChatFormatting.GRAY), tooltip, 1);
            else
                GoggleLines.add(CELang.translate("goggles.recorder.event_cause", duration(e.secondsAgo()),
                                from, to, CELang.translate(e.cause().langKey()).component())
                        .style(bad ? ChatFormatting.RED : ChatFormatting.GRAY), tooltip, 1);
        }
        if (isPlayerSneaking) // Detailed hint
            GoggleLines.add(CELang.translate("goggles.recorder.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);

        return true;
    }

    /** Where the wheel is pointing, when it points anywhere. */
    private void replayLines(List<Component> tooltip, boolean sneaking) {
        var shown = moment;

        // Nothing is shown while live, or before the moment has reached the client.
        if (replaySeconds() == 0 || shown == null) {
            if (sneaking) {
                GoggleLines.add(CELang.translate("goggles.recorder.replay.hint").style(ChatFormatting.DARK_GRAY),
                        tooltip, 2);
            }
            return;
        }
        GoggleLines.add(CELang.translate("goggles.recorder.replay", duration(shown.secondsAgo()))
                .style(ChatFormatting.LIGHT_PURPLE), tooltip, 1);
        boolean bad = shown.state() == EngineState.STALLED || shown.state() == EngineState.OVERLOADED
                || shown.state() == EngineState.BROKEN;
        GoggleLines.add(CELang.translate("goggles.recorder.replay.figures",
                                CELang.translate("goggles.recorder.state." + shown.state().name().toLowerCase(Locale.ROOT)).component(),
                                shown.rpm(), shown.load(), degrees(shown.warmth()))
                        .style(bad ? ChatFormatting.RED : ChatFormatting.GRAY),
                tooltip, 2);
        // A wear of -1 means none was recorded for that sample.
        if (Tuning.wearMode && shown.wear() >= 0)
            GoggleLines.add(CELang.translate("goggles.recorder.replay.wear", shown.wear())
                    .style(ChatFormatting.GRAY), tooltip, 2);
        GoggleLines.add(CELang.translate("goggles.recorder.replay.fault",
                                CELang.translate(shown.fault().displayKey()).component())
                        .style(shown.fault() == Diagnosis.Cause.NONE ? ChatFormatting.GREEN : ChatFormatting.GOLD),
                tooltip, 2);
    }


    private static int[] clampedWear(int[] wear) {
        int[] drawn = new int[wear.length];
        for (int i = 0; i < wear.length; i++) drawn[i] = Math.max(0, wear[i]);
        return drawn;
    }

    private static FlightRecorder.Moment momentOf(CompoundTag tag) {
        EngineState[] states = EngineState.values();
        Diagnosis.Cause[] causes = Diagnosis.Cause.values();
        // Ordinals are clamped, so a number outside either enum cannot index out of bounds. A
        // missing Wear becomes -1.
        return new FlightRecorder.Moment(
                tag.getInt("Ago"),
                states[Math.clamp(tag.getInt("State"), 0, states.length - 1)],
                tag.getInt("Rpm"), tag.getInt("Load"), tag.getInt("Warmth"),
                causes[Math.clamp(tag.getInt("Fault"), 0, causes.length - 1)],
                tag.contains("Wear") ? tag.getInt("Wear") : -1);
    }

    private static double temperature(int warmth) {
        // A warmth of 100 maps to 0.7, and 50 maps to 0.35.
        return warmth / 100.0 * 0.7;
    }

    private static int degrees(int warmth) {
        return Thermal.degrees(temperature(warmth));
    }

    /** Where the scroll wheel's value box sits on the block's horizontal sides. */
    private static final class ReplayBox extends ValueBoxTransform.Sided {
        @Override
        protected Vec3 getSouthLocation() {
            // Centred across the face, five pixels up, at the south edge. The Sided transform
            // places it on the other faces from this.
            return VecHelper.voxelSpace(8, 5, 15);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            // Horizontal sides only.
            return direction.getAxis().isHorizontal();
        }
    }

    /**
     * A scale of zero or less draws every column at the lowest bar. For example, value 50 on scale
     * 100 rounds 3.5 up to 4, the fifth character. Values above the scale clamp to the top bar,
     * negatives to the bottom.
     */
    static String bars(int[] values, int scale) {
        StringBuilder row = new StringBuilder();
        for (int value : values) {
            int level = scale <= 0 ? 0 : Math.round(value / (float) scale * (BARS.length() - 1));
            row.append(BARS.charAt(Math.clamp(level, 0, BARS.length() - 1)));
        }
        return row.toString();
    }

    private static String marks(int[] states) {
        StringBuilder row = new StringBuilder();
        // Codes outside the string clamp to its first or last mark.
        for (int state : states) row.append(STATE_MARKS.charAt(Math.clamp(state, 0, STATE_MARKS.length() - 1)));
        return row.toString();
    }

    /**
     * For example, 65 gives "1 min 5 s" and 120 gives "2 min". Anything under 60, including a
     * negative number, is printed as plain seconds.
     */
    static String duration(int seconds) {
        if (seconds < 60) return seconds + " s";
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return rest == 0 ? minutes + " min" : minutes + " min " + rest + " s";
    }

    // endregion
}
