/*
 * Checks BrakeReport, which takes brake figures through read() and reports whether they changed.
 * due() sends a pending change at once, holds any later change until its interval has passed, and
 * sends nothing when none is pending. write() and load() carry the figures through a CompoundTag,
 * and clear() resets them.
 */
package com.ixtano.content;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** A brake's report: what counts as a change, when it is sent, and what survives a packet. */
class BrakeReportTest {

    @Test
    void changesAreSentAtOnceThenThrottled() {
        BrakeReport report = new BrakeReport();
        assertFalse(report.read(0, 0, 0), "the same figures are no change");
        assertTrue(report.read(15, 1, 20));
        assertTrue(report.due(true, 100));
        assertTrue(report.read(15, 1, 21));
        // Five ticks after the last send is still inside the interval. Ten ticks after it, at 110,
        // the held change is sent.
        assertFalse(report.due(true, 105), "a second change within the interval waits");
        assertTrue(report.due(false, 110), "and goes out once the interval has passed");
        assertFalse(report.due(false, 200), "nothing pending, nothing sent");

        CompoundTag tag = new CompoundTag();
        report.write(tag);
        BrakeReport copy = new BrakeReport();
        copy.load(tag);
        // The copy gets the figures from the last read(15, 1, 21): signal 15 and stress 21.
        assertEquals(15, copy.signal());
        assertEquals(21, copy.stress());

        assertTrue(report.clear());
        // clear() returns true only when there was something to reset.
        assertFalse(report.clear(), "clearing twice changes nothing the second time");
        assertEquals(0, report.signal());
    }
}
