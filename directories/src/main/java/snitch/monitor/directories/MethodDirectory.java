package snitch.monitor.directories;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods by handle, in registration order.
 */
public class MethodDirectory {

    private final List<Executable> executables = new ArrayList<>();

    /**
     * Registers a method and returns its handle.
     */
    public long registerExecutable(Executable executable) {
        executables.add(executable);
        return executables.size() - 1;
    }

    public Executable getExecutable(long handle) {
        return executables.get((int) handle);
    }
}
