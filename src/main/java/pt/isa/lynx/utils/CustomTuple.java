/*
 * Holds two values of independent types, fixed at construction; getX and getY return them
 * unchanged.
 */
package pt.isa.lynx.utils;

/**
 * Immutable pair of two values.
 */
public class CustomTuple<X, Y> {

    private final X x;
    private final Y y;

    public CustomTuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }

    public X getX() {
        return x;
    }

    public Y getY() {
        return y;
    }
}
