package snitch.utils;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

/**
 * Two values kept together, usable as a map key. By default it compares and hashes by both values;
 * a caller may give its own hashCode and equals so that, for instance, one side compares by
 * reference.
 */
public final class Pair<L, R> {

    private final L left;
    private final R right;
    private final ToIntFunction<Pair<L, R>> hashCodeFunction;
    private final BiPredicate<Pair<L, R>, Object> equalsFunction;

    public Pair(L left, R right) {
        this(left, right, Pair::valuesHashCode, Pair::valuesEqual);
    }

    /**
     * hashCode() and equals(Object) call the given functions with this pair.
     */
    public Pair(L left, R right, ToIntFunction<Pair<L, R>> hashCodeFunction,
            BiPredicate<Pair<L, R>, Object> equalsFunction) {
        this.left = left;
        this.right = right;
        this.hashCodeFunction = hashCodeFunction;
        this.equalsFunction = equalsFunction;
    }

    public L left() {
        return left;
    }

    public R right() {
        return right;
    }

    @Override
    public int hashCode() {
        return hashCodeFunction.applyAsInt(this);
    }

    @Override
    public boolean equals(Object object) {
        return equalsFunction.test(this, object);
    }

    private static int valuesHashCode(Pair<?, ?> pair) {
        return Objects.hash(pair.left, pair.right);
    }

    private static boolean valuesEqual(Pair<?, ?> pair, Object object) {
        return object instanceof Pair<?, ?> other && Objects.equals(pair.left, other.left)
                && Objects.equals(pair.right, other.right);
    }
}
