package snitch.monitor.components.methods.internal;

/**
 * Instrumented call that was announced by prepareCall before being acknowledged.
 */
interface NonGhostCall extends InstrumentedCall {

}
