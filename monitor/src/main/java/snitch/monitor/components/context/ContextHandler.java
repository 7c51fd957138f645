/*
 * Declares a stack of contexts that can be started, read and terminated.
 */
package snitch.monitor.components.context;

import snitch.labels.RuntimeLabel;

public interface ContextHandler {
    RuntimeLabel startNewContext(RuntimeLabel label);

    RuntimeLabel getCurrentContext();

    RuntimeLabel terminateCurrentContext();
}
