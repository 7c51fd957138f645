package snitch.labels;

import snitch.labels.standard.Bottom;
import snitch.labels.standard.Top;

/**
 * The default lattice: Bottom lies below every label and Top above every label, and any other two
 * labels are comparable only when they are equal. A proxy counts as the label it proxies and an
 * array label as its container label.
 */
public final class MetaLattice implements SecurityLattice {

    private static final MetaLattice INSTANCE = new MetaLattice();

    private MetaLattice() {
    }

    public static SecurityLattice getSecurityLatticeInstance() {
        return INSTANCE;
    }

    /**
     * Where one label bounds the other, that label is returned as given, so a proxy stays live.
     */
    @Override
    public RuntimeLabel leastUpperBound(RuntimeLabel label0, RuntimeLabel label1) {
        if (isLowerOrEqualTo(label1, label0)) {
            return label0;
        }
        if (isLowerOrEqualTo(label0, label1)) {
            return label1;
        }
        return Top.getInstance();
    }

    @Override
    public RuntimeLabel greatestLowerBound(RuntimeLabel label0, RuntimeLabel label1) {
        if (isLowerOrEqualTo(label0, label1)) {
            return label0;
        }
        if (isLowerOrEqualTo(label1, label0)) {
            return label1;
        }
        return Bottom.getInstance();
    }

    @Override
    public boolean isLowerOrEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        var lower = unwrap(label0);
        var upper = unwrap(label1);
        return lower == Bottom.getInstance() || upper == Top.getInstance() || lower.equals(upper);
    }

    /**
     * Follows proxies and array containers down to the label they stand for.
     */
    private static RuntimeLabel unwrap(RuntimeLabel label) {
        while (true) {
            if (label instanceof ProxyLabel proxy) {
                label = proxy.getProxiedLabel();
            } else if (label instanceof ArrayLabel array) {
                label = array.getContainerLabel();
            } else {
                return label;
            }
        }
    }
}
