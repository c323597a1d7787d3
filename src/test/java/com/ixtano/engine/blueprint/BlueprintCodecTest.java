package com.ixtano.engine.blueprint;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** A print survives the text form; a broken text is refused; names are cleaned. */
class BlueprintCodecTest {

    @Test
    void blueprintSurvivesEncodeAndDecode() throws BlueprintException {
        Blueprint print = new Blueprint("  Straight\u0007 Four ", "Builder", List.of(
                new Blueprint.Part(0, 0, 0, "create_engines:crankshaft", Map.of("axis", "x"), Map.of()),
                new Blueprint.Part(0, 1, 0, "create_engines:cylinder", Map.of("facing", "up"), Map.of("metering", 3))));
        assertEquals("Straight Four", print.name());
        String text = BlueprintCodec.encode(print);
        assertEquals(print, BlueprintCodec.decode(text));
    }

    @Test
    void brokenTextIsRefused() throws BlueprintException {
        String text = BlueprintCodec.encode(new Blueprint("A", "B", List.of(
                new Blueprint.Part(0, 0, 0, "create_engines:crankshaft", Map.of(), Map.of()))));
        assertThrows(BlueprintException.class, () -> BlueprintCodec.decode("not a print"));
        assertThrows(BlueprintException.class, () -> BlueprintCodec.decode(text.substring(0, text.length() - 4)));
    }

    @Test
    void namesAreCleanedAndFoldersChecked() {
        assertEquals("", BlueprintNames.clean(null));
        assertEquals(Blueprint.Limits.MAX_NAME, BlueprintNames.clean("x".repeat(100)).length());
        assertTrue(BlueprintNames.isSafeFolder("Steve_2"));
        assertFalse(BlueprintNames.isSafeFolder("../etc"));
        assertFalse(BlueprintNames.isSafeFolder(""));
        assertFalse(BlueprintNames.isSafeFolder(null));
    }
}
