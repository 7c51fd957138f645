/*
 * Instance call prepared while its method was uninstrumented; the method may become instrumented
 * while the call is live. Until then it acts as a non-instrumented call whose context is the least
 * upper bound of the caller's context, the receiver and the arguments. Once the directory reports
 * the method instrumented, the exposed context proxy is repointed to the caller's base context and
 * visits dispatch as an instance non-ghost call.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.ProxyLabel;
import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;
import snitch.monitor.directories.DirectoryKeeper;

class PossiblyInstrumentedInstanceCall extends InstanceNonGhostCall implements NonInstrumentedCall {

  private final LabelLogicUnit logicUnit;
  private final ProxyLabel contextProxy;
  private ProxyLabel aggregatedContextLabel;
  private final RuntimeLabel baseContextLabel;
  // Once methods become instrumented, they can not be non-instrumented anymore, so we are monotone in this value.
  private boolean isInstrumented;

  public PossiblyInstrumentedInstanceCall(LabelLogicUnit logicUnit, long methodHandle,
      RuntimeLabel[] argumentLabels, RuntimeLabel instanceLabel, RuntimeLabel baseContextLabel) {
    super(methodHandle, argumentLabels, instanceLabel);
    this.logicUnit = logicUnit;
    this.baseContextLabel = baseContextLabel;
    if (isInstrumented = testMethodInstrumentation()) {
      contextProxy = new ProxyLabel(baseContextLabel);
    } else {
      // Example: context c, receiver r and arguments a1, a2 give lub(c, r), then lub(lub(c, r),
      // lub(a1, a2)).
      aggregatedContextLabel = new ProxyLabel(logicUnit.computeLeastUpperBound(baseContextLabel,
          getInstanceLabel()));
      if (argumentLabels.length > 0) {
        this.updateWith(logicUnit.computeLeastUpperBound(argumentLabels));
      }
      // Wrapping the aggregate proxy lets later updateWith results show through contextProxy until
      // the switch.
      contextProxy = new ProxyLabel(aggregatedContextLabel);
    }
  }

  private boolean testMethodInstrumentation() {
    return DirectoryKeeper.getInstance().getMethodDirectory().getExecutable(getCalledMethodHandle())
        .isInstrumented();
  }

  private boolean refreshInstrumentationState() {
    // True only for the first check that sees the method instrumented, so the context is repointed
    // once.
    return !isInstrumented && (isInstrumented = testMethodInstrumentation());
  }

  private RuntimeLabel reloadContext() {
    if (refreshInstrumentationState()) {
      contextProxy.setProxiedLabel(baseContextLabel);
    }
    return contextProxy;
  }

  private boolean isInstrumented() {
    // reloadContext refreshes the state and, on the switch, resets the context.
    reloadContext();
    return isInstrumented;
  }

  @Override
  public RuntimeLabel getContextLabel() {
    return reloadContext();
  }

  @Override
  public void updateWith(RuntimeLabel label) {
    aggregatedContextLabel.setProxiedLabel(logicUnit.computeLeastUpperBound(aggregatedContextLabel.getProxiedLabel(), label));
  }

  @Override
  public <R, P> R accept(CallVisitor<R, P> visitor, P parameter) {
    if(isInstrumented())
      return visitor.visitInstanceNonGhostCall(this, parameter);
    else
      return visitor.visitNonInstrumentedCall(this, parameter);
  }
}
