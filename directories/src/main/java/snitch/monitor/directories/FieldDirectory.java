package snitch.monitor.directories;

import java.util.ArrayList;
import java.util.List;

import snitch.utils.Pair;

/**
 * Fields by handle, in registration order. An instrumented field keeps its label itself, through
 * the getter and setter given here; the monitor keeps the labels of the others.
 */
public class FieldDirectory {

    private record Field(Pair<String, String> ownerAndName, Object labelGetter, Object labelSetter,
            boolean instrumented) {
    }

    private final List<Field> fields = new ArrayList<>();

    /**
     * Registers a field that is not instrumented and returns its handle.
     */
    public long registerField(String owner, String name) {
        return register(new Field(new Pair<>(owner, name), null, null, false));
    }

    /**
     * Registers an instrumented field. For an instance field the getter is a
     * {@code Function<Object, RuntimeLabel>} and the setter a {@code BiConsumer<Object, RuntimeLabel>}
     * of the container; for a static field a {@code Supplier<RuntimeLabel>} and a
     * {@code Consumer<RuntimeLabel>}.
     */
    public long registerField(String owner, String name, Object labelGetter, Object labelSetter) {
        return register(new Field(new Pair<>(owner, name), labelGetter, labelSetter, true));
    }

    private long register(Field field) {
        fields.add(field);
        return fields.size() - 1;
    }

    public boolean isInstrumentedField(long handle) {
        return fields.get((int) handle).instrumented();
    }

    /**
     * Returns the field's owner and name.
     */
    public Pair<String, String> getField(long handle) {
        return fields.get((int) handle).ownerAndName();
    }

    public Object getLabelGetter(long handle) {
        return fields.get((int) handle).labelGetter();
    }

    public Object getLabelSetter(long handle) {
        return fields.get((int) handle).labelSetter();
    }
}
