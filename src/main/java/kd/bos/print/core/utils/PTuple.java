/*
 * Holds two values fixed at construction, read through public final fields.
 */
package kd.bos.print.core.utils;

/** A pair of values. */
public class PTuple<A, B> {
    public final A item1;
    public final B item2;

    public PTuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }
}
