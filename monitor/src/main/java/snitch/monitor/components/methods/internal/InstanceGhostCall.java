/*
 * Ghost call to an instance method; having no receiver label of its own, it reports the context
 * label of the non-instrumented call it was entered from.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

class InstanceGhostCall extends StaticGhostCall implements InstanceCall {

  public InstanceGhostCall(long methodHandle, NonInstrumentedCall baseCall) {
    super(methodHandle, baseCall);
  }

  @Override
  public <R, P> R accept(CallVisitor<R, P> visitor, P parameter) {
    return visitor.visitInstanceGhostCall(this, parameter);
  }

  @Override
  public RuntimeLabel getInstanceLabel() {
    return baseCall.getContextLabel();
  }
}
