/*
 * Reads and writes labels of static fields. Instrumented fields go through the supplier and
 * consumer registered in the static field directory. Other fields go through a map keyed by the
 * field's two-string description. Unlike instance reads, results are not joined with any other
 * label.
 */
package snitch.monitor.components.fields;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import snitch.labels.RuntimeLabel;
import snitch.labels.standard.Bottom;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.utils.Pair;

class StaticAccessHandler {

    private final Map<Pair<String, String>, RuntimeLabel> nonInstrumented;

    public StaticAccessHandler() {
        this.nonInstrumented = new HashMap<>();
    }

    public RuntimeLabel getLabel(long fieldHandle) {
        if (DirectoryKeeper.getInstance().getStaticFieldDirectory().isInstrumentedField(fieldHandle)) {
            return getInstrumentedFieldLabel(fieldHandle);
        }
        return getNonInstrumentedFieldLabel(fieldHandle);
    }

    @SuppressWarnings("unchecked")
    private RuntimeLabel getInstrumentedFieldLabel(long fieldHandle) {
        var labelGetter = (Supplier<RuntimeLabel>)
                DirectoryKeeper.getInstance().getStaticFieldDirectory().getLabelGetter(fieldHandle);
        // A null from the getter is reported as Bottom, the same default the map path uses.
        return Objects.requireNonNullElse(labelGetter.get(), Bottom.getInstance());
    }

    private RuntimeLabel getNonInstrumentedFieldLabel(long fieldHandle) {
        RuntimeLabel fieldLabel;
        var field = DirectoryKeeper.getInstance().getStaticFieldDirectory().getField(fieldHandle);
        // The first read of an unseen field records Bottom, so the map holds an entry for it from
        // then on.
        if ((fieldLabel = nonInstrumented.get(field)) == null) {
            nonInstrumented.put(field, fieldLabel = Bottom.getInstance());
        }
        return fieldLabel;
    }

    public void setLabel(long fieldHandle, RuntimeLabel labelToSet) {
        if (DirectoryKeeper.getInstance().getStaticFieldDirectory().isInstrumentedField(fieldHandle)) {
            setInstrumentedFieldLabel(fieldHandle, labelToSet);
        } else {
            setNonInstrumentedFieldLabel(fieldHandle,labelToSet);
        }
    }

    @SuppressWarnings("unchecked")
    private void setInstrumentedFieldLabel(long fieldHandle, RuntimeLabel labelToSet) {
        var labelSetter = (Consumer<RuntimeLabel>)
                DirectoryKeeper.getInstance().getStaticFieldDirectory().getLabelSetter(fieldHandle);
        labelSetter.accept(labelToSet);
    }

    private void setNonInstrumentedFieldLabel(long fieldHandle, RuntimeLabel labelToSet) {
        // The key is the directory's field pair, so handles resolving to an equal pair share one
        // label.
        nonInstrumented.put(DirectoryKeeper.getInstance().getStaticFieldDirectory().getField(fieldHandle), labelToSet);
    }
}
