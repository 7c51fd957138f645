/*
 * Callee-side hooks: acknowledge the call, read argument and instance labels, then finish with a
 * return label, a thrown label or neither.
 */
package snitch.monitor.components.methods;

import snitch.labels.RuntimeLabel;

public interface MethodCallee {
  long acknowledgeCall(long callDescription);
  long acknowledgeStaticInitializerCall(long calleeHandle);
  RuntimeLabel getArgumentLabel(int index);
  RuntimeLabel getInstanceLabel();
  void terminateCallWithException(RuntimeLabel exceptionLabel);
  void terminateCall(RuntimeLabel returnLabel);
  void terminateCall();
}
