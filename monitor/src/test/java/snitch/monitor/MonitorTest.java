/*
 * Exercises MonitorCore, built on MetaLattice with Bottom as its initial context, and exercises
 * the shared Monitor singleton in a single test. JUnit builds a new test instance for each test,
 * so contexts and call state start over each time. The DirectoryKeeper directories are shared
 * across tests and their handles only grow, so each test registers its own methods and fields.
 * Call tests follow the hook order of caller and callee: acknowledgeCall on entry, prepareCall
 * before a call, terminateCall or terminateCallWithException on exit, then getReturnLabel,
 * cleanupCall or catchLabel in the caller.
 */
package snitch.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import snitch.labels.ArrayLabel;
import snitch.labels.MetaLattice;
import snitch.labels.ProxyLabel;
import snitch.labels.RuntimeLabel;
import snitch.labels.standard.Bottom;
import snitch.labels.standard.Top;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.monitor.directories.Executable;
import snitch.monitor.language.ExpressionEmitter;

/**
 * One test a job of the monitor, then the rules those jobs rest on. Fields and methods are
 * registered in the directory as an instrumented program does.
 */
class MonitorTest {

    private static final RuntimeLabel BOTTOM = Bottom.getInstance();
    private static final RuntimeLabel TOP = Top.getInstance();
    private static final RuntimeLabel[] NO_LABELS = new RuntimeLabel[0];

    // Two labels of a caller's own, which the default lattice leaves incomparable.
    private final RuntimeLabel alice = new RuntimeLabel() { };
    /**
     * Neither anonymous label overrides equals, so each equals only itself, which keeps the two
     * incomparable under MetaLattice.
     */
    private final RuntimeLabel bob = new RuntimeLabel() { };

    private final MonitorCore monitor = new MonitorCore(MetaLattice.getSecurityLatticeInstance(), BOTTOM);

    /**
     * The handle is the index the Executable gets in the shared list, so each call returns a new
     * handle.
     */
    private static long method(boolean isStatic, boolean isInitializer, boolean isInstrumented) {
        return DirectoryKeeper.getInstance().getMethodDirectory()
                .registerExecutable(new Executable(isStatic, isInitializer, isInstrumented));
    }

    /**
     * Varargs turns the listed labels into an array, so labels(null, null) gives an array of two
     * nulls, not a null array.
     */
    private static RuntimeLabel[] labels(RuntimeLabel... labels) {
        return labels;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void sharedMonitorIsReplacedAfterALeak() {
        Monitor shared = Monitor.getInstance();
        assertSame(shared, Monitor.getInstance());
        assertSame(BOTTOM, shared.getCurrentContext());
        assertTrue(shared.isLowerThan(BOTTOM, TOP));

        // The test expects a failed assertion both to throw and to make the next getInstance
        // return a different monitor.
        assertThrows(InformationLeakException.class, () -> shared.assertLowerEqualTo(TOP, BOTTOM));
        assertNotSame(shared, Monitor.getInstance());
    }

    @Test
    void labelAlgebra() {
        // alice and bob are incomparable, so their join falls to Top and their meet to Bottom.
        assertSame(TOP, monitor.computeLeastUpperBound(alice, bob));
        assertSame(BOTTOM, monitor.computeGreatestLowerBound(alice, bob));

        assertTrue(monitor.isGreaterThan(TOP, alice));
        // alice ≤ alice holds in both directions, so the strict comparison is false while
        // greater-or-equal is true.
        assertFalse(monitor.isGreaterThan(alice, alice));
        assertTrue(monitor.isGreaterOrEqualTo(alice, alice));
        assertTrue(monitor.isEqualTo(alice, alice));
        assertFalse(monitor.isEqualTo(alice, TOP));
        assertTrue(monitor.isLowerOrEqualTo(BOTTOM, alice));
        assertFalse(monitor.isLowerOrEqualTo(alice, bob));
        assertTrue(monitor.isLowerThan(alice, TOP));
        assertTrue(monitor.isIncomparable(alice, bob));
        assertFalse(monitor.isIncomparable(alice, TOP));

        var emitter = new ExpressionEmitter();
        var join = emitter.emitLeastUpperBound(emitter.emitLabel(alice), emitter.emitLabel(bob));
        // The emitted join gives the same Top as the direct call, and Top is strictly greater than
        // alice.
        assertSame(TOP, monitor.evaluate(join));
        assertTrue(monitor.evaluate(emitter.emitGreaterThan(join, emitter.emitLabel(alice))));
    }

    @Test
    void assertionsReturnOrLeak() {
        // The context is alice from here, so each Context variant compares its argument with
        // alice; for example, assertLowerThanContext(BOTTOM) passes because Bottom < alice.
        monitor.startNewContext(alice);
        monitor.assertGreaterThan(TOP, alice);
        monitor.assertGreaterThanContext(TOP);
        monitor.assertGreaterEqualTo(alice, alice);
        monitor.assertGreaterEqualToContext(alice);
        monitor.assertEqualTo(alice, alice);
        monitor.assertEqualToContext(alice);
        monitor.assertLowerEqualTo(BOTTOM, alice);
        monitor.assertLowerEqualToContext(alice);
        monitor.assertLowerThan(alice, TOP);
        monitor.assertLowerThanContext(BOTTOM);
        monitor.assertIncomparableTo(alice, bob);
        monitor.assertIncomparableToContext(bob);

        // Each entry calls one assertion whose relation does not hold; for example,
        // assertEqualToContext(bob) fails because bob and the alice context are incomparable.
        Runnable[] leaks = {
            () -> monitor.assertGreaterThan(alice, alice),
            () -> monitor.assertGreaterThanContext(alice),
            () -> monitor.assertGreaterEqualTo(alice, bob),
            () -> monitor.assertGreaterEqualToContext(BOTTOM),
            () -> monitor.assertEqualTo(alice, TOP),
            () -> monitor.assertEqualToContext(bob),
            () -> monitor.assertLowerEqualTo(TOP, alice),
            () -> monitor.assertLowerEqualToContext(bob),
            () -> monitor.assertLowerThan(alice, alice),
            () -> monitor.assertLowerThanContext(alice),
            () -> monitor.assertIncomparableTo(alice, TOP),
            () -> monitor.assertIncomparableToContext(alice),
        };
        for (Runnable leak : leaks) {
            assertThrows(InformationLeakException.class, leak::run);
        }
    }

    @Test
    void contextNeverFallsBelowItsParent() {
        // The first push returns the new context: alice joined with the starting Bottom.
        assertSame(alice, monitor.startNewContext(alice));
        // Pushing Bottom still gives alice, and pushing bob after it gives Top, because each new
        // context is expected to be joined with the one it opens inside.
        assertSame(alice, monitor.startNewContext(BOTTOM));
        assertSame(TOP, monitor.startNewContext(bob));
        assertSame(TOP, monitor.getCurrentContext());
        // Pops and returns Top, which leaves the second alice on top.
        assertSame(TOP, monitor.terminateCurrentContext());
        // alice joined with bob is Top, and alice met with bob is Bottom.
        assertSame(TOP, monitor.computeContextLeastUpperBound(bob));
        assertSame(BOTTOM, monitor.computeContextGreatestLowerBound(bob));
        // Pops the alice that was pushed with Bottom, so the first alice remains.
        monitor.terminateCurrentContext();
        assertSame(alice, monitor.getCurrentContext());
    }

    @Test
    void arrayLabels() {
        // A 2-by-3 array has 2 × 3 = 6 element labels at flattened indices 0 to 5, each starting
        // at the container label alice; bob labels the size of the first dimension.
        var array = monitor.newArrayLabel(alice, labels(bob, BOTTOM), new int[]{2, 3});
        assertSame(alice, monitor.getArrayContainerLabel(array));
        assertSame(bob, monitor.getArrayLengthLabel(array));
        assertSame(alice, monitor.getLabelAt(array, 5));

        // Setting bob on an element labelled alice is expected to store their join, Top, and to
        // leave index 4 as it was.
        monitor.setLabelAt(array, 5, bob);
        assertSame(TOP, monitor.getLabelAt(array, 5));
        assertSame(alice, monitor.getLabelAt(array, 4));

        // A label that is not an ArrayLabel stands for every part of the array, so each read gives
        // bob back, whatever the index.
        assertSame(bob, monitor.getArrayContainerLabel(bob));
        assertSame(bob, monitor.getArrayLengthLabel(bob));
        assertSame(bob, monitor.getLabelAt(bob, 7));
    }

    @Test
    void fieldLabels() {
        var staticFields = DirectoryKeeper.getInstance().getStaticFieldDirectory();
        // Registered without a getter or setter, so the monitor keeps this label itself and
        // reports Bottom until it is set.
        long kept = staticFields.registerField("Owner", "kept");
        assertSame(BOTTOM, monitor.getStaticFieldLabel(kept));
        monitor.setStaticFieldLabel(kept, alice);
        assertSame(alice, monitor.getStaticFieldLabel(kept));

        var staticLabel = new AtomicReference<RuntimeLabel>();
        // The label lives in the AtomicReference, which starts out null, yet the monitor is
        // expected to report Bottom for it.
        long own = staticFields.registerField("Owner", "own",
                (Supplier<RuntimeLabel>) staticLabel::get, (Consumer<RuntimeLabel>) staticLabel::set);
        assertSame(BOTTOM, monitor.getStaticFieldLabel(own));
        // The set goes through the Consumer, so the reference itself now holds bob.
        monitor.setStaticFieldLabel(own, bob);
        assertSame(bob, staticLabel.get());
        assertSame(bob, monitor.getStaticFieldLabel(own));

        var instanceFields = DirectoryKeeper.getInstance().getInstanceFieldDirectory();
        Object first = new Object();
        Object second = new Object();
        long keptField = instanceFields.registerField("Owner", "kept");
        // Labels are kept per container, so second, which was never set, reads as Bottom.
        monitor.setInstanceFieldLabel(keptField, first, alice);
        // The last argument is joined in: alice with Bottom stays alice, and alice with bob gives
        // Top.
        assertSame(alice, monitor.getInstanceFieldLabel(keptField, first, BOTTOM));
        assertSame(BOTTOM, monitor.getInstanceFieldLabel(keptField, second, BOTTOM));
        assertSame(TOP, monitor.getInstanceFieldLabel(keptField, first, bob));
        // A container that hashes by content keeps its field label after it changes.
        var list = new ArrayList<Integer>();
        monitor.setInstanceFieldLabel(keptField, list, alice);
        // Adding an element changes the list's equals and hashCode, and the stored label has to
        // survive that change.
        list.add(1);
        assertSame(alice, monitor.getInstanceFieldLabel(keptField, list, BOTTOM));

        Map<Object, RuntimeLabel> ownLabels = new HashMap<>();
        // The getter and setter take the container first, so the map is keyed by the containing
        // object.
        long ownField = instanceFields.registerField("Owner", "own",
                (Function<Object, RuntimeLabel>) ownLabels::get, (BiConsumer<Object, RuntimeLabel>) ownLabels::put);
        monitor.setInstanceFieldLabel(ownField, first, bob);
        assertSame(bob, ownLabels.get(first));
        assertSame(bob, monitor.getInstanceFieldLabel(ownField, first, BOTTOM));
        // The map holds nothing for second, and the read is expected to give back the alice that
        // was passed in.
        assertSame(alice, monitor.getInstanceFieldLabel(ownField, second, alice));
    }

    @Test
    void callsBetweenInstrumentedMethods() {
        long main = method(true, false, true);
        long staticCallee = method(true, false, true);
        long instanceCallee = method(false, false, true);
        // No call is prepared, so main is entered from non-instrumented code; its id is handed
        // back later to cleanupCall and catchLabel.
        long mainId = monitor.acknowledgeCall(main);

        // The static overload takes the argument labels and then the callee's context, alice.
        monitor.prepareCall(staticCallee, labels(alice, bob), alice);
        assertNotEquals(mainId, monitor.acknowledgeCall(staticCallee));
        assertSame(bob, monitor.getArgumentLabel(1));
        assertSame(alice, monitor.getCurrentContext());
        // bob becomes the return label that the caller reads next.
        monitor.terminateCall(bob);
        assertSame(bob, monitor.getReturnLabel());
        // After cleanupCall with main's id, the context is main's Bottom again, not the callee's
        // alice.
        monitor.cleanupCall(mainId);
        assertSame(BOTTOM, monitor.getCurrentContext());

        // The instance overload puts the receiver's label, alice, before the argument labels.
        monitor.prepareCall(instanceCallee, alice, NO_LABELS, BOTTOM);
        monitor.acknowledgeCall(instanceCallee);
        assertSame(alice, monitor.getInstanceLabel());
        // Top leaves by exception and is read through catchLabel; main's frame is back on top, so
        // its argument 0 reads Bottom.
        monitor.terminateCallWithException(TOP);
        assertSame(TOP, monitor.catchLabel(mainId));
        assertSame(BOTTOM, monitor.getArgumentLabel(0));
    }

    @Test
    void ghostCallsFlowIntoTheNonInstrumentedFrame() {
        // Nothing is prepared before any of the entries below, so each one comes in through the
        // non-instrumented frame.
        long entry = method(false, false, true);
        monitor.acknowledgeCall(entry);
        assertSame(BOTTOM, monitor.getInstanceLabel());
        // The returned alice is expected to flow into that frame, where the next entry reads it.
        monitor.terminateCall(alice);

        monitor.acknowledgeCall(entry);
        // Every argument index, even 3, and the context now read alice.
        assertSame(alice, monitor.getArgumentLabel(3));
        assertSame(alice, monitor.getCurrentContext());
        // The context goes back to Bottom, while bob joins the frame's alice, so the third entry
        // sees Top.
        monitor.terminateCallWithException(bob);
        assertSame(BOTTOM, monitor.getCurrentContext());

        monitor.acknowledgeCall(entry);
        assertSame(TOP, monitor.getInstanceLabel());
    }

    @Test
    void callsToNonInstrumentedMethods() {
        long main = method(true, false, true);
        long library = method(false, false, false);
        long callback = method(true, false, true);
        long mainId = monitor.acknowledgeCall(main);

        // library is not instrumented, so its receiver label alice is expected to become the
        // context; isEqualTo sees through proxies, where identity would not.
        monitor.prepareCall(library, alice, labels(BOTTOM), BOTTOM);
        assertTrue(monitor.isEqualTo(alice, monitor.getCurrentContext()));

        // A callback entered while the library runs reads the library frame's alice as its
        // argument.
        monitor.acknowledgeCall(callback);
        assertTrue(monitor.isEqualTo(alice, monitor.getArgumentLabel(0)));
        // bob is joined with alice in the library frame, so the context, the return label and the
        // catch label each read Top.
        monitor.terminateCall(bob);

        assertTrue(monitor.isEqualTo(TOP, monitor.getCurrentContext()));
        assertTrue(monitor.isEqualTo(TOP, monitor.getReturnLabel()));
        assertTrue(monitor.isEqualTo(TOP, monitor.catchLabel(mainId)));
        // Reading the catch label with main's id puts main's Bottom context back.
        assertSame(BOTTOM, monitor.getCurrentContext());
    }

    @Test
    void staticInitializerRunsInAContextOfItsOwn() {
        long main = method(true, false, true);
        long initializer = method(true, true, true);
        long mainId = monitor.acknowledgeCall(main);
        monitor.startNewContext(alice);

        // The initializer gets its own id and runs under the alice context that was current when
        // it began.
        assertNotEquals(mainId, monitor.acknowledgeStaticInitializerCall(initializer));
        assertSame(alice, monitor.getCurrentContext());
        // Reading an argument inside a static initializer is expected to be refused.
        assertThrows(UnsupportedOperationException.class, () -> monitor.getArgumentLabel(0));
        monitor.terminateCall();

        // With the initializer's frame gone, popping returns main's alice and main's argument 0
        // reads Bottom again.
        assertSame(alice, monitor.terminateCurrentContext());
        assertSame(BOTTOM, monitor.getArgumentLabel(0));
    }

    @Test
    void assignmentChecks() {
        var staticField = DirectoryKeeper.getInstance().getStaticFieldDirectory().registerField("Owner", "checked");
        var instanceField = DirectoryKeeper.getInstance().getInstanceFieldDirectory().registerField("Owner", "checked");
        var instance = new Object();
        var array = monitor.newArrayLabel(BOTTOM, labels(BOTTOM), new int[]{2});
        // Index 1 holds alice and index 0 keeps the container's Bottom, which gives one passing
        // and one failing array target.
        monitor.setLabelAt(array, 1, alice);
        monitor.setStaticFieldLabel(staticField, alice);
        // testAssignment(bob) fails against the alice context, yet testAssignment(bob, BOTTOM)
        // passes, so the trailing label changes what the target is checked against.
        monitor.startNewContext(alice);

        monitor.testAssignment(alice);
        monitor.testArrayAssignment(array, 1);
        monitor.testStaticFieldAssignment(staticField);
        // The only difference from the failing call below is the container label: alice passes,
        // Bottom fails.
        monitor.testInstanceFieldAssignment(instanceField, instance, alice);
        monitor.testAssignment(bob, BOTTOM);
        monitor.testArrayAssignment(array, 0, BOTTOM);
        monitor.testStaticFieldAssignment(staticField, alice);
        monitor.testInstanceFieldAssignment(instanceField, instance, BOTTOM, BOTTOM);

        assertThrows(InformationLeakException.class, () -> monitor.testAssignment(bob));
        assertThrows(InformationLeakException.class, () -> monitor.testArrayAssignment(array, 0));
        assertThrows(InformationLeakException.class, () -> monitor.testStaticFieldAssignment(staticField, bob));
        assertThrows(InformationLeakException.class,
                () -> monitor.testInstanceFieldAssignment(instanceField, instance, BOTTOM));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    void latticeOrderSeesThroughProxiesAndArrays() {
        // Two proxies deep, yet still equal to alice once unwrapped; the array label next compares
        // as its container, alice.
        var proxyOfProxy = new ProxyLabel(new ProxyLabel(alice));
        var array = new ArrayLabel(alice, labels(BOTTOM), new int[]{1});
        assertTrue(monitor.isEqualTo(proxyOfProxy, alice));
        assertTrue(monitor.isEqualTo(array, proxyOfProxy));
        assertTrue(monitor.isIncomparable(array, bob));
        assertTrue(monitor.isLowerThan(BOTTOM, array));
        assertTrue(monitor.isGreaterThan(TOP, proxyOfProxy));

        // A bound is returned as given, so a proxy pushed as a context stays live.
        assertSame(proxyOfProxy, monitor.computeLeastUpperBound(proxyOfProxy, alice));
        assertSame(proxyOfProxy, monitor.computeLeastUpperBound(BOTTOM, proxyOfProxy));
        // The meet of Top with the array gives the array label itself, not its container.
        assertSame(array, monitor.computeGreatestLowerBound(TOP, array));
        ((ProxyLabel) proxyOfProxy.getProxiedLabel()).setProxiedLabel(bob);
        // Pointing the inner proxy at bob changes what every holder of the outer proxy sees.
        assertTrue(monitor.isIncomparable(proxyOfProxy, alice));
    }

    @Test
    void mergeOfManyLabelsSkipsNullsAndRefusesNone() {
        // Nulls are skipped and the remaining labels are joined: alice with bob is Top.
        assertSame(TOP, monitor.computeLeastUpperBound(null, alice, null, bob));
        assertSame(BOTTOM, monitor.computeGreatestLowerBound(alice, null, bob));
        // With no labels, or only nulls, there is nothing to merge, so the call throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> monitor.computeLeastUpperBound(NO_LABELS));
        assertThrows(IllegalArgumentException.class, () -> monitor.computeGreatestLowerBound(labels(null, null)));
    }

    @Test
    void returnLabelIsReadOnce() {
        long callee = method(true, false, true);
        // An outer instrumented frame is entered first, because caller hooks are refused when no
        // instrumented frame is on top.
        monitor.acknowledgeCall(method(true, false, true));
        monitor.prepareCall(callee, NO_LABELS, BOTTOM);
        monitor.acknowledgeCall(callee);
        monitor.terminateCall(alice);
        assertSame(alice, monitor.getReturnLabel());
        // The first read uses up the return label, so a second read throws IllegalStateException.
        assertThrows(IllegalStateException.class, monitor::getReturnLabel);
    }

    @Test
    void callerHooksAreRefusedWhileNonInstrumentedCodeIsOnTop() {
        long callee = method(true, false, true);
        assertThrows(IllegalStateException.class, () -> monitor.prepareCall(callee, NO_LABELS, BOTTOM));
        assertThrows(IllegalStateException.class, () -> monitor.getArgumentLabel(0));

        monitor.acknowledgeCall(method(true, false, true));
        // Once a call to a non-instrumented method is prepared, prepareCall and terminateCall are
        // refused.
        monitor.prepareCall(method(true, false, false), NO_LABELS, BOTTOM);
        assertThrows(IllegalStateException.class, () -> monitor.prepareCall(callee, NO_LABELS, BOTTOM));
        assertThrows(IllegalStateException.class, () -> monitor.terminateCall(alice));
    }

    @Test
    void callInstrumentedWhileOpenBehavesAsInstrumented() {
        var executable = new Executable(true, false, false);
        long callee = DirectoryKeeper.getInstance().getMethodDirectory().registerExecutable(executable);
        long mainId = monitor.acknowledgeCall(method(true, false, true));
        // The call is prepared while the callee is not yet instrumented, and it is marked
        // instrumented only afterwards.
        monitor.prepareCall(callee, labels(alice, bob), BOTTOM);
        executable.setInstrumented();

        // The entry is expected to take up the prepared call as it would for an instrumented
        // callee: the context stays Bottom and both argument labels come through.
        monitor.acknowledgeCall(callee);
        assertTrue(monitor.isEqualTo(BOTTOM, monitor.getCurrentContext()));
        assertSame(alice, monitor.getArgumentLabel(0));
        assertSame(bob, monitor.getArgumentLabel(1));
        monitor.terminateCall(alice);
        assertSame(alice, monitor.getReturnLabel());
        monitor.cleanupCall(mainId);
        assertSame(BOTTOM, monitor.getCurrentContext());

        var instanceExecutable = new Executable(false, false, false);
        long instanceCallee = DirectoryKeeper.getInstance().getMethodDirectory().registerExecutable(instanceExecutable);
        // The same holds for an instance method, whose receiver label alice is seen inside.
        monitor.prepareCall(instanceCallee, alice, labels(bob), BOTTOM);
        instanceExecutable.setInstrumented();
        monitor.acknowledgeCall(instanceCallee);
        assertTrue(monitor.isEqualTo(BOTTOM, monitor.getCurrentContext()));
        assertSame(alice, monitor.getInstanceLabel());
    }
}
