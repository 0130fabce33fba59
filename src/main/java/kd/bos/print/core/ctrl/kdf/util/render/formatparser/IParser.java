package kd.bos.print.core.ctrl.kdf.util.render.formatparser;

import java.text.AttributedString;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Turns formatted source text into styled text; the style supplies what the format leaves unset.
 */
public interface IParser {

    AttributedString parse(String source, Style style);
}
