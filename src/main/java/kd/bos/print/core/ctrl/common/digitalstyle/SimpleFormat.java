package kd.bos.print.core.ctrl.common.digitalstyle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

/**
 * A format made of the nodes parsed from its pattern (see Formats). It changes no style.
 */
abstract class SimpleFormat extends Format {
	/**
	 * Subclasses fill this list; it starts out empty.
	 */
	protected List<Node> _nodes = new ArrayList<Node>();
	private String _pattern;

	void setPattern(String pattern) {
		_pattern = pattern;
	}

	public boolean formatStyle(Variant obj, StyleAttributes retSa, boolean parse) {
		// Always false, since no style attribute is ever set.
		return false;
	}

	public FormatResult format4Print(Variant obj, boolean parse) {
		// Printing gives exactly the same text as format.
		return format(obj, parse);
	}

	public String toStringFormat() {
		return _pattern;
	}
}
