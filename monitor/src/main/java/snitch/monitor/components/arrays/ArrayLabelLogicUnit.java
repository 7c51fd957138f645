/*
 * Declares array label operations: building one from container, element and length data, then
 * reading its parts.
 */
package snitch.monitor.components.arrays;

import snitch.labels.RuntimeLabel;

public interface ArrayLabelLogicUnit {

    RuntimeLabel newArrayLabel(RuntimeLabel containerLabel, RuntimeLabel[] labels, int[] lengths);

    RuntimeLabel getArrayContainerLabel(RuntimeLabel arrayLabel);

    RuntimeLabel getArrayLengthLabel(RuntimeLabel arrayLabel);

    /**
     * Elements are addressed by a single flattened index.
     */
    RuntimeLabel getLabelAt(RuntimeLabel arrayLabel, int flattenedIdx);

    void setLabelAt(RuntimeLabel arrayLabel, int flattenedIdx, RuntimeLabel value);
}
