/*
 * Measures the drawn width of one code point or of a whole string.
 */
package kd.bos.print.core.execute.render.common.linewrap;

public interface ITextMeasurer {

    public float charWidth(int p0);

    public float stringWidth(String p0);
}
