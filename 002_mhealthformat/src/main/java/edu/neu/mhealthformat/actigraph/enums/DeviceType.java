package edu.neu.mhealthformat.actigraph.enums;

/**
 * The device type enum model
 */

public enum DeviceType {
    /**
     * getSensorType drops a leading W, so paired names share one sensor type.
     */
    UNKNOWN, GT3XPLUS, ACTISLEEPPLUS, WGT3XPLUS, WGT3XBT, WACTISLEEPPLUS, WACTISLEEPBT, GT9XLINK
}
