/*
 * Base for calls that keeps the called method handle and gives each instance its own id from one
 * static atomic counter, starting at 0.
 */
package snitch.monitor.components.methods.internal;

import java.util.concurrent.atomic.AtomicLong;

abstract class BaseCall implements Call {
  private static final AtomicLong ids = new AtomicLong();

  private final long methodHandle;
  private final long callId;

  public BaseCall(long methodHandle) {
    this.methodHandle = methodHandle;
    callId = ids.getAndIncrement();
  }

  @Override
  public long getCallId() {
    return callId;
  }

  @Override
  public long getCalledMethodHandle() {
    return methodHandle;
  }
}
