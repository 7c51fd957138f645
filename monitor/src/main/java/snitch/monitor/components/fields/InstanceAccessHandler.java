/*
 * Reads and writes labels of instance fields. Instrumented fields use the getter and setter
 * functions registered in the instance field directory. Other fields use an internal map keyed by
 * the object, compared by identity, together with the field's two-string description from the
 * directory. Every read joins the stored label, or Bottom when there is none, with the container's
 * label.
 */
package snitch.monitor.components.fields;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import snitch.labels.RuntimeLabel;
import snitch.labels.standard.Bottom;
import snitch.monitor.components.engine.LabelLogicUnit;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.utils.Pair;

class InstanceAccessHandler {

    private final LabelLogicUnit labelLogicUnit;
    /**
     * Distinct but equal objects get separate entries, because the key compares the object part by
     * identity.
     */
    private final Map<Pair<Object, Pair<String, String>>, RuntimeLabel> nonInstrumented;

    public InstanceAccessHandler(LabelLogicUnit labelLogicUnit) {
        this.labelLogicUnit = labelLogicUnit;
        this.nonInstrumented = new HashMap<>();
    }

    public RuntimeLabel getLabel(long fieldHandle, Object containerInstance, RuntimeLabel containerLabel) {
        RuntimeLabel fieldLabel;
        if (DirectoryKeeper.getInstance().getInstanceFieldDirectory().isInstrumentedField(fieldHandle)) {
            fieldLabel = getInstrumentedFieldLabel(fieldHandle, containerInstance);
        } else {
            fieldLabel = getNonInstrumentedFieldLabel(fieldHandle, containerInstance);
        }
        // A null label from an instrumented getter becomes Bottom before the join, so the result
        // is at least the container label.
        return labelLogicUnit.computeLeastUpperBound(Objects.requireNonNullElse(fieldLabel, Bottom.getInstance()), containerLabel);
    }

    @SuppressWarnings("unchecked")
    private RuntimeLabel getInstrumentedFieldLabel(long fieldHandle, Object containerInstance) {
        var labelGetter = (Function<Object, RuntimeLabel>)
                DirectoryKeeper.getInstance().getInstanceFieldDirectory().getLabelGetter(fieldHandle);
        return labelGetter.apply(containerInstance);
    }

    private RuntimeLabel getNonInstrumentedFieldLabel(long fieldHandle, Object containerInstance) {
        RuntimeLabel fieldLabel;
        var key = keyOf(fieldHandle, containerInstance);
        // The first read of an unseen field stores Bottom, and later reads return that entry until
        // setLabel replaces it.
        if ((fieldLabel = nonInstrumented.get(key)) == null) {
            nonInstrumented.put(key, fieldLabel = Bottom.getInstance());
        }
        return fieldLabel;
    }

    public void setLabel(long fieldHandle, Object containerInstance, RuntimeLabel labelToSet) {
        if (DirectoryKeeper.getInstance().getInstanceFieldDirectory().isInstrumentedField(fieldHandle)) {
            setInstrumentedFieldLabel(fieldHandle, containerInstance, labelToSet);
        } else {
            setNonInstrumentedFieldLabel(fieldHandle, containerInstance, labelToSet);
        }
    }

    @SuppressWarnings("unchecked")
    private void setInstrumentedFieldLabel(long fieldHandle, Object containerInstance, RuntimeLabel labelToSet) {
        var labelSetter = (BiConsumer<Object, RuntimeLabel>)
                DirectoryKeeper.getInstance().getInstanceFieldDirectory().getLabelSetter(fieldHandle);
        labelSetter.accept(containerInstance, labelToSet);
    }

    private void setNonInstrumentedFieldLabel(long fieldHandle, Object containerInstance, RuntimeLabel labelToSet) {
        nonInstrumented.put(keyOf(fieldHandle, containerInstance), labelToSet);
    }

    /**
     * Pair gets custom hash and equality functions so that the object part uses identity instead
     * of its own equals and hashCode.
     */
    private Pair<Object, Pair<String, String>> keyOf(long fieldHandle, Object containerInstance) {
        return new Pair<>(
                containerInstance,
                DirectoryKeeper.getInstance().getInstanceFieldDirectory().getField(fieldHandle),
                this::keyHashCode,
                this::keyEquals
        );
    }

    private int keyHashCode(Pair<Object, Pair<String, String>> key) {
        // Mixes the object's identity hash with the field pair's ordinary hash, matching keyEquals
        // so equal keys hash alike.
        return System.identityHashCode(key.left()) ^ key.right().hashCode();
    }

    private boolean keyEquals(Pair<Object,Pair<String, String>> pair, Object object) {
        // Objects are matched with ==, field pairs with equals, and anything that is not a Pair
        // never matches.
        return object instanceof Pair otherPair && pair.left() == otherPair.left() && pair.right().equals(otherPair.right());
    }
}
