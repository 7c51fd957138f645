/*
 * Implements Monitor by building one label engine from a SecurityLattice and wiring array,
 * context, field and call handlers on top of it. It then forwards each interface method to the
 * matching handler. The context and call handlers receive the same initial context, and the call
 * handler also holds the context handler, so call entry and exit can change the context seen by
 * the assertions here. Assertions and assignment tests are implemented locally: each compares
 * labels through the engine and, on failure, resets the singleton and throws
 * InformationLeakException.
 */
package snitch.monitor;

import snitch.labels.MetaLattice;
import snitch.labels.RuntimeLabel;
import snitch.labels.SecurityLattice;
import snitch.labels.standard.Bottom;
import snitch.monitor.components.arrays.ArrayLabelLogicUnit;
import snitch.monitor.components.arrays.ArrayLabelWrapper;
import snitch.monitor.components.context.ContextHandler;
import snitch.monitor.components.context.MonotonicContextHandler;
import snitch.monitor.components.engine.DefaultLogicUnit;
import snitch.monitor.components.engine.LabelLogicUnit;
import snitch.monitor.components.fields.FieldAccessHandler;
import snitch.monitor.components.fields.FieldAccessor;
import snitch.monitor.components.methods.MethodCallee;
import snitch.monitor.components.methods.MethodCaller;
import snitch.monitor.components.methods.internal.MethodCallHandler;
import snitch.monitor.language.Expression;

public class MonitorCore implements Monitor {

    /**
     * Stays null until the first getInstance() call, and is set back to null by throwLeak().
     */
    private static MonitorCore instance = null;

    /**
     * Kept only for getLattice(); every comparison goes through labelLogicUnit, which is built
     * from the same lattice.
     */
    private final SecurityLattice lattice;

    /**
     * Fixed at construction; the array, context, field and call handlers are all built on
     * labelLogicUnit, so every label ordering uses one lattice.
     */
    private final LabelLogicUnit labelLogicUnit;
    private final ArrayLabelLogicUnit arrayLogicUnit;
    private final ContextHandler contextHandler;
    private final FieldAccessor fieldAccessor;
    private final MethodCaller callerInterface;
    private final MethodCallee calleeInterface;

    /**
     * Builds the singleton on first use from the meta-lattice's security lattice, with Bottom as
     * the starting context. Later calls return the same object until a failed assertion clears it.
     */
    public static MonitorCore getInstance() {
        if (instance == null) {
            instance = new MonitorCore(MetaLattice.getSecurityLatticeInstance(), Bottom.getInstance());
        }
        return instance;
    }

    /**
     * Public, so a monitor can also be built with its own lattice and starting context, apart from
     * the singleton.
     */
    public MonitorCore(SecurityLattice sl, RuntimeLabel initialCtx) {
        lattice = sl;

        // Created first because every handler below takes it as a constructor argument.
        labelLogicUnit = new DefaultLogicUnit(sl);
        arrayLogicUnit = new ArrayLabelWrapper(labelLogicUnit);
        // The same initialCtx is also passed to the call handler below, so both start from one
        // context label.
        contextHandler = new MonotonicContextHandler(labelLogicUnit, initialCtx);
        fieldAccessor = new FieldAccessHandler(labelLogicUnit);

        // One object backs both callerInterface and calleeInterface, so both halves of a call act
        // on the same handler instance; it also holds contextHandler.
        MethodCallHandler callHandler = new MethodCallHandler(labelLogicUnit, contextHandler, initialCtx);
        callerInterface = callHandler;
        calleeInterface = callHandler;
    }

    public SecurityLattice getLattice() {
        return lattice;
    }

    /**
     * The comparison and bound methods forward unchanged to labelLogicUnit; the assert methods
     * below reach them through this rather than the engine directly.
     */
    @Override
    public RuntimeLabel computeLeastUpperBound(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.computeLeastUpperBound(label0, label1);
    }

    @Override
    public RuntimeLabel computeLeastUpperBound(RuntimeLabel... labels) {
        return labelLogicUnit.computeLeastUpperBound(labels);
    }

    @Override
    public RuntimeLabel computeGreatestLowerBound(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.computeGreatestLowerBound(label0, label1);
    }

    @Override
    public RuntimeLabel computeGreatestLowerBound(RuntimeLabel... labels) {
        return labelLogicUnit.computeGreatestLowerBound(labels);
    }

    @Override
    public boolean isGreaterThan(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.isGreaterThan(label0, label1);
    }

    @Override
    public boolean isGreaterOrEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.isGreaterOrEqualTo(label0, label1);
    }

    @Override
    public boolean isEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.isEqualTo(label0, label1);
    }

    @Override
    public boolean isLowerOrEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.isLowerOrEqualTo(label0, label1);
    }

    @Override
    public boolean isLowerThan(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.isLowerThan(label0, label1);
    }

    @Override
    public boolean isIncomparable(RuntimeLabel label0, RuntimeLabel label1) {
        return labelLogicUnit.isIncomparable(label0, label1);
    }

    @Override
    public <T> T evaluate(Expression<T> expr) {
        return labelLogicUnit.evaluate(expr);
    }

    /**
     * The array-label methods forward to arrayLogicUnit, which wraps the same label engine.
     */
    @Override
    public RuntimeLabel newArrayLabel(RuntimeLabel container, RuntimeLabel[] sizeLabels, int[] sizes) {
        return arrayLogicUnit.newArrayLabel(container, sizeLabels, sizes);
    }

    @Override
    public RuntimeLabel getArrayContainerLabel(RuntimeLabel arrayLabel) {
        return arrayLogicUnit.getArrayContainerLabel(arrayLabel);
    }

    @Override
    public RuntimeLabel getArrayLengthLabel(RuntimeLabel arrayLabel) {
        return arrayLogicUnit.getArrayLengthLabel(arrayLabel);
    }

    @Override
    public RuntimeLabel getLabelAt(RuntimeLabel arrayLabel, int index) {
        return arrayLogicUnit.getLabelAt(arrayLabel, index);
    }

    @Override
    public void setLabelAt(RuntimeLabel arrayLabel, int index, RuntimeLabel label) {
        arrayLogicUnit.setLabelAt(arrayLabel, index, label);
    }

    /**
     * The context methods forward to contextHandler; getCurrentContext() is what every Context
     * assertion and testAssignment compares against.
     */
    @Override
    public RuntimeLabel startNewContext(RuntimeLabel label) {
        return contextHandler.startNewContext(label);
    }

    @Override
    public RuntimeLabel getCurrentContext() {
        return contextHandler.getCurrentContext();
    }

    @Override
    public RuntimeLabel terminateCurrentContext() {
        return contextHandler.terminateCurrentContext();
    }

    // Drops the singleton so the next getInstance() starts a fresh monitor.
    private void throwLeak() {
        // Clears the static field even when this object was built directly rather than through
        // getInstance().
        instance = null;
        // The exception carries no message, so the caller learns only that a check failed, not
        // which labels were involved.
        throw new InformationLeakException();
    }

    /**
     * Each assert method evaluates the matching is predicate and calls throwLeak() only when it
     * returns false; a passing check returns with no effect.
     */
    @Override
    public void assertGreaterThan(RuntimeLabel label0, RuntimeLabel label1) {
        if (!isGreaterThan(label0, label1)) {
            throwLeak();
        }
    }

    @Override
    public void assertGreaterThanContext(RuntimeLabel label) {
        // The Context variants pass the current context as the second argument, so this asserts
        // that label is above the context, not the reverse.
        this.assertGreaterThan(label, getCurrentContext());
    }

    @Override
    public void assertGreaterEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        if (!isGreaterOrEqualTo(label0, label1)) {
            throwLeak();
        }
    }

    @Override
    public void assertGreaterEqualToContext(RuntimeLabel label) {
        this.assertGreaterEqualTo(label, getCurrentContext());
    }

    @Override
    public void assertEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        if (!isEqualTo(label0, label1)) {
            throwLeak();
        }
    }

    @Override
    public void assertEqualToContext(RuntimeLabel label) {
        this.assertEqualTo(label, getCurrentContext());
    }


    @Override
    public void assertLowerEqualTo(RuntimeLabel label0, RuntimeLabel label1) {
        if (!isLowerOrEqualTo(label0, label1)) {
            throwLeak();
        }
    }

    @Override
    public void assertLowerEqualToContext(RuntimeLabel label) {
        this.assertLowerEqualTo(label, getCurrentContext());
    }

    @Override
    public void assertLowerThan(RuntimeLabel label0, RuntimeLabel label1) {
        if (!isLowerThan(label0, label1)) {
            throwLeak();
        }
    }

    @Override
    public void assertLowerThanContext(RuntimeLabel label) {
        this.assertLowerThan(label, getCurrentContext());
    }


    @Override
    public void assertIncomparableTo(RuntimeLabel label0, RuntimeLabel label1) {
        if (!isIncomparable(label0, label1)) {
            throwLeak();
        }
    }

    @Override
    public void assertIncomparableToContext(RuntimeLabel label) {
        this.assertIncomparableTo(label, getCurrentContext());
    }

    /**
     * Joins label with whatever context is current at call time; storing the result is up to the
     * caller.
     */
    @Override
    public RuntimeLabel computeContextLeastUpperBound(RuntimeLabel label) {
        return this.computeLeastUpperBound(label, getCurrentContext());
    }

    @Override
    public RuntimeLabel computeContextGreatestLowerBound(RuntimeLabel label) {
        return this.computeGreatestLowerBound(label, getCurrentContext());
    }

    /**
     * The field-label methods forward to fieldAccessor; the handle identifies the field, and
     * instance plus instanceLabel are passed only for instance fields.
     */
    @Override
    public RuntimeLabel getInstanceFieldLabel(long handle, Object instance, RuntimeLabel instanceLabel) {
        return fieldAccessor.getInstanceFieldLabel(handle, instance, instanceLabel);
    }

    @Override
    public void setInstanceFieldLabel(long handle, Object instance, RuntimeLabel newLabel) {
        fieldAccessor.setInstanceFieldLabel(handle, instance, newLabel);
    }

    @Override
    public RuntimeLabel getStaticFieldLabel(long handle) {
        return fieldAccessor.getStaticFieldLabel(handle);
    }

    @Override
    public void setStaticFieldLabel(long handle, RuntimeLabel newLabel) {
        fieldAccessor.setStaticFieldLabel(handle, newLabel);
    }

    /**
     * The callee-side call methods forward to calleeInterface, the same MethodCallHandler as
     * callerInterface.
     */
    @Override
    public long acknowledgeCall(long methodHandle) {
        return calleeInterface.acknowledgeCall(methodHandle);
    }

    @Override
    public long acknowledgeStaticInitializerCall(long methodHandle) {
        return calleeInterface.acknowledgeStaticInitializerCall(methodHandle);
    }

    @Override
    public RuntimeLabel getArgumentLabel(int index) {
        return calleeInterface.getArgumentLabel(index);
    }

    @Override
    public RuntimeLabel getInstanceLabel() {
        return calleeInterface.getInstanceLabel();
    }

    @Override
    public void terminateCallWithException(RuntimeLabel label) {
        calleeInterface.terminateCallWithException(label);
    }

    @Override
    public void terminateCall(RuntimeLabel label) {
        calleeInterface.terminateCall(label);
    }

    @Override
    public void terminateCall() {
        calleeInterface.terminateCall();
    }

    /**
     * The caller-side methods forward to callerInterface; the two overloads differ only in whether
     * an instanceLabel is passed.
     */
    @Override
    public void prepareCall(long methodHandle, RuntimeLabel[] argumentsLabels, RuntimeLabel callContext) {
        callerInterface.prepareCall(methodHandle, argumentsLabels, callContext);
    }

    @Override
    public void prepareCall(long methodHandle, RuntimeLabel instanceLabel, RuntimeLabel[] argumentsLabels, RuntimeLabel callContext) {
        callerInterface.prepareCall(methodHandle, instanceLabel, argumentsLabels, callContext);
    }

    @Override
    public RuntimeLabel catchLabel(long callId) {
        return callerInterface.catchLabel(callId);
    }

    @Override
    public RuntimeLabel getReturnLabel() {
        return callerInterface.getReturnLabel();
    }

    @Override
    public void cleanupCall(long callId) {
        callerInterface.cleanupCall(callId);
    }

    /**
     * Requires the target label to be at least the current context. For example, a write to a
     * target labelled L while the context is C passes only if isGreaterOrEqualTo(L, C); otherwise
     * the monitor throws.
     */
    @Override
    public void testAssignment(RuntimeLabel label) {
        this.assertGreaterEqualToContext(label);
    }

    /**
     * The array, static and instance versions each read the target's current label and then run
     * the same context check. The pc overloads inherited from Monitor skip the context and use the
     * given pc instead.
     */
    @Override
    public void testArrayAssignment(RuntimeLabel arrayLabel, int index) {
        // The element label is looked up by index before the check; the index goes straight to
        // arrayLogicUnit.
        this.testAssignment(getLabelAt(arrayLabel, index));
    }

    @Override
    public void testStaticFieldAssignment(long fieldHandle) {
        testAssignment(getStaticFieldLabel(fieldHandle));
    }

    @Override
    public void testInstanceFieldAssignment(long fieldHandle, Object instance, RuntimeLabel instanceLabel) {
        testAssignment(getInstanceFieldLabel(fieldHandle, instance, instanceLabel));
    }
}
