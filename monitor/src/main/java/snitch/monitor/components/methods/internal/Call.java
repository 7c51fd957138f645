/*
 * Common view of a tracked call: id, method handle and visitor dispatch.
 */
package snitch.monitor.components.methods.internal;

public interface Call {
  long getCallId();
  long getCalledMethodHandle();

  <R, P> R accept(CallVisitor<R, P> visitor, P parameter);
}
