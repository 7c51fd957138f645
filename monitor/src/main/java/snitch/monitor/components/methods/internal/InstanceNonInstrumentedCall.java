package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;

class InstanceNonInstrumentedCall extends StaticNonInstrumentedCall implements
    NonInstrumentedCall {

  public InstanceNonInstrumentedCall(LabelLogicUnit logicUnit, long methodHandle,
      RuntimeLabel[] argumentsLabels) {
    super(logicUnit, methodHandle, argumentsLabels);
  }

  public InstanceNonInstrumentedCall(LabelLogicUnit logicUnit, long methodHandle,
      RuntimeLabel[] argumentsLabels, RuntimeLabel instanceLabel) {
    this(logicUnit, methodHandle, argumentsLabels);
    updateWith(instanceLabel);
  }

  /**
   * Joins into the parent's combined label, which getContextLabel returns. The four-argument
   * constructor seeds it with the instance label.
   */
  @Override
  public void updateWith(RuntimeLabel label) {
    super.updateWith(label);
  }

  /**
   * Visited only as a non-instrumented call, never as an instance call.
   */
  @Override
  public <R, P> R accept(CallVisitor<R, P> callCallVisitor, P parameter) {
    return callCallVisitor.visitNonInstrumentedCall(this, parameter);
  }
}
