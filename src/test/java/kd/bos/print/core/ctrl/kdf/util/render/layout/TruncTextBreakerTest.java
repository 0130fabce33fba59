/*
 * Tests TruncTextBreaker under two wrap rules, with the minimum and maximum width set to the same
 * value. truncRows collects each row's character count. ShrinkWrapProcess is checked on its joined
 * text with the chunk rule.
 */
package kd.bos.print.core.ctrl.kdf.util.render.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.execute.render.common.linewrap.process.ShrinkWrapProcess;

class TruncTextBreakerTest {

    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);

    private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    /** Width of n characters of the monospaced font, plus a little. */
    private static int width(int n) {
        // All characters in a monospaced font are as wide as 'A'; the extra unit keeps n
        // characters inside the width.
        return Toolkit.getDefaultToolkit().getFontMetrics(FONT).charWidth('A') * n + 1;
    }

    private static List<Integer> truncRows(String s, LineWrapRule rule, int width) {
        AttributedString styled = new AttributedString(s);
        styled.addAttribute(TextAttribute.FONT, FONT);
        // The same value for minW and maxW leaves the breaker one width to fit.
        LineWrapParam param = new LineWrapParam.Builder(s, rule).font(FONT).minW(width).maxW(width).build();
        TruncTextBreaker breaker = new TruncTextBreaker(styled, FRC, param);
        List<Integer> lengths = new ArrayList<>();
        while (breaker.hasNext()) {
            // Each row is cast to SureTextLayout to read its character count.
            lengths.add(((SureTextLayout) breaker.nextRow()).getLength());
        }
        return lengths;
    }

    @Test
    void forcedWrapCutsRowsAtTheWidth() {
        // Ten characters at four per row give 4, 4 and 2.
        assertEquals(Arrays.asList(4, 4, 2), truncRows("ABCDEFGHIJ", LineWrapRule.ForceLine, width(4)));
    }

    @Test
    void noWrapTruncatesToTheFirstRowThatFits() {
        // Without wrapping only the first row of four characters is kept.
        assertEquals(Arrays.asList(4), truncRows("ABCDEFGHIJ", LineWrapRule.NoWrap, width(4)));
    }

    @Test
    void shrinkWrapBreaksAtWordsAndDropsTrailingSpaces() {
        LineWrapParam param = new LineWrapParam.Builder("aaaa bbbb cccc", LineWrapRule.ChunkLine).font(FONT)
                .minW(width(5)).maxW(width(5)).build();
        // Each word with its following space fits five characters; the trailing spaces are
        // dropped, and the rows are joined with newlines.
        assertEquals("aaaa\nbbbb\ncccc", new ShrinkWrapProcess(param).process(false).getText());
    }
}
