package snitch.labels;

/**
 * The order the monitor works in. Every other comparison is derived from isLowerOrEqualTo.
 */
public interface SecurityLattice {

    RuntimeLabel leastUpperBound(RuntimeLabel label0, RuntimeLabel label1);

    RuntimeLabel greatestLowerBound(RuntimeLabel label0, RuntimeLabel label1);

    boolean isLowerOrEqualTo(RuntimeLabel label0, RuntimeLabel label1);
}
