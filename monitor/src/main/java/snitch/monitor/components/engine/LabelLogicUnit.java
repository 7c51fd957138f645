/*
 * Declares the lattice operations the monitor performs on runtime labels: joins and meets of two
 * or many labels, and ordering tests between two. As an evaluation environment, it also evaluates
 * monitor-language expressions directly.
 */
package snitch.monitor.components.engine;

import snitch.labels.RuntimeLabel;
import snitch.monitor.language.EvaluationEnvironment;
import snitch.monitor.language.Expression;

/**
 * An interface for performing operations on {@link RuntimeLabel}s.
 */
public interface LabelLogicUnit extends EvaluationEnvironment {

    RuntimeLabel computeLeastUpperBound(RuntimeLabel label0, RuntimeLabel label1);

    /**
     * Varargs form, combining any number of labels into a single join.
     */
    RuntimeLabel computeLeastUpperBound(RuntimeLabel... labels);

    RuntimeLabel computeGreatestLowerBound(RuntimeLabel label0, RuntimeLabel label1);

    RuntimeLabel computeGreatestLowerBound(RuntimeLabel... labels);

    boolean isGreaterThan(RuntimeLabel label0, RuntimeLabel label1);

    boolean isGreaterOrEqualTo(RuntimeLabel label0, RuntimeLabel label1);

    boolean isEqualTo(RuntimeLabel label0, RuntimeLabel label1);

    boolean isLowerOrEqualTo(RuntimeLabel label0, RuntimeLabel label1);

    boolean isLowerThan(RuntimeLabel label0, RuntimeLabel label1);

    /**
     * True when neither label is ordered below or equal to the other.
     */
    boolean isIncomparable(RuntimeLabel label0, RuntimeLabel label1);

    <T> T evaluate(Expression<T> expr);
}
