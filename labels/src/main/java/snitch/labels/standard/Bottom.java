package snitch.labels.standard;

import snitch.labels.RuntimeLabel;

/**
 * The least label: public data, lower than or equal to every label.
 */
public final class Bottom implements RuntimeLabel {

    private static final Bottom INSTANCE = new Bottom();

    private Bottom() {
    }

    public static Bottom getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "Bottom";
    }
}
