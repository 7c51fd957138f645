package snitch.monitor.language;

import snitch.labels.SecurityLattice;

/**
 * What an expression is evaluated against: the lattice that answers its operations.
 */
public interface EvaluationEnvironment {

    SecurityLattice getLattice();
}
