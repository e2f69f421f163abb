package com.belvero.data.converter.gt3x;

/**
 * Stand-in for the maker's GT3X converter, which is not served: the device and sensor types of an
 * Actigraph serial number, with the mapping that 002's ActigraphConverter uses.
 */
public class GT3XUtils {

    public enum DeviceType {
        UNKNOWN, GT3XPLUS, ACTISLEEPPLUS, WGT3XPLUS, WGT3XBT, WACTISLEEPPLUS, WACTISLEEPBT, GT9XLINK
    }

    private static final String[][] SERIAL_PREFIXES = {
            {"NEO", "GT3XPLUS"}, {"MRA", "ACTISLEEPPLUS"}, {"CLE", "WGT3XPLUS"}, {"MOS0", "WGT3XBT"},
            {"MOS2", "WGT3XBT"}, {"MOS3", "WACTISLEEPPLUS"}, {"MOS4", "WACTISLEEPBT"}, {"TAS", "GT9XLINK"}};

    public static DeviceType getDeviceType(String serialNumber) {
        for (String[] prefix : SERIAL_PREFIXES) {
            if (serialNumber.startsWith(prefix[0])) {
                return DeviceType.valueOf(prefix[1]);
            }
        }
        return DeviceType.UNKNOWN;
    }

    public static String getSensorType(String deviceType) {
        if (deviceType.startsWith("W") || deviceType.startsWith("w")) {
            return "Actigraph" + deviceType.substring(1);
        }
        return deviceType.equalsIgnoreCase("GT9XLink") ? "ActigraphGT9X" : "Actigraph" + deviceType;
    }
}
