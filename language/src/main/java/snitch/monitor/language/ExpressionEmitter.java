/*
 * Builds label expressions as lambdas that do nothing until eval is called with an environment.
 * Least and greatest bounds go to the environment's lattice. Each of the six comparisons evaluates
 * both operands, asks isLowerOrEqualTo once in each direction, and combines the two answers.
 * Operands are evaluated again on every eval, so a subexpression used twice is computed twice.
 */
package snitch.monitor.language;

import java.util.function.BiPredicate;

import snitch.labels.RuntimeLabel;

/**
 * Builds label expressions. Each one evaluates its operands, then asks the environment's lattice;
 * every comparison derives from isLowerOrEqualTo in both directions.
 */
public class ExpressionEmitter {

    public Expression<RuntimeLabel> emitLabel(RuntimeLabel label) {
        return environment -> label;
    }

    public Expression<RuntimeLabel> emitLeastUpperBound(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        return environment -> environment.getLattice().leastUpperBound(label(e0, environment), label(e1, environment));
    }

    public Expression<RuntimeLabel> emitGreatestLowerBound(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        return environment -> environment.getLattice().greatestLowerBound(label(e0, environment), label(e1, environment));
    }

    public Expression<Boolean> emitGreaterThan(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        // Strictly greater means higher and not lower. For Top against alice, lower (Top ≤ alice)
        // is false and higher (alice ≤ Top) is true, so the result is true.
        return emitComparison(e0, e1, (lower, higher) -> higher && !lower);
    }

    public Expression<Boolean> emitGreaterOrEqualTo(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        return emitComparison(e0, e1, (lower, higher) -> higher);
    }

    public Expression<Boolean> emitEqualTo(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        // Equality is ≤ in both directions rather than equals(), so under MetaLattice a proxy
        // compares equal to the label it proxies.
        return emitComparison(e0, e1, (lower, higher) -> lower && higher);
    }

    public Expression<Boolean> emitLowerOrEqualTo(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        return emitComparison(e0, e1, (lower, higher) -> lower);
    }

    public Expression<Boolean> emitLowerThan(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        return emitComparison(e0, e1, (lower, higher) -> lower && !higher);
    }

    public Expression<Boolean> emitIncomparable(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1) {
        // True only when neither direction holds; under MetaLattice that is two unequal labels,
        // neither of which is Bottom or Top.
        return emitComparison(e0, e1, (lower, higher) -> !lower && !higher);
    }

    /**
     * The outcome is given whether e0 is lower than or equal to e1 (lower) and whether e1 is
     * lower than or equal to e0 (higher).
     */
    private static Expression<Boolean> emitComparison(Expression<RuntimeLabel> e0, Expression<RuntimeLabel> e1,
            BiPredicate<Boolean, Boolean> outcome) {
        return environment -> {
            var label0 = label(e0, environment);
            var label1 = label(e1, environment);
            var lattice = environment.getLattice();
            return outcome.test(lattice.isLowerOrEqualTo(label0, label1), lattice.isLowerOrEqualTo(label1, label0));
        };
    }

    /**
     * eval returns Object, so the result is cast here, and a result that is not a label fails with
     * ClassCastException.
     */
    private static RuntimeLabel label(Expression<RuntimeLabel> expression, EvaluationEnvironment environment) {
        return (RuntimeLabel) expression.eval(environment);
    }
}
