package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.print.core.ctrl.kdf.util.render.exception.LayoutException;

/**
 * A <code>TextLayoutBreaker</code> breaks a paragraph of styled text
 * into lines. Following a sequence of calls to <code>nextRow</code>,
 * the <code>TextLayoutBreaker</code> object lets you create successive
 * line-break positions.
 * <p>
 * <code>TextLayoutBreaker</code> is constructed with the paragraph
 * represented by an <code>AttributedString</code>. Each call to
 * <code>nextRow(length)</code> returns the next line that fits in
 * <code>length</code> layout units.
 */

public class TextLayoutBreaker implements IRowBreaker {
	
	/**
	 * Plain text of the paragraph, kept in step with chars so break rules can test single
	 * characters by index.
	 */
	protected String source;
	private char chars[];
	//不能在行首
	static char[] _lineInLast = new char[]{ 
		',','.',';',':','?','!','>',')','}','-',']', 0x2026,
		0xff0c,0x3002,0xff1b,0xff1a,0xff1f,0xff01,0x300b,0xff09,0xff5d,0x2014,0x3011,0x201d,0x2019
	};
	//不能在行尾
	static char[] _lineInBefore = new char[]{
		'<','(','[','{',0x300a,0xff08,0x3010,0xff5b,0x2018,0x201c,'\n','$', 0xa5
	};
	protected TextMeasurer measurer;
	protected AttributedString text;
	protected int pos;
	private float lineLength;
	private FontRenderContext frc;
	/**
	 * Constructs a <code>TextLayoutBreaker</code> from an
	 * <code>AttributedString</code> representing a single
	 * paragraph.
	 * @param text the source paragraph
	 * @param frc contains information about a graphics device needed
	 *                    to measure the text correctly.
	 * @see TextMeasurer
	 */
	public TextLayoutBreaker(AttributedString text, FontRenderContext frc) {
		this(text, frc, 100);
	}

	/**
	 * Width is measured in the units of frc; the default of 100 applies only when nextRow() is
	 * called without a length.
	 */
	public TextLayoutBreaker(AttributedString text, FontRenderContext frc, int lineLength) {
		this.frc = frc;
		this.text = text;
		this.measurer = new TextMeasurer(this.text.getIterator(), this.frc);
		setPos(0);
		setLineLength(lineLength);
		StringBuilder sb = new StringBuilder();
		AttributedCharacterIterator aci = this.text.getIterator();
		for(int i = 0; i< aci.getEndIndex(); i++){
			sb.append(aci.current());
			aci.next();
		}
		this.source = sb.toString();
		this.chars = this.source.toCharArray();
	}

	/**
	 * Returns the paragraph represented by this object as an
	 * <code>AttributedString</code>.
	 * @return this object's source text.
	 */
	public AttributedString getText(){
		return text;
	}

    public long getPos() {
        return pos;
    }

    public void setPos(int pos) {
        // pos may equal the end index, meaning every character has been consumed and hasNext
        // returns false.
        if ( pos < 0 || pos > text.getIterator().getEndIndex() )
            throw new IllegalArgumentException( "Position is out of range." );

        this.pos = pos;
    }

	public float getLineLength() {
		return this.lineLength;
	}

	public void setLineLength(float length) {
		this.lineLength = length;
	}

	public SureRow nextRow(float length) {
		TextLayout result;
		int endIndex = 0;
		AttributedString as;
		try {
			endIndex = measurer.getLineBreakIndex(pos, length);
			// Forcing at least one character per row keeps a too-narrow width from looping forever
			// on the same position.
			if(endIndex<=pos) //每行至少取一个字符
				endIndex=pos+1;
			// Moves the break back to the last non-word boundary so a word or a punctuation
			// pairing is not split; if none exists after pos the break stays.
			if (isInWord(endIndex)) {
				endIndex = getPreWordBreak(endIndex);
			}
			// A newline inside the row ends it just after the newline, so the newline stays on the
			// current row.
			endIndex = checkForWrap(endIndex);
			result = measurer.getLayout(pos, endIndex);
			as = new AttributedString(this.text.getIterator(), pos, endIndex);
		}catch(Exception err) {
			// Any measuring failure, typically a width too small to fit anything, is reported as a
			// layout error.
			throw new LayoutException("Line wrap error:baseline is too short", err);
		}
		pos = endIndex;
		return new SureTextLayout(as, result);
	}

	protected int checkForWrap(int endIndex) {
		for (int i = pos; i < endIndex; i++) {
			if (chars[i] == '\n')
				return i + 1;
		}
		return endIndex;
	}
	protected int getPreWordBreak(int fromIndex) {
		// Stops above pos, so the returned break is always past the row start and every row keeps
		// at least one character.
		for (int i = fromIndex -1; i > getPos(); i--) {
			if (!isInWord(i)) {
				return i;
			}
		}
		return fromIndex;
	}
	/**
	 * True when breaking before index would split a word: the character there must not start a
	 * line, the one before must not end a line, or both are ASCII letters or digits in the ranges
	 * tested.
	 */
	protected boolean isInWord(int index) {
		if(index>0&&index<source.length()){
			char c = chars[index];
			if(ArrayUtils.contains(_lineInLast, c))
				return true;
			if(c < '0' || (c > '9'&&c < '@') || c > 'z')
				return false;
			c = chars[index-1];
			if(ArrayUtils.contains(_lineInBefore, c))
				return true;
			if(c < '0' || (c > '9'&&c < '@') || c > 'z')
				return false;
			return true;
		}else{
			return false;
		}
	}
    public SureRow nextRow() {
        return nextRow(this.lineLength);
    }

    public boolean hasNext() {
        return pos<text.getIterator().getEndIndex();
    }

}
