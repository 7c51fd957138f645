/**
 * Declares the monitor module and its required modules, and exports package snitch.monitor.
 */
module snitch.monitor {
    requires snitch.utils;
    requires snitch.labels.dynamic;
    requires snitch.monitor.directories;
    requires snitch.monitor.language;
    requires java.sql;
    exports snitch.monitor;
}
