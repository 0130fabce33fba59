package kd.bos.print.core.ctrl.print.xls.output;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;

/**
 * The distinct lines (rows or columns) a page's cells begin and end on. A location already on a
 * line is not added again; a list built with a limit refuses more lines than that.
 */
@SuppressWarnings("rawtypes")
public class LinesList extends AbstractList {

    private final List<Location> lines = new ArrayList<>();

    private final int limit;

    public LinesList() {
        // Integer.MAX_VALUE means no practical limit.
        this(Integer.MAX_VALUE);
    }

    public LinesList(int limit) {
        this.limit = limit;
    }

    /**
     * Adds the location unless it lies on a line already there.
     */
    public void add(Location location) throws OutOfSizeException {
        if (indexOf(location) >= 0) {
            return;
        }
        if (lines.size() >= limit) {
            // With limit 255 and 255 lines the message is "256".
            throw new OutOfSizeException(String.valueOf(lines.size() + 1));
        }
        lines.add(location);
    }

    /**
     * Adds the lines of another list; returns false, leaving this list as it was, when the lines
     * together would pass the limit.
     */
    public boolean add(LinesList other) throws OutOfSizeException {
        List<Location> news = new ArrayList<>();
        for (Location location : other.lines) {
            // Checking news as well makes two locations of the other list that lie within
            // tolerance count once.
            if (indexOf(location) < 0 && indexOf(news, location) < 0) {
                news.add(location);
            }
        }
        // Counted before any change, so the adds below stay within the limit and the list is never
        // left half-merged.
        if (lines.size() + news.size() > limit) {
            return false;
        }
        for (Location location : news) {
            add(location);
        }
        return true;
    }

    public Location getChild(int index) {
        return lines.get(index);
    }

    /**
     * Index of the line the location lies on, or -1.
     */
    public int indexOf(Location location) {
        return indexOf(lines, location);
    }

    private static int indexOf(List<Location> list, Location location) {
        for (int i = 0; i < list.size(); i++) {
            // The first match wins. A location within tolerance of two lines gets the earlier
            // index.
            if (list.get(i).sameLine(location)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object get(int index) {
        return lines.get(index);
    }

    @Override
    public Object set(int index, Object element) {
        // Needed by Collections.sort, which writes the sorted order back through set.
        return lines.set(index, (Location) element);
    }

    @Override
    public int size() {
        return lines.size();
    }
}
