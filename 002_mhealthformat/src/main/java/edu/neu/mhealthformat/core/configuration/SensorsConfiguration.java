/*
 * Describes the sensors CSV file. getFileName returns the fixed name Sensors.csv, and getHeader
 * joins seventeen column names with GeneralConvention.DELIMITER.
 */
package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.io.IOException;

public class SensorsConfiguration extends MHealthConfiguration {
    public final static String SENSORS_CONFIGURATION_FILE = "Sensors.csv";

    /**
     * Some header values differ from the constant names: COL_SENSOR_MODEL is MODEL and
     * COL_SAMPLING_RATE is SAMPLING_RATE_HZ, so code that matches header text must use the values.
     */
    public final static String COL_SENSOR_TYPE = "SENSOR_TYPE";
    public final static String COL_SENSOR_ID = "SENSOR_ID";
    public final static String COL_SENSOR_MODEL = "MODEL";
    public final static String COL_VENDOR = "VENDOR";
    public final static String COL_FIRMWARE = "FIRMWARE";
    public final static String COL_DESCRIPTION = "DESCRIPTION";
    public final static String COL_NICKNAME = "NICKNAME";

    public final static String COL_NOTES = "NOTES";


    public final static String COL_TYPE_OF_DATA = "TYPE_OF_DATA";
    public final static String COL_SAMPLING_RATE = "SAMPLING_RATE_HZ";
    public final static String COL_NUMBER_OF_AXES = "NUMBER_OF_AXES";
    public final static String COL_RANGE_MINIMUM = "RANGE_MINIMUM";
    public final static String COL_RANGE_MAXIMUM = "RANGE_MAXIMUM";
    public final static String COL_G_RANGE = "G_RANGE";
    public final static String COL_CALIBRATION = "CALIBRATION";
    public final static String COL_BITS = "BITS";
    public final static String COL_EPOCH_SECONDS = "EPOCH_SECONDS";

    @Override
    public String getHeader() throws IOException {
        // The argument order here fixes the column order, and NOTES sits eighth. Because the
        // shared delimiter is used, changing GeneralConvention.DELIMITER changes this header too.
        return String.join(GeneralConvention.DELIMITER, COL_SENSOR_TYPE, COL_SENSOR_ID, COL_SENSOR_MODEL, COL_VENDOR,
                COL_FIRMWARE, COL_DESCRIPTION, COL_NICKNAME, COL_NOTES, COL_TYPE_OF_DATA, COL_SAMPLING_RATE,
                COL_NUMBER_OF_AXES, COL_RANGE_MINIMUM, COL_RANGE_MAXIMUM, COL_G_RANGE, COL_CALIBRATION, COL_BITS,
                COL_EPOCH_SECONDS);
    }

    @Override
    public String getFileName() {
        return SENSORS_CONFIGURATION_FILE;
    }
}
