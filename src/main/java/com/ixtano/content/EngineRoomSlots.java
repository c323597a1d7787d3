package com.ixtano.content;

import java.util.Arrays;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * The full-voice slot registry for {@link EngineRoomScene}, with hysteresis.
 *
 * <p>A slot whose engine is no longer among the first candidates fades for {@link #FADE_TICKS}
 * ticks before it frees, while new candidates take the empty slots. Contract:
 *
 * <ul>
 *   <li>the waiting candidates are passed <b>ranked, best first</b>, and the first ones that fit
 *       the slots are the ones that should sound now;</li>
 *   <li>a slot holding an engine outside that window <b>fades</b>;</li>
 *   <li>freeing a slot is the caller's job.</li>
 * </ul>
 */
final class EngineRoomSlots<T> {
    /** Ticks a displaced slot fades before it frees. */
    static final int FADE_TICKS = 3;

    /**
     * Always two slots; the generic array is created unchecked.
     */
    private final T[] slots = (T[]) new Object[2];
    private final int[] fading = new int[2];

    /**
     * @param waiting the ranked candidates for this tick; only the first ones that fit the slots
     *                are chosen.
     */
    void choose(List<T> waiting) {
        int take = Math.min(slots.length, waiting.size());
        // A slot holding a chosen engine stops fading; one the window has moved past starts to fade.
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] == null) {
                continue;
            }
            // A seated engine's rank among this tick's candidates, or -1 if it is not one.
            int place = waiting.indexOf(slots[s]);
            if (place >= 0 && place < take) {
                fading[s] = 0;
            } else if (fading[s] == 0) {
                fading[s] = FADE_TICKS;
            }
        }
        // Then seat new candidates in empty slots.
        for (int i = 0; i < take; i++) {
            T candidate = waiting.get(i);
            // A new candidate only takes an empty slot. While both slots are held, even by a
            // fading engine, it waits for one to free.
            if (slotOf(candidate) < 0) {
                for (int s = 0; s < slots.length; s++) {
                    if (slots[s] == null) {
                        slots[s] = candidate;
                        fading[s] = 0;
                        break;
                    }
                }
            }
        }
    }

    T get(int slot) {
        return slots[slot];
    }

    int slotOf(T engine) {
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] == engine) {
                return s;
            }
        }
        return -1;
    }

    /** How many slots hold an engine, fading ones included. */
    int occupied() {
        int count = 0;
        for (Object engine : slots) {
            if (engine != null) {
                count++;
            }
        }
        return count;
    }

    boolean isFading(int slot) {
        return fading[slot] > 0;
    }

    /**
     * Advance a fade, freeing the slot when it runs out. The caller acts on the result rather than
     * asking again, because {@link #free} zeroes the counter.
     */
    boolean fadeTick(int slot) {
        if (fading[slot] == 0) {
            return false;
        }
        // From FADE_TICKS of 3 the counter runs 2, 1, 0, so the slot frees on the third call.
        if (--fading[slot] <= 0) {
            free(slot);
            return true;
        }
        return false;
    }

    void free(int slot) {
        slots[slot] = null;
        fading[slot] = 0;
    }

    void clear() {
        Arrays.fill(slots, null);
        Arrays.fill(fading, 0);
    }

    /**
     * The trim that keeps the rendered mix level: the squared levels of the seated, non-fading
     * engines against those of every other waiting candidate.
     */
    float fill(List<T> waiting, ToDoubleFunction<T> level) {
        double rendered = 0;
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] != null && fading[s] == 0) {
                double heard = level.applyAsDouble(get(s));
                rendered += heard * heard;
            }
        }
        double counted = 0;
        for (T engine : waiting) {
            int slot = slotOf(engine);
            // Seated, non-fading engines are already in the rendered sum. Fading ones count with
            // the other candidates.
            if (slot >= 0 && fading[slot] == 0) {
                continue;
            }
            double heard = level.applyAsDouble(engine);
            counted += heard * heard;
        }
        return EngineChorus.fill(rendered, counted);
    }
}
