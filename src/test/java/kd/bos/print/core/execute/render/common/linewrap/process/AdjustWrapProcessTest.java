/*
 * Checks the edge case of fitting text into a height: three explicit lines whose combined height
 * equals maxH exactly must all be placed, with nothing left over.
 */
package kd.bos.print.core.execute.render.common.linewrap.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.execute.render.common.AdjustHeightInfo;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;

class AdjustWrapProcessTest {

    @Test
    void linesThatExactlyFillTheMaximumHeightAllFit() {
        Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
        int lineHeight = AbstractWrapProcess.getLineHeight(AbstractWrapProcess.getFontMetrics(font));
        // The line height comes from AbstractWrapProcess's own static helpers, so maxH equals
        // exactly three lines under whatever font metrics the JVM supplies. The width of 1000
        // leaves only the newlines to break the text.
        LineWrapParam param = new LineWrapParam.Builder("a\nb\nc", LineWrapRule.ChunkLine).font(font)
                .minW(1000).maxW(1000).minH(0).maxH(3 * lineHeight).offsetY(0).build();

        AdjustHeightInfo info = new AdjustWrapProcess(param).process(false);

        assertEquals(3 * lineHeight, info.getTextHeight());
        assertTrue(info.getUsedText().endsWith("c"), info.getUsedText());
        // isBlank accepts null as well as empty or whitespace-only text, so either kind of
        // leftover passes.
        assertTrue(StringUtils.isBlank(info.getRemainText()), String.valueOf(info.getRemainText()));
    }
}
