/*
 * Visitor over call kinds in which each specific visit method forwards to a more general one and
 * every chain ends at otherwise, so a subclass overrides only the levels it cares about. A call
 * that is both a call family and an access type follows one chain, chosen by the priority fixed at
 * construction.
 */
package snitch.monitor.components.methods.internal;

public abstract class CallVisitor<R,P> {

  /**
   * CALL_BASED routes mixed calls through the ghost, non-ghost and instrumented methods;
   * ACCESS_BASED routes them through the instance and static methods.
   */
  public enum Priority {
    CALL_BASED,
    ACCESS_BASED;
  }

  private final Priority priority;

  protected CallVisitor(Priority priority) {
    this.priority = priority;
  }

  /**
   * Returns null unless overridden, so visitors whose result must not be null override it to
   * return a default or throw.
   */
  public <T extends Call> R otherwise(T call, P parameter) {
    return null;
  }

  //*****************************************************************************************************
  // The regular call visitation methods.
  //********************************************************************************************

  public <T extends NonInstrumentedCall> R visitNonInstrumentedCall(T call, P parameter) {
    return otherwise(call, parameter);
  }

  public <T extends BootstrapCall> R visitBootstrapCall(T call, P parameter) {
    return visitNonInstrumentedCall(call, parameter);
  }

  public <T extends InstrumentedCall> R visitInstrumentedCall(T call, P parameter) {
    return otherwise(call, parameter);
  }

  public <T extends NonGhostCall> R visitNonGhostCall(T call, P parameter) {
    return visitInstrumentedCall(call, parameter);
  }

  public <T extends GhostCall> R visitGhostCall(T call, P parameter) {
    return visitInstrumentedCall(call, parameter);
  }

  //******************************************************************************************************
  // The access-based visitation methods.
  //*******************************************************************************************

  public <T extends StaticCall> R visitStaticCall(T call, P parameter) {
    return otherwise(call, parameter);
  }

  /**
   * An instance call is also a static call, so unless overridden it is handled as one.
   */
  public <T extends InstanceCall> R visitInstanceCall(T call, P parameter) {
    return visitStaticCall(call, parameter);
  }

  //********************************************************************************************************************
  // Visitation methods for calls implementing both call family and access-type interfaces.
  //***************************************************************************************************************

  public <T extends NonGhostCall & StaticCall> R visitStaticNonGhostCall(T call, P parameter) {
    // Example: with CALL_BASED a static non-ghost call reaches visitNonGhostCall, then
    // visitInstrumentedCall, then otherwise; with ACCESS_BASED it reaches visitStaticCall, then
    // otherwise.
    return switch (priority) {
      case CALL_BASED -> visitNonGhostCall(call, parameter);
      case ACCESS_BASED -> visitStaticCall(call, parameter);
    };
  }

  public <T extends NonGhostCall & InstanceCall> R visitInstanceNonGhostCall(T call, P parameter) {
    return switch (priority) {
      case CALL_BASED -> visitNonGhostCall(call, parameter);
      case ACCESS_BASED -> visitInstanceCall(call, parameter);
    };
  }

  public <T extends GhostCall & StaticCall> R visitStaticGhostCall(T call, P parameter) {
    return switch (priority) {
      case CALL_BASED -> visitGhostCall(call, parameter);
      case ACCESS_BASED -> visitStaticCall(call, parameter);
    };
  }

  public <T extends GhostCall & InstanceCall> R visitInstanceGhostCall(T call, P parameter) {
    return switch (priority) {
      case CALL_BASED -> visitGhostCall(call, parameter);
      case ACCESS_BASED -> visitInstanceCall(call, parameter);
    };
  }

  //************************************************************************
  // Special cases for static initializers.
  //******************************************************************

  public <T extends StaticInitializerCall> R visitStaticInitializerCall(T call, P parameter) {
    // Under CALL_BASED a static initializer counts as a ghost call, so a visitor overriding only
    // visitGhostCall, such as the handler's ghost filter, also gets it.
    return switch (priority) {
      case CALL_BASED -> visitGhostCall(call, parameter);
      case ACCESS_BASED -> visitStaticCall(call, parameter);
    };
  }


}
