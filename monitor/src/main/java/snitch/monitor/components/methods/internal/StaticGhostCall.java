/*
 * Static ghost call that forwards all of its label traffic to a non-instrumented base call. Every
 * read returns the base call's context label, and every write hands the label to the base call's
 * updateWith. Labels flowing in and out therefore collect in one shared context.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

class StaticGhostCall extends BaseCall implements GhostCall, StaticCall
{

    protected final NonInstrumentedCall baseCall;

    public StaticGhostCall(final long methodHandle, final NonInstrumentedCall baseCall)
    {
        super(methodHandle);
        this.baseCall = baseCall;
    }

    @Override
    public <R, P> R accept(final CallVisitor<R, P> visitor, final P parameter)
    {
        return visitor.visitStaticGhostCall(this, parameter);
    }

    @Override
    public RuntimeLabel getArgumentLabel(final int index)
    {
        // The index is ignored, so every argument sees the same context label.
        return baseCall.getContextLabel();
    }

    @Override
    public void setReturnLabel(final RuntimeLabel label)
    {
        baseCall.updateWith(label);
    }

    @Override
    public RuntimeLabel getReturnLabel()
    {
        return baseCall.getContextLabel();
    }

    @Override
    public void throwLabel(final RuntimeLabel label)
    {
        baseCall.updateWith(label);
    }

    @Override
    public RuntimeLabel catchLabel()
    {
        return baseCall.getContextLabel();
    }
}
