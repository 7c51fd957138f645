package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

/**
 * Instrumented call that stores the return or thrown label for the caller to read.
 */
interface InstrumentedCall extends Call {
  void setReturnLabel(RuntimeLabel returnLabel);
  RuntimeLabel getReturnLabel();
  void throwLabel(RuntimeLabel thrownLabel);
  RuntimeLabel catchLabel();
}
