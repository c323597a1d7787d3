package com.ixtano.engine.blueprint;

import com.ixtano.engine.sim.PlateFigures;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * An engine, frozen as a part list you can set down anywhere.
 *
 * <p>Positions are offsets from a reference cell, small enough to be stored
 * as signed bytes. Each part carries its block id, its block state and the
 * player-facing dials set on it.
 *
 * <p>{@code builder} is decoration: a name the print carries along. Nothing
 * branches on it and nothing authenticates it.
 *
 * <p>{@code figures} are also decoration, and the only part of a print that
 * is not part of the engine's build at all. Figures with nothing stamped in
 * them are dropped, so a print either carries stamped figures or none.
 */
public record Blueprint(String name, String builder, List<Part> parts, @Nullable PlateFigures figures) {

    /** Wire format version, spoken in the text header. */
    public static final int FORMAT_VERSION = 2;

    /** Limits a print is refused at, before anything else is read out of it. */
    public static final class Limits {
        /**
         * Both the shape check and the decoder refuse a print with more parts than this, and the
         * decoder does so before allocating the part list.
         */
        public static final int MAX_PARTS = 4096;
        /** Offsets are stored as signed bytes. */
        public static final int MAX_SPAN = 127;
        /**
         * This applies to both name and builder, counted in UTF-16 characters.
         */
        public static final int MAX_NAME = 48;
        public static final int MAX_ID = 64;
        /**
         * This applies to state keys, state values and dial keys alike.
         */
        public static final int MAX_KEY = 32;
        /**
         * The limit is per part, for state and dials separately. The codec writes each count as
         * one byte, so it must stay under 256.
         */
        public static final int MAX_ENTRIES = 16;
        /** Whole encoded text, before decoding. */
        public static final int MAX_TEXT = 262_144;
        /** Whole decoded body, after inflate. Checked while inflating, not after. */
        public static final int MAX_BODY = 1_048_576;

        private Limits() {
        }
    }

    public Blueprint {
        name = BlueprintNames.clean(name);
        builder = BlueprintNames.clean(builder);
        // A null list becomes empty, which the shape check then refuses as EMPTY.
        parts = parts == null ? List.of() : List.copyOf(parts);
        // Figures with nothing stamped in them mean the same as no figures.
        figures = figures == null || !figures.stamped() ? null : figures;
    }

    /** A print without figures. */
    public Blueprint(String name, String builder, List<Part> parts) {
        this(name, builder, parts, null);
    }

    /** The stamped figures this print carries, or null when it carries none. */
    public @Nullable PlateFigures figures() {
        return figures;
    }

    /** One placed piece: a block, where it sits, and the player-facing dials set on it. */
    public record Part(int x, int y, int z, String block, Map<String, String> state, Map<String, Integer> dials) {

        public Part {
            // The TreeMap copy refuses a null key and Map.copyOf refuses a null value, both with
            // NullPointerException. Map.copyOf does not keep sorted order, so anything that needs
            // a fixed order must sort again.
            state = state == null ? Map.of() : Map.copyOf(new TreeMap<>(state));
            dials = dials == null ? Map.of() : Map.copyOf(new TreeMap<>(dials));
        }

        /** A part with no recorded state and no dials. */
        public Part(int x, int y, int z, String block) {
            this(x, y, z, block, Map.of(), Map.of());
        }
    }
}
