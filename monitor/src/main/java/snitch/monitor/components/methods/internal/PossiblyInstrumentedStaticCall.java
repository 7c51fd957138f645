package snitch.monitor.components.methods.internal;

import snitch.labels.ProxyLabel;
import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;
import snitch.monitor.directories.DirectoryKeeper;

/**
 * Picks per call between following the caller's context (instrumented callee) and joining argument
 * and update labels into one context (non-instrumented callee). The check is repeated until the
 * method is seen as instrumented.
 */
class PossiblyInstrumentedStaticCall extends StaticNonGhostCall implements NonInstrumentedCall
{

    private final LabelLogicUnit logicUnit;
    private final ProxyLabel contextProxy;
    private ProxyLabel aggregatedContextLabel;
    private final RuntimeLabel baseContextLabel;
    private boolean isInstrumented;

    public PossiblyInstrumentedStaticCall(final LabelLogicUnit logicUnit, final long methodHandle,
            final RuntimeLabel[] argumentsLabels, final RuntimeLabel baseContextLabel)
    {
        super(methodHandle, argumentsLabels);
        this.logicUnit = logicUnit;
        this.baseContextLabel = baseContextLabel;
        isInstrumented = testMethodInstrumentation();
        if (isInstrumented)
        {
            // the method is instrumented so we have nothing else to do beside tracking the contextLabel
            // We keep a proxy label so we do not have to track every context label change
            contextProxy = new ProxyLabel(baseContextLabel);
        }
        else
        {
            // the method is not instrumented so we have to aggregate all the context label updates
            // and force an context label update with the arguments labels.
            this.aggregatedContextLabel = new ProxyLabel(baseContextLabel);
            // Must run after aggregatedContextLabel is set, because updateWith writes into it.
            // With no arguments the aggregate starts as the base context alone.
            if( argumentsLabels.length > 0)
                updateWith(logicUnit.computeLeastUpperBound(argumentsLabels));
            // Proxies the aggregate itself rather than its current value, so later updateWith
            // joins show through getContextLabel.
            this.contextProxy = new ProxyLabel(aggregatedContextLabel);
        }
    }

    private boolean testMethodInstrumentation()
    {
        return DirectoryKeeper.getInstance().getMethodDirectory().getExecutable(getCalledMethodHandle()).isInstrumented();
    }

    private boolean refreshInstrumentationState()
    {
        // True only on the first switch to instrumented. Once the flag is set it never goes back
        // to false.
        return !isInstrumented && (isInstrumented = testMethodInstrumentation());
    }
    /**
     * Reload the current context label.
     *
     * @return The current context label after synchronization.
     */
    private RuntimeLabel reloadContext()
    {
        // On the first switch to instrumented the aggregated labels are dropped and the context
        // follows the base label again.
        if (refreshInstrumentationState())
        {
            // We are not tracking anymore the context and we have to re set it.
            contextProxy.setProxiedLabel(baseContextLabel);
        }
        return contextProxy;
    }

    private boolean isInstrumented()
    {
        // if the state is already known as instrumented then
        // We are not interested anymore about the executable and then we do nothing.
        // Otherwise reloadContext refreshes the state and, on the switch, resets the context.
        reloadContext();
        return isInstrumented;
    }

    @Override
    public RuntimeLabel getContextLabel()
    {
        return reloadContext();
    }

    @Override
    public void updateWith(final RuntimeLabel label)
    {
        aggregatedContextLabel.setProxiedLabel(logicUnit.computeLeastUpperBound(aggregatedContextLabel.getProxiedLabel(), label));
    }

    @Override
    public <R, P> R accept(final CallVisitor<R, P> visitor, final P parameter)
    {
        if (isInstrumented())
            return visitor.visitStaticNonGhostCall(this, parameter);
        else
            return visitor.visitNonInstrumentedCall(this, parameter);
    }


}
