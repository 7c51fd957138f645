package snitch.monitor.directories;

/**
 * What the monitor needs to know of a method: whether it is static, a static initializer, and
 * instrumented.
 */
public class Executable {

    private final boolean isStatic;
    private final boolean isInitializer;
    private boolean isInstrumented;

    public Executable(boolean isStatic, boolean isInitializer, boolean isInstrumented) {
        this.isStatic = isStatic;
        this.isInitializer = isInitializer;
        this.isInstrumented = isInstrumented;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public boolean isInitializer() {
        return isInitializer;
    }

    public boolean isInstrumented() {
        return isInstrumented;
    }

    /**
     * Marks the method instrumented for good; a call prepared while it was not sees this on its
     * next check.
     */
    public void setInstrumented() {
        isInstrumented = true;
    }
}
