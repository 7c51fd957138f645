/*
 * Caller-side hooks: announce a call with its labels, then read the return or caught label and
 * unwind back to a call id.
 */
package snitch.monitor.components.methods;

import snitch.labels.RuntimeLabel;

public interface MethodCaller {
  void prepareCall(long callDescription, RuntimeLabel[] argumentLabels, RuntimeLabel contextLabel);
  void prepareCall(long callDescription, RuntimeLabel instanceLabel, RuntimeLabel[] argumentLabels, RuntimeLabel contextLabel);
  RuntimeLabel catchLabel(long callId);
  RuntimeLabel getReturnLabel();
  void cleanupCall(long callId);
}
