/*
 * Tracks a single combined label for a static call to a method that is not instrumented. The label
 * starts as the least upper bound of the argument labels and is raised by each updateWith.
 * Visitors read this join as the context label.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;
import snitch.labels.standard.Bottom;
import snitch.monitor.components.engine.LabelLogicUnit;

class StaticNonInstrumentedCall extends BaseCall implements NonInstrumentedCall
{

    protected final LabelLogicUnit logicUnit;
    private RuntimeLabel combinedLabel;

    public StaticNonInstrumentedCall(final LabelLogicUnit logicUnit, final long methodHandle, final RuntimeLabel[] argumentsLabels)
    {
        super(methodHandle);
        this.logicUnit = logicUnit;
        // With no arguments the label starts at Bottom, instead of computeLeastUpperBound being
        // called on an empty array.
        this.combinedLabel = argumentsLabels.length == 0 ? Bottom.getInstance() : logicUnit.computeLeastUpperBound(argumentsLabels);
    }

    @Override
    public RuntimeLabel getContextLabel()
    {
        return combinedLabel;
    }

    @Override
    public void updateWith(final RuntimeLabel label)
    {
        this.combinedLabel = logicUnit.computeLeastUpperBound(label, this.combinedLabel);
    }

    @Override
    public <R, P> R accept(final CallVisitor<R, P> visitor, final P parameter)
    {
        return visitor.visitNonInstrumentedCall(this, parameter);
    }

}
