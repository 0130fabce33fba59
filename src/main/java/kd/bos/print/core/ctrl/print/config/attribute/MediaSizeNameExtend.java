/*
 * Interns printer-defined size names as MediaSizeNameExtend instances kept in two parallel lists,
 * where index i holds the name and the instance with value 1000 + i. create and both table getters
 * lock the class, and the tables let EnumSyntax map a value back to its name and instance.
 */
package kd.bos.print.core.ctrl.print.config.attribute;

import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.MediaSizeName;

/**
 * A paper size name a printer defines itself. Each name gets one instance, with a value after all
 * standard size names.
 */
public class MediaSizeNameExtend extends MediaSizeName {

	private static final long serialVersionUID = 1L;

	private static final int OFFSET = 1000;

	private static final List<String> NAMES = new ArrayList<String>();

	private static final List<MediaSizeNameExtend> VALUES = new ArrayList<MediaSizeNameExtend>();

	protected MediaSizeNameExtend(int value) {
		super(value);
	}

	public static synchronized MediaSizeNameExtend create(String name) {
		int index = NAMES.indexOf(name);
		if (index >= 0) {
			return VALUES.get(index);
		}
		// Values count up from OFFSET: the first new name gets 1000 and the second 1001, while a
		// repeated name returns its earlier instance.
		MediaSizeNameExtend extend = new MediaSizeNameExtend(OFFSET + NAMES.size());
		NAMES.add(name);
		VALUES.add(extend);
		return extend;
	}

	@Override
	protected int getOffset() {
		return OFFSET;
	}

	@Override
	protected String[] getStringTable() {
		synchronized (MediaSizeNameExtend.class) {
			return NAMES.toArray(new String[NAMES.size()]);
		}
	}

	@Override
	protected EnumSyntax[] getEnumValueTable() {
		synchronized (MediaSizeNameExtend.class) {
			return VALUES.toArray(new EnumSyntax[VALUES.size()]);
		}
	}
}
