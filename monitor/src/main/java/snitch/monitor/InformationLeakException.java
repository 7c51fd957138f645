/*
 * Unchecked exception with no message that MonitorCore throws when a label assertion fails.
 */
package snitch.monitor;

public class InformationLeakException extends RuntimeException {
}
