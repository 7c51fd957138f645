/*
 * Evaluates lattice operations on labels by building an expression with the emitter and evaluating
 * it against this object as its environment. Each two-label join, meet and comparison emits one
 * expression. The varargs joins and meets fold their labels pairwise through mergeLabels and skip
 * nulls. getLattice exposes the lattice given at construction.
 */
package snitch.monitor.components.engine;

import java.util.Stack;
import java.util.function.BiFunction;

import snitch.labels.RuntimeLabel;
import snitch.labels.SecurityLattice;
import snitch.monitor.language.Expression;
import snitch.monitor.language.ExpressionEmitter;

/**
 * The default implementation of a {@link LabelLogicUnit}.
 * This goes through the creation of an expression and then evaluating it.
 */
public class DefaultLogicUnit implements LabelLogicUnit {
    private final SecurityLattice lattice;
    private final ExpressionEmitter emitter;

    public DefaultLogicUnit(SecurityLattice lattice) {
        this.lattice  = lattice;
        this.emitter = new ExpressionEmitter();
    }

    @Override
    public RuntimeLabel computeLeastUpperBound(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitLeastUpperBound(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    /**
     * Left fold: the running result is the single stack element, popped and combined with each
     * next non-null label. Example with a, null, b, c: push a, skip null, push op(a,b), then push
     * op(op(a,b),c).
     */
    private RuntimeLabel mergeLabels(BiFunction<RuntimeLabel, RuntimeLabel, RuntimeLabel> operation, RuntimeLabel... labels) {
        // An empty array is rejected. A single label is returned as is, even if it is null.
        if (labels.length <= 0) {
            throw new IllegalArgumentException();
        }
        if (labels.length == 1) {
            return labels[0];
        }

        var stack = new Stack<RuntimeLabel>();
        for (RuntimeLabel label : labels) {
            if (label == null) {
                continue;
            }
            if (stack.isEmpty()) {
                stack.push(label);
                continue;
            }

            stack.push(operation.apply(stack.pop(), label));
        }
        // Only all-null input leaves the stack empty; for example, two nulls give size 0 and reach
        // this exception.
        if (stack.size() != 1) {
            throw new IllegalArgumentException("While merging labels, could not reach a single result, got: " + stack.size());
        }
        return stack.pop();
    }

    @Override
    public RuntimeLabel computeLeastUpperBound(RuntimeLabel... labels) {
        // The method reference resolves to the two-argument overload, so each fold step emits and
        // evaluates one join.
        return mergeLabels(this::computeLeastUpperBound, labels);
    }

    @Override
    public RuntimeLabel computeGreatestLowerBound(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitGreatestLowerBound(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    @Override
    public RuntimeLabel computeGreatestLowerBound(RuntimeLabel... labels) {
        // Folds the same way as the join, with each step a two-label meet.
        return mergeLabels(this::computeGreatestLowerBound, labels);
    }

    @Override
    public boolean isGreaterThan(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitGreaterThan(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    @Override
    public boolean isGreaterOrEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitGreaterOrEqualTo(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    @Override
    public boolean isEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitEqualTo(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    @Override
    public boolean isLowerOrEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitLowerOrEqualTo(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    @Override
    public boolean isLowerThan(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitLowerThan(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    @Override
    public boolean isIncomparable(RuntimeLabel label0, RuntimeLabel label1) {
        return evaluate(emitter.emitIncomparable(emitter.emitLabel(label0), emitter.emitLabel(label1)));
    }

    public SecurityLattice getLattice() {
        return lattice;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T evaluate(Expression<T> expr) {
        return (T) expr.eval(this);
    }
}
