/*
 * Tests two text breakers with a 12-point monospaced font and a plain render context.
 * TextLayoutBreaker splits a styled string into rows no wider than the width it is given, and
 * getPos marks where each row ends. TextLineBreaker returns each row as a string for a given
 * width.
 */
package kd.bos.print.core.ctrl.kdf.util.render.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LineBreakTest {

    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);

    private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    private static AttributedString styled(String s) {
        AttributedString as = new AttributedString(s);
        as.addAttribute(TextAttribute.FONT, FONT);
        return as;
    }

    @Test
    void wrapBreaksBetweenWordsWithinTheWidth() {
        String s = "alpha beta gamma delta epsilon";
        // The width fits "alpha beta " plus one unit, so a row holds at most two words, and the
        // five words need at least three rows.
        float width = (float) FONT.getStringBounds("alpha beta ", FRC).getWidth() + 1;
        TextLayoutBreaker breaker = new TextLayoutBreaker(styled(s), FRC);
        StringBuilder all = new StringBuilder();
        int rows = 0;
        while (breaker.hasNext()) {
            // getPos read before and after nextRow gives the characters that make up the row.
            int start = (int) breaker.getPos();
            SureRow row = breaker.nextRow(width);
            assertTrue(row.getAdvance() <= width);
            // Each row must begin at the start of the text or next to a space, never inside a
            // word.
            assertTrue(start == 0 || s.charAt(start - 1) == ' ' || s.charAt(start) == ' ',
                    "row starts inside a word at " + start);
            all.append(s, start, (int) breaker.getPos());
            rows++;
        }
        // Joining the rows gives back the whole string, so no character is lost or repeated.
        assertEquals(s, all.toString());
        assertTrue(rows >= 3);
    }

    @Test
    void lineBreakerFillsRowsByAverageCharacterWidth() {
        TextLineBreaker breaker = new TextLineBreaker("aaaa bbbb cccc", FONT, FRC);
        // The width fits five characters, so "aaaa " fits and "aaaa b" does not; the trailing
        // space stays in each row except the last.
        double fiveChars = FONT.getStringBounds("aaaaa", FRC).getWidth() + 0.5;
        List<String> rows = new ArrayList<>();
        while (breaker.hasNext()) {
            rows.add(breaker.nextRowString(fiveChars));
        }
        assertEquals(Arrays.asList("aaaa ", "bbbb ", "cccc"), rows);
    }
}
