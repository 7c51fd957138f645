/**
 * Security labels and the lattice that orders them.
 */
module snitch.labels.dynamic {
    exports snitch.labels;
    exports snitch.labels.standard;
}
