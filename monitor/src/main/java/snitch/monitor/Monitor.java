/*
 * Defines the full monitor API. It combines the label engine, array, context, field and call
 * interfaces with assertion and assignment-test methods, and getInstance hands back the shared
 * MonitorCore. Each assert pair compares either two labels or one label against the current
 * context. The testX methods check a pending write against its target's label. The overloads that
 * take pc are default methods: they compare against a program-counter label the caller supplies
 * rather than the context, and they use only assertLowerEqualTo and the label getters.
 */
package snitch.monitor;

import snitch.labels.RuntimeLabel;
import snitch.monitor.components.arrays.ArrayLabelLogicUnit;
import snitch.monitor.components.context.ContextHandler;
import snitch.monitor.components.engine.LabelLogicUnit;
import snitch.monitor.components.fields.FieldAccessor;
import snitch.monitor.components.methods.MethodCallee;
import snitch.monitor.components.methods.MethodCaller;

public interface Monitor
        extends LabelLogicUnit, ArrayLabelLogicUnit, ContextHandler, FieldAccessor, MethodCallee, MethodCaller {

    /**
     * Returns the lazily created MonitorCore singleton, so every caller reaching the monitor
     * through this method shares one context and call state.
     */
    static Monitor getInstance() {
        return MonitorCore.getInstance();
    }

    void assertGreaterThan(RuntimeLabel label0, RuntimeLabel label1);

    void assertGreaterThanContext(RuntimeLabel label);

    void assertGreaterEqualTo(RuntimeLabel label0, RuntimeLabel label1);

    void assertGreaterEqualToContext(RuntimeLabel label);


    void assertEqualTo(RuntimeLabel label0, RuntimeLabel label1);

    void assertEqualToContext(RuntimeLabel label);


    void assertLowerEqualTo(RuntimeLabel label0, RuntimeLabel label1);

    void assertLowerEqualToContext(RuntimeLabel label);

    void assertLowerThan(RuntimeLabel label0, RuntimeLabel label1);

    void assertLowerThanContext(RuntimeLabel label);


    void assertIncomparableTo(RuntimeLabel label0, RuntimeLabel label1);

    void assertIncomparableToContext(RuntimeLabel label);

    RuntimeLabel computeContextLeastUpperBound(RuntimeLabel label);

    RuntimeLabel computeContextGreatestLowerBound(RuntimeLabel label);

    void testAssignment(RuntimeLabel label);

    /**
     * Checks pc at or below the target, the same direction as the context form, which needs the
     * target at or above the current context.
     */
    default void testAssignment(RuntimeLabel label, RuntimeLabel pc) {
        assertLowerEqualTo(pc, label);
    }

    void testArrayAssignment(RuntimeLabel arrayLabel, int index);

    default void testArrayAssignment(RuntimeLabel arrayLabel, int index, RuntimeLabel pc) {
        assertLowerEqualTo(pc, getLabelAt(arrayLabel, index));
    }

    void testStaticFieldAssignment(long fieldHandle);

    default void testStaticFieldAssignment(long fieldHandle, RuntimeLabel pc) {
        assertLowerEqualTo(pc, getStaticFieldLabel(fieldHandle));
    }

    void testInstanceFieldAssignment(long fieldHandle, Object instance, RuntimeLabel instanceLabel);

    default void testInstanceFieldAssignment(long fieldHandle, Object instance, RuntimeLabel instanceLabel, RuntimeLabel pc) {
        assertLowerEqualTo(pc, getInstanceFieldLabel(fieldHandle, instance, instanceLabel));
    }
}
