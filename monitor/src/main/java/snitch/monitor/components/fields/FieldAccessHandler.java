/*
 * Routes field label reads and writes to two handlers, one for instance fields and one for static
 * fields, each identifying a field by a numeric handle. Only the instance handler gets the label
 * logic unit, because its reads combine the field label with the container's label.
 */
package snitch.monitor.components.fields;

import snitch.labels.RuntimeLabel;
import snitch.monitor.components.engine.LabelLogicUnit;

public class FieldAccessHandler implements FieldAccessor {

    private final InstanceAccessHandler instanceFieldAccessHandler;
    private final StaticAccessHandler staticFieldAccessHandler;

    public FieldAccessHandler(LabelLogicUnit labelLogicUnit) {
        this.instanceFieldAccessHandler = new InstanceAccessHandler(labelLogicUnit);
        this.staticFieldAccessHandler = new StaticAccessHandler();
    }

    /**
     * The returned label is already joined with instanceLabel, not the raw stored field label.
     */
    public RuntimeLabel getInstanceFieldLabel(long handle, Object instance, RuntimeLabel instanceLabel) {
        return instanceFieldAccessHandler.getLabel(handle, instance, instanceLabel);
    }

    public void setInstanceFieldLabel(long handle, Object instance, RuntimeLabel newLabel) {
        instanceFieldAccessHandler.setLabel(handle, instance, newLabel);
    }

    public RuntimeLabel getStaticFieldLabel(long handle) {
        return staticFieldAccessHandler.getLabel(handle);
    }

    public void setStaticFieldLabel(long handle, RuntimeLabel newLabel) {
        staticFieldAccessHandler.setLabel(handle, newLabel);
    }

}
