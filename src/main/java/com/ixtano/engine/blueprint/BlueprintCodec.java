package com.ixtano.engine.blueprint;

import com.ixtano.engine.sim.PlateFigures;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Bytes to and from the text that goes in an item.
 *
 * <p>The text form is {@code CEBP<ver>:<base64url-unpadded of a
 * DEFLATE-compressed body>}.
 *
 * <p>The body is a private, versioned, hand-rolled layout. Every string is
 * length-prefixed, counts are varints checked against {@link
 * Blueprint.Limits}, and both decompression and decoding watch the running
 * size and stop the moment it is exceeded — a print decodes or it is refused.
 * Nothing is read out of this text to drive reflection, placement, or class
 * loading.
 *
 * <p>The original format 1 is still read; those prints come back without
 * figures. Only format 2 is written.
 */
public final class BlueprintCodec {

    /**
     * Every text starts with this, then the version digits and a colon, as in "CEBP2:" followed by
     * the body.
     */
    private static final String PREFIX = "CEBP";

    /** The format before figures were carried. Still read; never written again. */
    private static final int VERSION = 1;

    /** The format that carries figures after the parts. */
    private static final int CARRIED_FIGURES = 2;

    /** The largest value any one figure may have. */
    private static final int MAX_FIGURE = 100_000_000;

    private BlueprintCodec() {
    }

    /** Serialize a print to its text form. Throws if the shape would be refused anyway. */
    public static String encode(Blueprint blueprint) throws BlueprintException {
        // The shape check runs first because writeBody stores coordinates and entry counts in
        // single bytes and would quietly cut off anything larger.
        BlueprintRules.checkShape(blueprint);
        byte[] body = writeBody(blueprint);
        // Both sides use the default zlib wrapper, so changing it on only one side makes every
        // print unreadable.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            deflater.setInput(body);
            deflater.finish();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            while (!deflater.finished()) {
                int n = deflater.deflate(chunk);
                packed.write(chunk, 0, n);
            }
            String text = PREFIX + CARRIED_FIGURES + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(packed.toByteArray());
            // A print within every part limit can still compress to more than this, and refusing
            // it here keeps every written text within what decode accepts.
            if (text.length() > Blueprint.Limits.MAX_TEXT) {
                throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, "text is " + text.length() + " characters");
            }
            return text;
        } finally {
            deflater.end();
        }
    }

    /**
     * Parse text back into a print. Shape only — version, bounds, duplicates,
     * ids and key shapes. What this server accepts is {@link BlueprintRules#check}'s
     * to say.
     */
    public static Blueprint decode(String text) throws BlueprintException {
        if (text == null) {
            throw new BlueprintException(BlueprintException.Refusal.NOT_A_BLUEPRINT, "no text");
        }
        // The 1024 characters of slack are for whitespace wrapped into the text, which is stripped
        // before the real cap is applied.
        if (text.length() > Blueprint.Limits.MAX_TEXT + 1024) {
            // Bound before stripping whitespace, so a hostile item cannot make
            // us walk a megabyte just to find out it is too big.
            throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, "text is " + text.length() + " characters");
        }
        String clean = stripWhitespace(text);
        if (clean.length() > Blueprint.Limits.MAX_TEXT) {
            throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, "text is " + clean.length() + " characters");
        }
        if (!clean.startsWith(PREFIX)) {
            throw new BlueprintException(BlueprintException.Refusal.NOT_A_BLUEPRINT, "no " + PREFIX + " prefix");
        }
        int colon = clean.indexOf(':');
        // Accept a version of up to six digits, so a newer format is
        // reported as newer than this release rather than as unreadable.
        if (colon < 0 || colon == PREFIX.length() || colon > PREFIX.length() + 6) {
            throw new BlueprintException(BlueprintException.Refusal.NOT_A_BLUEPRINT, "no version");
        }
        int version;
        try {
            // parseInt also takes a sign, so "-1" parses and is then refused below as not a print
            // rather than as a newer format.
            version = Integer.parseInt(clean.substring(PREFIX.length(), colon));
        } catch (NumberFormatException e) {
            throw new BlueprintException(BlueprintException.Refusal.NOT_A_BLUEPRINT, "bad version");
        }
        if (version > CARRIED_FIGURES) {
            throw new BlueprintException(BlueprintException.Refusal.NEWER_FORMAT,
                    "format " + version + ", this release reads up to " + CARRIED_FIGURES);
        }
        // Zero and negative versions end up here.
        if (version < VERSION) {
            throw new BlueprintException(BlueprintException.Refusal.NOT_A_BLUEPRINT, "bad version");
        }
        byte[] packed;
        try {
            packed = Base64.getUrlDecoder().decode(clean.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "not base64");
        }
        // Inflation happens before the version switch, so every format gets the same size cap.
        byte[] body = unpack(packed);
        Blueprint decoded = switch (version) {
            case VERSION -> readBody(body, false);
            case CARRIED_FIGURES -> readBody(body, true);
            // Unreachable: every value up to the newest is handled above and
            // anything newer was refused before the body was looked at.
            default -> throw new BlueprintException(BlueprintException.Refusal.NEWER_FORMAT, "format " + version);
        };

        // Decoded prints are held to the same shape rules as encoded ones.
        BlueprintRules.checkShape(decoded);
        return decoded;
    }

    private static String stripWhitespace(String text) {
        StringBuilder out = new StringBuilder(text.length());
        // Whitespace anywhere is dropped, so a text broken across lines still reads.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Inflate, refusing the moment the output passes the cap. */
    private static byte[] unpack(byte[] packed) throws BlueprintException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(packed);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // No output and not finished means the given bytes can yield no more, and looping
                // again would spin forever.
                if (n == 0 && !inflater.finished()) {
                    throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "compressed data is cut short");
                }
                // Check while inflating, before writing, so an oversized body
                // is refused before the memory for it is spent.
                if (out.size() + n > Blueprint.Limits.MAX_BODY) {
                    throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE,
                            "unpacks past " + Blueprint.Limits.MAX_BODY + " bytes");
                }
                out.write(chunk, 0, n);
            }
            // Bytes after the end of the compressed stream are refused rather than ignored.
            if (inflater.getRemaining() > 0) {
                throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "bytes after the compressed data");
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "bad compressed data");
        } finally {
            inflater.end();
        }
    }

    private static byte[] writeBody(Blueprint blueprint) throws BlueprintException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writeString(out, blueprint.name());
            writeString(out, blueprint.builder());
            writeVarInt(out, blueprint.parts().size());
            // Sort into a fixed order so the same print always encodes to the
            // same text.
            List<Blueprint.Part> parts = new ArrayList<>(blueprint.parts());
            // This is the same y, z, x order that BlueprintDiff reports in.
            parts.sort((a, b) -> (a.y() != b.y()) ? Integer.compare(a.y(), b.y())
                    : (a.z() != b.z()) ? Integer.compare(a.z(), b.z()) : Integer.compare(a.x(), b.x()));
            for (Blueprint.Part part : parts) {
                // Each coordinate fits one signed byte only because checkShape kept it within
                // ±127.
                out.writeByte(part.x());
                out.writeByte(part.y());
                out.writeByte(part.z());
                writeString(out, part.block());
                // The count is at most MAX_ENTRIES, so one byte holds it.
                out.writeByte(part.state().size());
                // Map.copyOf in Part does not keep sorted order, so this TreeMap is what makes the
                // bytes repeatable.
                for (Map.Entry<String, String> s : new TreeMap<>(part.state()).entrySet()) {
                    writeString(out, s.getKey());
                    writeString(out, s.getValue());
                }
                out.writeByte(part.dials().size());
                for (Map.Entry<String, Integer> d : new TreeMap<>(part.dials()).entrySet()) {
                    writeString(out, d.getKey());
                    // Zigzag keeps small negative dials short: 0 becomes 0, -1 becomes 1, 1
                    // becomes 2 and -2 becomes 3.
                    writeVarInt(out, (d.getValue() << 1) ^ (d.getValue() >> 31)); // zigzag
                }
            }
            writeFigures(out, blueprint.figures());
        } catch (IOException e) {
            // ByteArrayOutputStream never does this; the wrapping is for the
            // checked API, not because it can happen.
            throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "could not write");
        }
        return bytes.toByteArray();
    }

    private static Blueprint readBody(byte[] body, boolean withFigures) throws BlueprintException {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(body))) {
            String name = readString(in, Blueprint.Limits.MAX_NAME);
            String builder = readString(in, Blueprint.Limits.MAX_NAME);
            // A five-byte varint can come out negative, which is why the lower bound is checked
            // too.
            int count = readVarInt(in);
            if (count < 0 || count > Blueprint.Limits.MAX_PARTS) {
                throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, count + " parts, at most " + Blueprint.Limits.MAX_PARTS);
            }
            // The list is sized only after count has been bounded.
            List<Blueprint.Part> parts = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // readByte gives -128..127, and a -128 that passes here is refused by the shape
                // check after decoding.
                int x = in.readByte();
                int y = in.readByte();
                int z = in.readByte();
                String block = readString(in, Blueprint.Limits.MAX_ID);
                Map<String, String> state = new TreeMap<>();
                int states = readCount(in);
                for (int s = 0; s < states; s++) {
                    // A key repeated in the bytes keeps its last value.
                    state.put(readString(in, Blueprint.Limits.MAX_KEY), readString(in, Blueprint.Limits.MAX_KEY));
                }
                Map<String, Integer> dials = new TreeMap<>();
                int dialCount = readCount(in);
                for (int d = 0; d < dialCount; d++) {
                    String key = readString(in, Blueprint.Limits.MAX_KEY);
                    int zigzag = readVarInt(in);
                    // This undoes the zigzag, so 3 becomes 1 ^ -1 = -2.
                    dials.put(key, (zigzag >>> 1) ^ -(zigzag & 1));
                }
                parts.add(new Blueprint.Part(x, y, z, block, state, dials));
            }
            // Format 1 ends right after the parts, so reading figures from it would run into the
            // end of the data.
            PlateFigures figures = withFigures ? readFigures(in) : null;
            if (in.read() != -1) {
                throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "bytes after the last part");
            }
            return new Blueprint(name, builder, parts, figures);
        } catch (IOException e) {
            throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "cut short or damaged");
        }
    }

    private static int readCount(DataInputStream in) throws IOException, BlueprintException {
        int count = in.readUnsignedByte();
        if (count > Blueprint.Limits.MAX_ENTRIES) {
            throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, count + " entries on one block");
        }
        return count;
    }

    /** Figures ride as one flag byte, then, when set, their packed numbers as varints. */
    private static void writeFigures(DataOutputStream out, PlateFigures figures) throws IOException {
        if (figures == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(1);
        // readFigures reads back exactly four numbers, so pack() must produce four.
        for (int value : figures.pack()) {
            writeVarInt(out, value);
        }
    }

    private static PlateFigures readFigures(DataInputStream in) throws IOException, BlueprintException {
        int flag = in.readUnsignedByte();
        if (flag == 0) {
            return null;
        }
        if (flag != 1) {
            throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "bad figures flag");
        }
        int[] packed = new int[4];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = readVarInt(in);
            // This also rejects negatives that come out of five-byte varints.
            if (packed[i] < 0 || packed[i] > MAX_FIGURE) {
                throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "a figure out of range");
            }
        }
        PlateFigures figures = PlateFigures.unpack(packed);
        // A set flag followed by figures with nothing stamped is refused
        // rather than read as no figures.
        if (!figures.stamped()) {
            throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "figures with no power in them");
        }
        return figures;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(out, utf.length);
        out.write(utf);
    }

    private static String readString(DataInputStream in, int maxChars) throws IOException, BlueprintException {
        // For a name, for example, 48 characters allow up to 192 bytes.
        int length = readVarInt(in);
        // Allow for multi-byte characters, but still bound it: four bytes per
        // character is the most UTF-8 can ask for.
        if (length < 0 || length > maxChars * 4) {
            throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, "a string of " + length + " bytes");
        }
        byte[] utf = new byte[length];
        in.readFully(utf);
        String value = new String(utf, StandardCharsets.UTF_8);
        if (value.length() > maxChars) {
            // Re-check in characters: a byte length under the cap can still
            // decode to more characters than any field can take.
            throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, "a string of " + value.length() + " characters");
        }
        return value;
    }

    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        int v = value;
        // Seven bits go in each byte, low bits first, with the high bit set on every byte but the
        // last, so 300 is written as 0xAC 0x02. Negative values always take five bytes.
        while ((v & ~0x7F) != 0) {
            out.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.writeByte(v);
    }

    private static int readVarInt(DataInputStream in) throws IOException, BlueprintException {
        int result = 0;
        // A number is at most five bytes, and a fifth byte that still continues is refused.
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.readUnsignedByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "a number that never ends");
    }
}
