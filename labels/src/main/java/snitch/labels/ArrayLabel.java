package snitch.labels;

import java.util.Arrays;

/**
 * The label of an array: a container label, one label per dimension size, and one label per
 * element over all dimensions, addressed by a flattened index.
 */
public class ArrayLabel implements RuntimeLabel {

    private final RuntimeLabel containerLabel;
    private final RuntimeLabel[] sizeLabels;
    private final RuntimeLabel[] elementLabels;

    /**
     * Every element label starts at the container label.
     */
    public ArrayLabel(RuntimeLabel containerLabel, RuntimeLabel[] sizeLabels, int[] sizes) {
        this.containerLabel = containerLabel;
        this.sizeLabels = sizeLabels;
        this.elementLabels = new RuntimeLabel[Arrays.stream(sizes).reduce(1, (product, size) -> product * size)];
        Arrays.fill(elementLabels, containerLabel);
    }

    public RuntimeLabel getContainerLabel() {
        return containerLabel;
    }

    /**
     * The label of the first dimension's size, which is what the array's length reveals.
     */
    public RuntimeLabel getLengthLabel() {
        return sizeLabels[0];
    }

    public RuntimeLabel getLabelAt(int flattenedIdx) {
        return elementLabels[flattenedIdx];
    }

    public void setLabelAt(int flattenedIdx, RuntimeLabel label) {
        elementLabels[flattenedIdx] = label;
    }
}
