package snitch.monitor.components.methods.internal;

/**
 * Instrumented call acknowledged with no matching prepareCall on top of the call stack.
 */
public interface GhostCall extends InstrumentedCall {

}
