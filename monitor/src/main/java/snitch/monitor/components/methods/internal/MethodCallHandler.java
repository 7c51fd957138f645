/*
 * Keeps a stack of calls that mirrors the monitored program and opens a label context for each
 * call pushed after the bootstrap one, closing it when that call is popped. A caller announces a
 * call with prepareCall; the callee then acknowledges it, and if the top call lacks the
 * acknowledged handle, the callee was entered from uninstrumented code, so a ghost call is pushed
 * over that non-instrumented call. Callees read argument and instance labels and record return or
 * thrown labels; callers then read those labels and unwind to a call id.
 */
package snitch.monitor.components.methods.internal;

import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Function;

import snitch.labels.RuntimeLabel;
import snitch.monitor.components.context.ContextHandler;
import snitch.monitor.components.engine.LabelLogicUnit;
import snitch.monitor.components.methods.MethodCallee;
import snitch.monitor.components.methods.MethodCaller;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.utils.Nil;

public class MethodCallHandler implements MethodCaller, MethodCallee {

  /**
   * Bootstrap calls count as non-instrumented through the default chain.
   */
  private static final CallVisitor<Boolean, Nil> isNonInstrumented = new
      CallVisitor<>(CallVisitor.Priority.CALL_BASED) {
    @Override
    public <T extends NonInstrumentedCall> Boolean visitNonInstrumentedCall(T call,
        Nil parameter) {
      return true;
    }

    @Override
    public <T extends Call> Boolean otherwise(T call, Nil parameter) {
      return false;
    }
  };

  /**
   * Bootstrap calls never match, since they have no method handle to compare.
   */
  private static final CallVisitor<Boolean, Long> handleMatcher = new
      CallVisitor<>(CallVisitor.Priority.CALL_BASED) {
    @Override
    public <T extends BootstrapCall> Boolean visitBootstrapCall(T call, Long parameter) {
      return false;
    }

    @Override
    public <T extends Call> Boolean otherwise(T call, Long parameter) {
      return call.getCalledMethodHandle() == parameter;
    }
  };

  /**
   * Throws when the top call is instrumented, which happens when an acknowledged handle does not
   * match an instrumented call on top.
   */
  private static final CallVisitor<NonInstrumentedCall, Nil> nonInstrumentedExtractor = new
      CallVisitor<>(CallVisitor.Priority.CALL_BASED) {
    @Override
    public <T extends NonInstrumentedCall> NonInstrumentedCall visitNonInstrumentedCall(T call,
        Nil parameter) {
      return call;
    }

    @Override
    public <T extends Call> NonInstrumentedCall otherwise(T call, Nil parameter) {
      throw new UnsupportedOperationException();
    }
  };

  /**
   * Static initializer calls also pass, as they are ghost calls under CALL_BASED.
   */
  private static final CallVisitor<Boolean, Nil> ghostFilter = new CallVisitor<>(CallVisitor.Priority.CALL_BASED) {
    @Override
    public <T extends GhostCall> Boolean visitGhostCall(T call, Nil parameter) {
      return true;
    }

    @Override
    public <T extends Call> Boolean otherwise(T call, Nil parameter) {
      return false;
    }
  };

  /**
   * Access-based, so any call dispatched as static or instance answers, ghost or not, while
   * non-instrumented calls throw.
   */
  private static final CallVisitor<RuntimeLabel, Integer> argumentLabelExtractor = new
      CallVisitor<>(CallVisitor.Priority.ACCESS_BASED) {
    @Override
    public <T extends StaticCall> RuntimeLabel visitStaticCall(T call, Integer index) {
      return call.getArgumentLabel(index);
    }

    @Override
    public <T extends Call> RuntimeLabel otherwise(T call, Integer index) {
      throw new UnsupportedOperationException();
    }
  };

  private static final CallVisitor<RuntimeLabel, Nil> instanceLabelExtractor = new
      CallVisitor<>(CallVisitor.Priority.ACCESS_BASED) {
    @Override
    public <T extends InstanceCall> RuntimeLabel visitInstanceCall(T call, Nil parameter) {
      return call.getInstanceLabel();
    }

    @Override
    public <T extends Call> RuntimeLabel otherwise(T call, Nil parameter) {
      throw new UnsupportedOperationException();
    }
  };

  private static final CallVisitor<Nil, Consumer<InstrumentedCall>> instrumentedConsumer = new CallVisitor<>(CallVisitor.Priority.CALL_BASED) {
    @Override
    public <T extends InstrumentedCall> Nil visitInstrumentedCall(T call, Consumer<InstrumentedCall> consumer) {
      consumer.accept(call);
      return Nil.Nil();
    }

    @Override
    public <T extends Call> Nil otherwise(T call, Consumer<InstrumentedCall> consumer) {
      throw new IllegalStateException();
    }
  };

  /**
   * A non-instrumented call has no return or catch label of its own, so its context label stands
   * in; instrumented calls yield whatever the function reads.
   */
  private static final CallVisitor<RuntimeLabel, Function<InstrumentedCall, RuntimeLabel>> labelAccessor = new CallVisitor<>(CallVisitor.Priority.CALL_BASED) {
    @Override
    public <T extends NonInstrumentedCall> RuntimeLabel visitNonInstrumentedCall(T call, Function<InstrumentedCall, RuntimeLabel> parameter) {
      return call.getContextLabel();
    }

    @Override
    public <T extends InstrumentedCall> RuntimeLabel visitInstrumentedCall(T call, Function<InstrumentedCall, RuntimeLabel> function) {
      return function.apply(call);
    }
  };



  private final LabelLogicUnit logicUnit;
  private final ContextHandler contextHandler;
  /**
   * The top is the current call; each push after the bootstrap one comes with startNewContext and
   * each pop with terminateCurrentContext, keeping both stacks in step.
   */
  private final Stack<Call> calls;

  public MethodCallHandler(LabelLogicUnit logicUnit, ContextHandler contextHandler, RuntimeLabel bootstrapLabel) {
    this.logicUnit = logicUnit;
    this.contextHandler = contextHandler;
    calls = new Stack<>();
    calls.push(new BootstrapCall(logicUnit, bootstrapLabel));
  }

  private void assertInstrumented(Call call) {
    // Guards the hooks that only instrumented code calls; a non-instrumented or bootstrap call on
    // top throws.
    if (call.accept(isNonInstrumented, Nil.Nil()))
      throw new IllegalStateException();
  }

  private void prepareNonInstrumentedCall(NonInstrumentedCall call) {
    contextHandler.startNewContext(call.getContextLabel());
    calls.push(call);
  }

  private void prepareInstrumentedCall(InstrumentedCall call, RuntimeLabel callContext) {
    contextHandler.startNewContext(callContext);
    calls.push(call);
  }

  @Override
  public void prepareCall(long callDescription, RuntimeLabel[] argumentLabels, RuntimeLabel contextLabel) {
    assertInstrumented(calls.peek());
    // Instrumented methods get a non-ghost call whose context is the caller's context label.
    if (DirectoryKeeper.getInstance().getMethodDirectory().getExecutable(callDescription)
        .isInstrumented()) {
      prepareInstrumentedCall(new StaticNonGhostCall(callDescription, argumentLabels), contextLabel);
    } else {
      prepareNonInstrumentedCall(new PossiblyInstrumentedStaticCall(logicUnit, callDescription, argumentLabels,
          contextLabel));
    }
  }

  @Override
  public void prepareCall(long callDescription, RuntimeLabel instanceLabel, RuntimeLabel[] argumentLabels,
      RuntimeLabel contextLabel) {
    assertInstrumented(calls.peek());
    if (DirectoryKeeper.getInstance().getMethodDirectory().getExecutable(callDescription)
        .isInstrumented()) {
      prepareInstrumentedCall(new InstanceNonGhostCall(callDescription, argumentLabels, instanceLabel), contextLabel);
    } else {
      // This call joins context, receiver and argument labels into its context and may turn
      // instrumented while live.
      prepareNonInstrumentedCall(new PossiblyInstrumentedInstanceCall(logicUnit, callDescription,
          argumentLabels, instanceLabel, contextLabel));
    }
  }

  private boolean isMatchingPrepareAcknowledgePair(long handle) {
    // Example: after prepareCall for handle 7, acknowledgeCall(7) matches the top call;
    // acknowledgeCall(9) does not, so a ghost call is pushed.
    return calls.peek().accept(handleMatcher, handle);
  }

  private void prepareGhostCall(long methodHandle) {
    var exe = DirectoryKeeper.getInstance().getMethodDirectory().getExecutable(methodHandle);
    var baseCall = calls.peek().accept(nonInstrumentedExtractor, Nil.Nil());
    // Static initializers never become ghost calls here; they go through
    // acknowledgeStaticInitializerCall.
    assert (!exe.isStatic() || !exe.isInitializer());
    if (exe.isStatic())
      calls.push(new StaticGhostCall(methodHandle, baseCall));
    else
      calls.push(new InstanceGhostCall(methodHandle, baseCall));

    // The ghost call runs in the context label of the non-instrumented call it was entered from.
    contextHandler.startNewContext(baseCall.getContextLabel());
  }

  @Override
  public long acknowledgeCall(long callDescription) {
    if (!isMatchingPrepareAcknowledgePair(callDescription))
      prepareGhostCall(callDescription);
    // Returns the id of the matched call or the new ghost call, which catchLabel and cleanupCall
    // take to unwind to it.
    return calls.peek().getCallId();
  }

  @Override
  public long acknowledgeStaticInitializerCall(long callDescription) {
    var exe = DirectoryKeeper.getInstance().getMethodDirectory().getExecutable(callDescription);
    assert (exe.isStatic() && exe.isInitializer());
    Call call = new StaticInitializerCall(callDescription);
    calls.push(call);
    // No call was prepared, so the initializer inherits the context current when it was triggered.
    contextHandler.startNewContext(contextHandler.getCurrentContext());
    return call.getCallId();
  }

  @Override
  public RuntimeLabel getArgumentLabel(int index) {
    assertInstrumented(calls.peek());
    return calls.peek().accept(argumentLabelExtractor, index);
  }

  @Override
  public RuntimeLabel getInstanceLabel() {
    assertInstrumented(calls.peek());
    return calls.peek().accept(instanceLabelExtractor, Nil.Nil());
  }

  @Override
  public void terminateCallWithException(RuntimeLabel exceptionLabel) {
    assertInstrumented(calls.peek());
    calls.peek().accept(instrumentedConsumer, c -> c.throwLabel(exceptionLabel));
    terminateCall();
  }

  @Override
  public void terminateCall(RuntimeLabel returnLabel) {
    assertInstrumented(calls.peek());
    calls.peek().accept(instrumentedConsumer, c -> c.setReturnLabel(returnLabel));
    terminateCall();
  }

  @Override
  public void terminateCall() {
    assertInstrumented(calls.peek());
    // Only ghost calls are popped here, which puts the non-instrumented call beneath back on top
    // for the next ghost call; non-ghost calls stay so their caller can read the return or thrown
    // label before unwinding with cleanupCall or catchLabel.
    if (calls.peek().accept(ghostFilter, Nil.Nil())) {
      calls.pop();
      contextHandler.terminateCurrentContext();
    }
  }

  @Override
  public RuntimeLabel getReturnLabel() {
    // Example: if the callee was uninstrumented, the caller gets that call's context label as the
    // return label.
    return calls.peek().accept(labelAccessor, InstrumentedCall::getReturnLabel);
  }

  private void popUntil(long callId) {
    // Pops every call above the one with the given id, leaving that call on top, and closes one
    // context per popped call.
    while (!calls.isEmpty() && calls.peek().getCallId() != callId) {
      calls.pop();
      contextHandler.terminateCurrentContext();
    }
  }

  @Override
  public RuntimeLabel catchLabel(long callId) {
    // The label is read before unwinding, since popUntil may remove the call that holds it.
    var result = calls.peek().accept(labelAccessor, InstrumentedCall::catchLabel);
    popUntil(callId);
    return result;
  }

  @Override
  public void cleanupCall(long callId) {
    popUntil(callId);
  }
}
