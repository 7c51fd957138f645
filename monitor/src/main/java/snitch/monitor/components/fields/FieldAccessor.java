/*
 * Declares reading and writing instance and static field labels by a long field handle; instance
 * reads also take the container's label.
 */
package snitch.monitor.components.fields;

import snitch.labels.RuntimeLabel;

public interface FieldAccessor {

    RuntimeLabel getInstanceFieldLabel(long fieldHandle, Object containerInstance, RuntimeLabel containerLabel);

    void setInstanceFieldLabel(long fieldHandle, Object containerInstance, RuntimeLabel labelToSet);

    RuntimeLabel getStaticFieldLabel(long fieldHandle);

    void setStaticFieldLabel(long fieldHandle, RuntimeLabel labelToSet);
}
