/*
 * Represents a static initializer run that a visitor can dispatch on through
 * visitStaticInitializerCall. Each label accessor and mutator throws
 * UnsupportedOperationException, so any visitor that reads or writes labels on it fails at
 * runtime.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

/**
 * Call to a static initializer; it carries no argument, return or exception labels.
 */
public class StaticInitializerCall extends BaseCall implements StaticCall, GhostCall
{
    public StaticInitializerCall(final long methodHandle)
    {
        super(methodHandle);
    }

    @Override
    public <R, P> R accept(final CallVisitor<R, P> visitor, final P parameter)
    {
        return visitor.visitStaticInitializerCall(this, parameter);
    }

    @Override
    public void setReturnLabel(final RuntimeLabel label)
    {
        // Throwing instead of ignoring the call means a label sent here shows up as an exception
        // rather than being dropped silently.
        throw new UnsupportedOperationException();
    }

    @Override
    public RuntimeLabel getReturnLabel()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void throwLabel(final RuntimeLabel label)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public RuntimeLabel catchLabel()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public RuntimeLabel getArgumentLabel(final int index)
    {
        throw new UnsupportedOperationException();
    }
}
