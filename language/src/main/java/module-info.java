/**
 * Label expressions, built by the monitor and evaluated against a lattice.
 */
module snitch.monitor.language {
    requires transitive snitch.labels.dynamic;
    exports snitch.monitor.language;
}
