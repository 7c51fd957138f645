/*
 * Keeps the labels of one static call: the argument labels given at construction, plus one-shot
 * return and exception slots that are each set once and consumed once.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

class StaticNonGhostCall extends BaseCall implements NonGhostCall, StaticCall
{

    /**
     * The array is kept as passed, so the caller and subclasses share it.
     */
    private final RuntimeLabel[] argumentsLabels;
    private RuntimeLabel returnLabel;
    private RuntimeLabel exceptionLabel;

    /**
     * @param methodHandle The handle of the method being called.
     * @param argumentLabels The labels of the call arguments.
     */
    public StaticNonGhostCall(final long methodHandle, final RuntimeLabel[] argumentLabels)
    {
        super(methodHandle);
        this.argumentsLabels = argumentLabels;
    }

    @Override
    public <R, P> R accept(final CallVisitor<R, P> visitor, final P parameter)
    {
        return visitor.visitStaticNonGhostCall(this, parameter);
    }

    @Override
    public RuntimeLabel getArgumentLabel(final int index)
    {
        return argumentsLabels[index];
    }

    protected RuntimeLabel[] getArgumentsLabels()
    {
        return argumentsLabels;
    }

    @Override
    public void setReturnLabel(final RuntimeLabel label)
    {
        // A pending return label must be consumed before another one is set.
        if (returnLabel != null)
            throw new IllegalStateException();
        returnLabel = label;

    }

    @Override
    public RuntimeLabel getReturnLabel()
    {
        // Reading clears the slot, so a second read without a new set throws.
        if (returnLabel == null)
            throw new IllegalStateException();
        final RuntimeLabel result = returnLabel;
        returnLabel = null;
        return result;
    }

    @Override
    public void throwLabel(final RuntimeLabel label)
    {
        // The guard checks the return slot, so no exception label can be set while a return label
        // is pending; an earlier exception label is overwritten.
        if (returnLabel != null)
            throw new IllegalStateException();
        exceptionLabel = label;

    }

    @Override
    public RuntimeLabel catchLabel()
    {
        if (exceptionLabel == null)
            throw new IllegalStateException();
        final RuntimeLabel result = exceptionLabel;
        exceptionLabel = null;
        return result;
    }
}
