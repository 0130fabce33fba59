package kd.bos.print.core.ctrl.print.xls.output;

/**
 * A coordinate of a cell edge on the page. Two locations closer than {@link #TOLERANCE} are the
 * same line, so the last covered point of a cell (x + width - 1) and the first point of its
 * neighbour (x + width) fall on one line.
 */
public class Location implements Comparable<Location> {

    /**
     * For example, 100.0 and 101.4 are one line, while 100.0 and 101.5 are two.
     */
    static final float TOLERANCE = 1.5f;

    private float value;

    public Location(float value) {
        this.value = value;
    }

    /**
     * Changes this instance in place, so every list holding it sees the new value.
     */
    public void add(float offset) {
        value += offset;
    }

    public float getValue() {
        return value;
    }

    boolean sameLine(Location other) {
        return Math.abs(value - other.value) < TOLERANCE;
    }

    @Override
    public int compareTo(Location other) {
        // Orders by exact value, ignoring the tolerance that sameLine uses.
        return Float.compare(value, other.value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
