/*
 * Checks Utils.millisToString. Partial seconds are dropped (999 gives 0:00), a sign is added for
 * negative spans, and 3669000 ms gives 1:01:09.
 */
package kr.co.brarania.libnexgs.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The player's time texts, and SeekController's signed skip offsets. */
public class ClockTextTest {

    @Test
    public void millisToStringWritesMinutesHoursAndASignForNegativeSpans() {
        assertEquals("0:00", Utils.millisToString(999));
        assertEquals("2:05", Utils.millisToString(125_000));
        assertEquals("-0:12", Utils.millisToString(-12_400));
        assertEquals("1:01:09", Utils.millisToString(3_669_000));
    }
}
