package pt.isa.lynx.utils;

/**
 * Immutable triple of three values, read back with getT, getV and getU in constructor order.
 */
public class CustomTupleH<T, V, U> {

    private final T t;
    private final V v;
    private final U u;

    public CustomTupleH(T t, V v, U u) {
        this.t = t;
        this.v = v;
        this.u = u;
    }

    public T getT() {
        return t;
    }

    public V getV() {
        return v;
    }

    public U getU() {
        return u;
    }
}
