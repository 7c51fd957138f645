package snitch.utils;

/**
 * The one value of a type that carries nothing, for visitor parameters and results that are not
 * used.
 */
public final class Nil {

    private static final Nil INSTANCE = new Nil();

    private Nil() {
    }

    /**
     * Returns the single Nil value.
     */
    public static Nil Nil() {
        return INSTANCE;
    }
}
