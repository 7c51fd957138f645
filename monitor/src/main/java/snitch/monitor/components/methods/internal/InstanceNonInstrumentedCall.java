/*
 * Instance call to a non-instrumented method that reuses the static non-instrumented behaviour
 * and, through its second constructor, folds the receiver label into the context.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;

class InstanceNonInstrumentedCall extends StaticNonInstrumentedCall implements
    NonInstrumentedCall {

  public InstanceNonInstrumentedCall(LabelLogicUnit logicUnit, long methodHandle,
      RuntimeLabel[] argumentsLabels) {
    super(logicUnit, methodHandle, argumentsLabels);
  }

  /**
   * Seeds the parent's combined label, which getContextLabel returns, with the instance label.
   */
  public InstanceNonInstrumentedCall(LabelLogicUnit logicUnit, long methodHandle,
      RuntimeLabel[] argumentsLabels, RuntimeLabel instanceLabel) {
    this(logicUnit, methodHandle, argumentsLabels);
    updateWith(instanceLabel);
  }

  @Override
  public <R, P> R accept(CallVisitor<R, P> visitor, P parameter) {
    // Dispatched only as non-instrumented, so access-based visitors never see it as a static or
    // instance call.
    return visitor.visitNonInstrumentedCall(this, parameter);
  }
}
