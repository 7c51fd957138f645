/**
 * Small value types shared by the monitor and its directories.
 */
module snitch.utils {
    exports snitch.utils;
}
