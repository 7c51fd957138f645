/*
 * Holds one shared set of directories, one for instance fields, one for static fields and one for
 * methods, so that registrations by the instrumented program and lookups by the monitor reach the
 * same lists.
 */
package snitch.monitor.directories;

/**
 * Holds the one set of directories that the instrumented program fills and the monitor reads.
 */
public final class DirectoryKeeper {

    /**
     * Created once, when the class is initialized, so getInstance never returns null.
     */
    private static final DirectoryKeeper INSTANCE = new DirectoryKeeper();

    private final FieldDirectory instanceFieldDirectory = new FieldDirectory();
    private final FieldDirectory staticFieldDirectory = new FieldDirectory();
    private final MethodDirectory methodDirectory = new MethodDirectory();

    private DirectoryKeeper() {
    }

    public static DirectoryKeeper getInstance() {
        return INSTANCE;
    }

    public FieldDirectory getInstanceFieldDirectory() {
        return instanceFieldDirectory;
    }

    public FieldDirectory getStaticFieldDirectory() {
        return staticFieldDirectory;
    }

    public MethodDirectory getMethodDirectory() {
        return methodDirectory;
    }
}
