/*
 * Static call that also exposes one argument's label by its index.
 */
package snitch.monitor.components.methods.internal;

import snitch.labels.RuntimeLabel;

interface StaticCall extends  Call
{
    RuntimeLabel getArgumentLabel( final int index);

}
