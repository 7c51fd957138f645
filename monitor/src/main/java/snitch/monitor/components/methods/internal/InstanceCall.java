package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

/**
 * Static-call view plus the label of the receiver object.
 */
public interface InstanceCall extends StaticCall {
  RuntimeLabel getInstanceLabel();
}
