/*
 * Implements the array label operations on top of ArrayLabel and uses the label logic unit to
 * combine labels on element reads. Every getter falls back to returning the given label itself
 * when it is not an ArrayLabel.
 */
package snitch.monitor.components.arrays;

import snitch.labels.ArrayLabel;
import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;

public class ArrayLabelWrapper implements ArrayLabelLogicUnit {

    private final LabelLogicUnit llu;

    public ArrayLabelWrapper(LabelLogicUnit llu) {
        this.llu = llu;
    }

    @Override
    public RuntimeLabel newArrayLabel(RuntimeLabel containerLabel, RuntimeLabel[] labels, int[] lengths) {
        return new ArrayLabel(containerLabel, labels, lengths);
    }

    @Override
    public RuntimeLabel getArrayContainerLabel(RuntimeLabel arrayLabel) {
        // Any other label is returned unchanged, serving as its own container label.
        if (arrayLabel instanceof ArrayLabel al) {
            return al.getContainerLabel();
        }
        return arrayLabel;
    }

    @Override
    public RuntimeLabel getArrayLengthLabel(RuntimeLabel arrayLabel) {
        if (arrayLabel instanceof ArrayLabel al) {
            return al.getLengthLabel();
        }
        return arrayLabel;
    }

    @Override
    public RuntimeLabel getLabelAt(RuntimeLabel arrayLabel, int flattenedIdx) {
        if (arrayLabel instanceof ArrayLabel al) {
            var labelAtIdx = al.getLabelAt(flattenedIdx);
            // An element label equal to the whole array label is returned as is; otherwise the
            // read gets the least upper bound of the element and container labels.
            return llu.isEqualTo(labelAtIdx, al) ?
                    labelAtIdx : llu.computeLeastUpperBound(labelAtIdx, al.getContainerLabel());
        }
        return arrayLabel;
    }

    /**
     * Unlike the getters, this casts without a check, so a label that is not an ArrayLabel throws
     * ClassCastException.
     */
    @Override
    public void setLabelAt(RuntimeLabel al, int idx, RuntimeLabel lbl) {
        ((ArrayLabel) al).setLabelAt(idx, lbl);
    }
}
