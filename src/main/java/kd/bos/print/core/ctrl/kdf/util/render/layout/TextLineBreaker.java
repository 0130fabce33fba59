/*
 * Splits a plain string into successive rows for a single font. It estimates how many characters
 * fit in a row from the average character width of the whole string, rather than measuring each
 * character. Each row request starts at the shared position pos and takes the estimated count. It
 * then moves the end back so a run of ASCII letters or digits is not cut, stops just after the
 * first newline, and advances pos to the end. nextRow wraps the piece in a SureTextLine, the
 * nextRowString methods return it as text, and hasNext reports whether characters remain.
 */
package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import kd.bos.dataentity.resource.ResManager;

public final class TextLineBreaker implements IRowBreaker {

    private long pos; // position as index

    private float lineLength;

    private String source;

    private Font font;

    private FontRenderContext frc;

    /**
     * Width of the full source under the font, measured once in the constructor and used as the
     * divisor in every row estimate.
     */
    private float wholeLength;

    private long charCount;

    private char chars[];

    /**
     * Localized suffix appended to the rejected length in the argument error messages.
     */
    private String getNoRequire() {
        return ResManager.loadKDString("\"不合要求", "TextLineBreaker_0", "bos-print-core");
    }

    public TextLineBreaker(String source, Font font, FontRenderContext frc) {
        this(source, font, frc, 100);
    }

    public TextLineBreaker(String source, Font font, FontRenderContext frc, int lineLength) {
        this.frc = frc;
        this.source = source;
        this.pos = 0;
        this.lineLength = lineLength;
        this.font = font;
        this.charCount = this.source.length();
        this.chars = this.source.toCharArray();
        this.wholeLength = (float) font.getStringBounds(this.source, this.frc).getWidth();
    }

    public long getPos() {
        return pos;
    }

    /**
     * Rejects zero here, although nextRow accepts zero and still yields one character.
     */
    public void setLineLength(float length) {
        if(length > 0) {
            this.lineLength = length;
        } else {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("默认行长度必须大于0，而输入的\"%s", "TextLineBreaker_1", "bos-print-core"), length + this.getNoRequire()));
        }
    }

    public SureRow nextRow(float length) {
        if(length < 0) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("行长度必须大于或者等于0，而输入的\"%s", "TextLineBreaker_2", "bos-print-core"), length + this.getNoRequire()));
        } else {
            String strResult;
            int endIndex;
            // Proportional estimate: 40 characters spanning 200 units with length 50 give 40 * 50
            // / 200 = 10 characters. Any estimate below one is raised to 1 so that every call
            // advances pos.
            int rowCharNum = (int) (this.charCount * length / this.wholeLength);
            if(rowCharNum < 1) {
                rowCharNum = 1;
            }

            endIndex = (int) (this.pos + rowCharNum);
            // Clamped so that the last row simply takes whatever characters remain.
            if(endIndex > this.source.length()) {
            	endIndex = this.source.length();
            }

            if(this.isInWord(endIndex)) {
                endIndex = this.getPreWordBreak(endIndex);
            }

            endIndex = this.checkForWrap(endIndex);
            strResult = source.substring((int) pos, endIndex);
            pos = endIndex;
            return new SureTextLine(strResult, this.font, this.frc);
        }
    }

    public String nextRowString() {
        String strResult;
        int endIndex;
        // Uses the whole character count, so the row runs to the end of the source unless a word
        // boundary or a newline cuts it earlier.
        int rowCharNum = (int) this.charCount;
        endIndex = (int) (this.pos + rowCharNum);
        if(endIndex > this.source.length()) {
        	endIndex = this.source.length();
        }

        if(this.isInWord(endIndex)) {
            endIndex = this.getPreWordBreak(endIndex);
        }

        endIndex = this.checkForWrap(endIndex);
        strResult = source.substring((int) pos, endIndex);
        pos = endIndex;
        return strResult;
    }

    public String nextRowString(double length) {
        if(length < 0) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("行长度必须大于或者等于0，而输入的\"%s", "TextLineBreaker_2", "bos-print-core"), length + this.getNoRequire()));
        } else {
            String strResult;
            int endIndex;
            int rowCharNum = (int) (this.charCount * length / this.wholeLength);
            if(rowCharNum < 1) {
                rowCharNum = 1;
            }

            endIndex = (int) (this.pos + rowCharNum);
            if(endIndex > this.source.length()) {
            	endIndex = this.source.length();
            }

            if(this.isInWord(endIndex)) {
                endIndex = this.getPreWordBreak(endIndex);
            }

            endIndex = this.checkForWrap(endIndex);
            strResult = source.substring((int) pos, endIndex);
            pos = endIndex;
            return strResult;
        }
    }

    /**
     * Walks left from just before fromIndex, stopping above pos, looking for the nearest boundary
     * not inside a word. If every boundary there is inside one word, the original index is
     * returned and the word is split.
     */
    private int getPreWordBreak(int fromIndex) {
        for(int i = fromIndex - 1; i > this.getPos(); --i) {
            if(!this.isInWord(i)) {
                return i;
            }
        }

        return fromIndex;
    }

    /**
     * Ends the row just after the first newline (char 10) found between pos and endIndex, so the
     * newline stays in this row and the next row starts after it.
     */
    private int checkForWrap(int endIndex) {
        for(int i = (int) this.pos; i < endIndex; ++i) {
            if(this.chars[i] == 10) {
                return i + 1;
            }
        }

        return endIndex;
    }

    /**
     * A boundary counts as inside a word only when the characters on both sides fall in '0'-'9' or
     * '@'-'z'; index 0 and the end of the source never do.
     */
    private boolean isInWord(int index) {
        if(index > 0 && index < this.source.length()) {
            char c = this.chars[index];
            if(c < '0' || c > '9' && c < '@' || c > 'z') {
                return false;
            }

            c = this.chars[index - 1];
            if(c < '0' || c > '9' && c < '@' || c > 'z') {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    public SureRow nextRow() {
        return nextRow(this.lineLength);
    }

    public boolean hasNext() {
        return this.pos<this.source.length();
    }

}
