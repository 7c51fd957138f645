package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

/**
 * Call into uninstrumented code, tracked through one context label that updateWith changes.
 */
interface NonInstrumentedCall extends Call {
  RuntimeLabel getContextLabel();
  void updateWith(RuntimeLabel label);
}
