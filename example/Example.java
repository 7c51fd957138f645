/*
 * Does by hand what a monitored run does. main registers two static instrumented methods and one
 * non-instrumented static field, then acknowledges its own entry. It passes a Top-labelled
 * argument to twice through prepareCall, reads the result's label with getReturnLabel, then calls
 * cleanupCall. It then writes the field twice: once under the starting context and once after
 * pushing the returned label as a new context, printing what the monitor answers each time. twice
 * reads the handles that main stores in static fields, so it can run only after main has
 * registered them.
 */
import snitch.labels.RuntimeLabel;
import snitch.labels.standard.Bottom;
import snitch.labels.standard.Top;
import snitch.monitor.InformationLeakException;
import snitch.monitor.Monitor;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.monitor.directories.Executable;

/**
 * Does by hand what an instrumented program does: registers its methods and fields, then calls the
 * monitor around each operation of its main and prints what the monitor answers.
 */
public class Example {

    static int published;

    static long mainHandle;
    static long twiceHandle;
    static long publishedHandle;

    public static void main(String[] args) {
        var directories = DirectoryKeeper.getInstance();
        mainHandle = directories.getMethodDirectory().registerExecutable(new Executable(true, false, true));
        twiceHandle = directories.getMethodDirectory().registerExecutable(new Executable(true, false, true));
        publishedHandle = directories.getStaticFieldDirectory().registerField("Example", "published");

        Monitor monitor = Monitor.getInstance();
        long mainId = monitor.acknowledgeCall(mainHandle);
        System.out.println("main entered from non-instrumented code, context " + monitor.getCurrentContext());

        int secret = 21;
        RuntimeLabel secretLabel = Top.getInstance();
        // Argument labels match twice's parameters by position, so index 0 carries the label of
        // secret.
        monitor.prepareCall(twiceHandle, new RuntimeLabel[]{secretLabel}, monitor.getCurrentContext());
        int doubled = twice(secret);
        RuntimeLabel doubledLabel = monitor.getReturnLabel();
        // Takes the id that acknowledgeCall gave main and comes after getReturnLabel, which reads
        // the label twice left behind.
        monitor.cleanupCall(mainId);
        System.out.println("twice(secret) = " + doubled + " returned with label " + doubledLabel);

        monitor.testStaticFieldAssignment(publishedHandle);
        published = 1;
        System.out.println("public field written under context " + monitor.getCurrentContext() + ": allowed");

        // From here the context is doubledLabel, which came from Top, so if the next check throws,
        // the catch prints the exception's name instead of ending the run.
        monitor.startNewContext(doubledLabel);
        System.out.println("branching on the result, context " + monitor.getCurrentContext());
        if (doubled > 40) {
            try {
                monitor.testStaticFieldAssignment(publishedHandle);
                published = 2;
                System.out.println("public field written under a secret context: allowed");
            } catch (InformationLeakException leak) {
                System.out.println("public field written under a secret context: " + leak.getClass().getSimpleName());
            }
        }
    }

    static int twice(int value) {
        Monitor monitor = Monitor.getInstance();
        monitor.acknowledgeCall(twiceHandle);
        RuntimeLabel valueLabel = monitor.getArgumentLabel(0);
        System.out.println("twice entered, argument label " + valueLabel);
        // The return label is the argument label joined with Bottom, which under MetaLattice is
        // the argument label itself (Top in, Top out); it is set before returning so that main's
        // getReturnLabel can read it.
        monitor.terminateCall(monitor.computeLeastUpperBound(valueLabel, Bottom.getInstance()));
        return value * 2;
    }
}
