/**
 * Where an instrumented program registers the fields and methods it names by handle.
 */
module snitch.monitor.directories {
    requires snitch.utils;
    exports snitch.monitor.directories;
}
