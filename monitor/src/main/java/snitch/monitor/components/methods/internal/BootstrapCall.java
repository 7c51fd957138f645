/*
 * Root call the handler places at the bottom of its stack: a non-instrumented call seeded with the
 * starting context label, with neither an id nor a method handle.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;

public class BootstrapCall extends StaticNonInstrumentedCall {

  public BootstrapCall(LabelLogicUnit logicUnit, RuntimeLabel contextLabel) {
    super(logicUnit, -1, new RuntimeLabel[]{contextLabel});
  }

  @Override
  public long getCallId() {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getCalledMethodHandle() {
    throw new UnsupportedOperationException();
  }

  @Override
  public <R, P> R accept(CallVisitor<R, P> visitor, P parameter) {
    // Defaults to the non-instrumented visit.
    return visitor.visitBootstrapCall(this, parameter);
  }
}
