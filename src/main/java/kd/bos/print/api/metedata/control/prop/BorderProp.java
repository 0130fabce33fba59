/*
 * Holds one border attribute per side plus the inner line, with value-based equals and hashCode
 * over all five, so two props with the same values count as equal.
 */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;
import java.util.Objects;

/**
 * 边框的一项属性（颜色、线宽或线型）按位置取值：上、右、下、左及内部线（分栏线）。
 */
public class BorderProp<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T top;
    private T right;
    private T bottom;
    private T left;
    private T inner;

    public T getTop() {
        return top;
    }

    public void setTop(T top) {
        this.top = top;
    }

    public T getRight() {
        return right;
    }

    public void setRight(T right) {
        this.right = right;
    }

    public T getBottom() {
        return bottom;
    }

    public void setBottom(T bottom) {
        this.bottom = bottom;
    }

    public T getLeft() {
        return left;
    }

    public void setLeft(T left) {
        this.left = left;
    }

    public T getInner() {
        return inner;
    }

    public void setInner(T inner) {
        this.inner = inner;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof ignores the type argument, so a BorderProp<String> and a BorderProp<Integer>
        // with equal values, for example all null, are equal; null is never equal.
        if (!(obj instanceof BorderProp)) {
            return false;
        }
        BorderProp<?> prop = (BorderProp<?>) obj;
        return Objects.equals(top, prop.top) && Objects.equals(right, prop.right)
                && Objects.equals(bottom, prop.bottom) && Objects.equals(left, prop.left)
                && Objects.equals(inner, prop.inner);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal props get equal hashes.
        return Objects.hash(top, right, bottom, left, inner);
    }
}
