package snitch.labels.standard;

import snitch.labels.RuntimeLabel;

/**
 * The greatest label: secret data, greater than or equal to every label.
 */
public final class Top implements RuntimeLabel {

    private static final Top INSTANCE = new Top();

    private Top() {
    }

    public static Top getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "Top";
    }
}
