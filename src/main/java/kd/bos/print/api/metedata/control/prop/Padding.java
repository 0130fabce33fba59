/*
 * Holds padding for the left, right, bottom and top sides as Number values. Two paddings are equal
 * only when all four sides match, with null matching only null.
 */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

/**
 *  留白
 *
 */
public class Padding implements Serializable {


    /**
     * Boxed Numbers stay null until set, so under equals an unset side differs from a side set to
     * 0.
     */
    private Number left;
    private Number right;
    private Number bottom;
    private Number top;

    public Number getLeft() {
        return left;
    }

    public void setLeft(Number left) {
        this.left = left;
    }

    public Number getRight() {
        return right;
    }

    public void setRight(Number right) {
        this.right = right;
    }

    public Number getBottom() {
        return bottom;
    }

    public void setBottom(Number bottom) {
        this.bottom = bottom;
    }

    public Number getTop() {
        return top;
    }

    public void setTop(Number top) {
        this.top = top;
    }
    
    
    @Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Padding)) {
			return false;
		}
		Padding padding = (Padding) obj;
		if (equalVal(this.getLeft(), padding.getLeft()) 
				&& equalVal(this.getRight(), padding.getRight())
				&& equalVal(this.getTop(), padding.getTop())
				&& equalVal(this.getBottom(), padding.getBottom())) {
			return true;
		}
		return false;

	}

	/**
	 * Uses Number.equals, so values of different numeric types, such as Integer 1 and Double 1.0,
	 * do not match.
	 */
	private boolean equalVal(Number obj1, Number obj2) {
		if (obj1 == null) {
			return obj1 == obj2;
		}
		return obj1.equals(obj2);
	}
}
