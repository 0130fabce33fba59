/*
 * Breaks text into line-sized chunks by measured width. split scans the value, cuts at a line
 * break, or at a split character once the width passes minWidth, keeps the head in this chunk and
 * returns the tail as a new chunk with the same measurer, splitter, rule and flags. truncate cuts
 * by width alone for when split keeps nothing. After a cut, calcFlexWidth works out extra spacing
 * per gap for the kept text. Both split and truncate rewrite value in place, so the kept text is
 * read back from this chunk and the returned chunk carries on.
 */
package kd.bos.print.core.execute.render.common.linewrap;

import com.lowagie.text.Utilities;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.execute.render.common.linewrap.split.ITextSplitCharacter;

public class TextChunk {

    private static final char SPACE_CHAR = ' ';

    private static final String SPACE_STRING = " ";

    /**
     * Same value as the divisor factor that calcFlexWidth writes as a literal.
     */
    private static final int FLEX_FACTORY = 8;

    /**
     * Same value as the fill ratio that calcFlexWidth writes as a literal.
     */
    private static final float FLEX_THRESHOLD = 0.7F;

    private final ITextSplitCharacter charSplitManage;

    private String value = "";

    private boolean hardEntry;

    private final ITextMeasurer measurer;

    private final LineWrapRule lineWrapRule;

    /**
     * Index of the next cut; while scanning it moves to just after each split character, and it is
     * kept on the chunk between calls.
     */
    private int splitPosition;

    private final boolean wordFlex;

    /**
     * Extra spacing per gap for the kept text, set by calcFlexWidth and copied into chunks split
     * off from this one.
     */
    private float flexOffset = 0.0F;

    private final boolean trimSpace;

    /**
     * Builds the remainder of a split or truncate with the source's settings and flex offset;
     * splitPosition and hardEntry start again at 0 and false.
     */
    TextChunk(String returnValue, TextChunk chunk) {
        this.value = returnValue;
        this.wordFlex = chunk.wordFlex;
        this.measurer = chunk.measurer;
        this.charSplitManage = chunk.charSplitManage;
        this.lineWrapRule = chunk.lineWrapRule;
        this.flexOffset = chunk.flexOffset;
        this.trimSpace = chunk.trimSpace;
    }

    public TextChunk(String value, ITextMeasurer measurer, LineWrapRule lineWrapRule,
        ITextSplitCharacter charSplitManage, boolean wordFlex, boolean trimSpace) {
        this.value = value;
        this.wordFlex = wordFlex;
        this.measurer = measurer;
        this.lineWrapRule = lineWrapRule;
        this.charSplitManage = charSplitManage;
        this.trimSpace = trimSpace;
    }

    /**
     * Fits what the widths allow into this chunk and returns the overflow, or null when nothing is
     * left. Example with ChunkLine, minWidth 50, every char 10 wide, and space a split character
     * in neither symbol set: for "ab cdef" splitPosition becomes 3 after the space, the width
     * passes 50 at 'e', so this chunk keeps "ab" (trailing space trimmed when trimSpace) and
     * "cdef" is returned.
     */
    public TextChunk split(float minWidth, float maxWidth) {
        int currentPosition = 0;
        float currentWidth = 0.0F;
        int length = this.value.length();
        char[] chars = this.value.toCharArray();
        int lastSplitIndex = 0;
        while (currentPosition < length) {
            char c = chars[currentPosition];
            // Line break characters fall through to the hard-break code at the end of the loop;
            // all others are measured here.
            if (c != '\r' && c != '\n') {
                // A surrogate pair is measured as one code point, and the index then skips its low
                // half.
                boolean surrogate = Utilities.isSurrogatePair(chars, currentPosition);
                if (surrogate) {
                    currentWidth += this.measurer
                        .charWidth(Utilities.convertToUtf32(chars[currentPosition], chars[(currentPosition + 1)]));
                } else {
                    currentWidth += this.measurer.charWidth(c);
                }
                // lastSplitIndex is the latest character outside the last-symbol set, where the
                // backward search below begins.
                if (!ArrayUtils.contains(getLineInLast(), c)) {
                    lastSplitIndex = currentPosition;
                }
                if (surrogate) {
                    ++currentPosition;
                }
                // NoWrap keeps text only up to the last split point reached within maxWidth and
                // drops the rest, so no overflow chunk is returned.
                if (this.lineWrapRule == LineWrapRule.NoWrap) {
                    if (currentWidth > maxWidth) {
                        this.value = trim(this.value.substring(0, this.splitPosition));
                        this.flexOffset = 0.0F;
                        return null;
                    }
                } else if (currentWidth > minWidth) {
                    if (!ArrayUtils.contains(getLineInLast(), chars[currentPosition])) {
                        // When the character before the pending cut is in the before-symbol set
                        // and the one at the cut is not, the cut moves back by one, so that
                        // character goes to the next line along with the text after it.
                        if (this.splitPosition <= 0
                            || !ArrayUtils.contains(getLineInBefore(), chars[(this.splitPosition - 1)])
                            || ArrayUtils.contains(getLineInBefore(), chars[this.splitPosition])) {
                            // A split character that overflows becomes the cut itself, so it
                            // begins the next chunk.
                            if (this.charSplitManage.isSplitCharacter(chars[currentPosition])) {
                                this.splitPosition = currentPosition;
                            }
                            break;
                        }
                        --this.splitPosition;
                        break;
                    }
                    // The overflowing character is in the last-symbol set, so search back for a
                    // split character; the cut goes before it when it is a before-symbol or the
                    // next character is a last-symbol, otherwise just after it.
                    int preIndex = lastSplitIndex;
                    while (preIndex >= 0) {
                        if (this.charSplitManage.isSplitCharacter(chars[preIndex])) {
                            if (ArrayUtils.contains(getLineInBefore(), chars[preIndex])
                                || ArrayUtils.contains(getLineInLast(), chars[(preIndex + 1)])) {
                                this.splitPosition = preIndex;
                                break;
                            }
                            this.splitPosition = preIndex + 1;
                            break;
                        }
                        --preIndex;
                    }
                    break;
                }
                // Still within width: remember a cut just after each split character.
                if (this.charSplitManage.isSplitCharacter(chars[currentPosition])) {
                    this.splitPosition = currentPosition + 1;
                }
                ++currentPosition;
                continue;
            }
            // CR LF counts as one break of two chars; the break stays at the end of this chunk and
            // hardEntry marks the line as ended by it.
            int inc = 1;
            if ('\r' == c && currentPosition + 1 < length && '\n' == chars[(currentPosition + 1)]) {
                inc = 2;
            }
            String returnValue = this.value.substring(currentPosition + inc);
            this.value = this.value.substring(0, currentPosition + inc);
            this.hardEntry = true;
            this.splitPosition = currentPosition + inc;
            calcFlexWidth(minWidth);
            return new TextChunk(returnValue, this);
        }
        // The whole value fit, so there is no overflow.
        if (currentPosition == length) {
            this.splitPosition = length;
            calcFlexWidth(minWidth);
            return null;
        }
        // A negative cut moves all the text into the overflow and leaves this chunk empty.
        if (this.splitPosition < 0) {
            String returnValue = this.value;
            this.value = "";
            this.flexOffset = 0.0F;
            return new TextChunk(returnValue, this);
        }
        // A cut at 0 leaves this chunk empty as well; TextLine then falls back to truncate.
        String returnValue = this.value.substring(this.splitPosition);
        this.value = trim(this.value.substring(0, this.splitPosition));
        calcFlexWidth(minWidth);
        return new TextChunk(returnValue, this);
    }

    /**
     * Spreads the unused width over len+1 gaps, but only when the text fills more than 70% of
     * minWidth, and never more than width/((len+1)*8). Example: minWidth 100, text width 80, 9
     * chars: share 20/10 = 2, fill 0.8, cap 80/80 = 1, so flexOffset is 1; at a fill of 0.6 it
     * would be 0.
     */
    private void calcFlexWidth(float minWidth) {
        if (!this.wordFlex || this.lineWrapRule == LineWrapRule.NoWrap) {
            return;
        }
        float splitChunkWidth = this.measurer.stringWidth(this.value);
        if (this.value.length() < 1) {
            this.flexOffset = 0.0F;
        } else {
            float bankWidth = minWidth - splitChunkWidth;
            this.flexOffset = (bankWidth / (this.value.length() + 1));
            float usedRate = splitChunkWidth / minWidth;
            if (usedRate > 0.7F) {
                this.flexOffset =
                    Math.min(this.flexOffset, splitChunkWidth / ((this.value.length() + 1) * 8));
            } else {
                this.flexOffset = 0.0F;
            }
        }
    }

    /**
     * Drops trailing spaces and tabs, but only when trimSpace is set.
     */
    private String trim(String string) {
        if (!this.trimSpace) {
            return string;
        }
        while (string.endsWith(" ") || string.endsWith("\t")) {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

    public int length() {
        return this.value.length();
    }

    /**
     * Removes a single trailing space, and never empties a chunk of one char.
     */
    void trimLastSpace() {
        if (this.trimSpace && this.value.length() > 1 && this.value.endsWith(" ")) {
            this.value = this.value.substring(0, this.value.length() - 1);
        }
    }

    /**
     * Cuts by width alone, ignoring split characters; it returns the remainder, or null when
     * everything fits.
     */
    TextChunk truncate(float width) {
        int currentPosition = 0;
        float currentWidth = 0.0F;
        // Narrower than a space (code point 32): keep only the first char; this branch expects a
        // non-empty value.
        if (width < this.measurer.charWidth(32)) {
            String returnValue = this.value.substring(1);
            this.value = this.value.substring(0, 1);
            return new TextChunk(returnValue, this);
        }
        int length = this.value.length();
        boolean surrogate = false;
        while (currentPosition < length) {
            surrogate = Utilities.isSurrogatePair(this.value, currentPosition);
            if (surrogate) {
                currentWidth +=
                    this.measurer.charWidth(Utilities.convertToUtf32(this.value, currentPosition));
            } else {
                currentWidth += this.measurer.charWidth(this.value.charAt(currentPosition));
            }
            if (currentWidth > width) {
                break;
            }
            if (surrogate) {
                ++currentPosition;
            }
            ++currentPosition;
        }
        if (currentPosition == length) {
            return null;
        }
        // Nothing fit: keep the first code point anyway, both halves when it is a surrogate pair.
        if (currentPosition == 0) {
            ++currentPosition;
            if (surrogate) {
                ++currentPosition;
            }
        }
        String returnValue = this.value.substring(currentPosition);
        this.value = this.value.substring(0, currentPosition);
        return new TextChunk(returnValue, this);
    }

    @Override
    public String toString() {
        return this.value;
    }

    public float getFlexOffset() {
        return this.flexOffset;
    }

    public char[] getLineInLast() {
        return this.charSplitManage.getLastSymbol();
    }

    public char[] getLineInBefore() {
        return this.charSplitManage.getBeforeSymbol();
    }

    public static char getSpaceChar() {
        return ' ';
    }

    public boolean isHardEntry() {
        return this.hardEntry;
    }
}
