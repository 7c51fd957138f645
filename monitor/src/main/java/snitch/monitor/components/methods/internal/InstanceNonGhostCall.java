/*
 * Prepared instance call to an instrumented method, holding the receiver label next to the
 * argument labels kept by its parent.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

class InstanceNonGhostCall extends StaticNonGhostCall implements InstanceCall {

  private final RuntimeLabel instanceLabel;

  public InstanceNonGhostCall(long methodHandle,
      RuntimeLabel[] argumentLabels, RuntimeLabel instanceLabel) {
    super(methodHandle, argumentLabels);
    this.instanceLabel = instanceLabel;
  }

  @Override
  public <R, P> R accept(CallVisitor<R, P> visitor, P parameter) {
    // Both non-ghost and instance, so the visitor's priority picks the path.
    return visitor.visitInstanceNonGhostCall(this, parameter);
  }

  @Override
  public RuntimeLabel getInstanceLabel() {
    return instanceLabel;
  }
}
