/*
 * Two fixed fill patterns held as private 8-byte bitmaps.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

/**
 * 背景填充图案：8x8的位图，每行一个字节，置位的点画图案色。
 */
public final class Pattern {

    public static final Pattern None = new Pattern(new byte[8]);

    public static final Pattern Solid = new Pattern(new byte[] { -1, -1, -1, -1, -1, -1, -1, -1 });

    private final byte[] data;

    private Pattern(byte[] data) {
        this.data = data;
    }

    public byte[] getPatternData() {
        // Returns a copy so callers cannot change a shared pattern's bitmap.
        return data.clone();
    }
}
