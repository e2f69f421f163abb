/*
 * Describes the sensor list file, Sensors.csv, for the shared CSV renderer: getHeader joins
 * seventeen column names with the comma delimiter and getFileName returns the fixed name. Rows
 * come from the inherited addConfiguration, and nothing here checks that a row has seventeen
 * values or that they follow the header order.
 */
package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.util.StringJoiner;

public class SensorsConfiguration extends mHealthConfiguration {

    public static final String SENSORS_CONFIGURATION_FILE = "Sensors.csv";
    public static final String COL_SENSOR_TYPE = "SENSOR_TYPE";
    public static final String COL_SENSOR_ID = "SENSOR_ID";
    public static final String COL_SENSOR_MODEL = "MODEL";
    public static final String COL_VENDOR = "VENDOR";
    public static final String COL_FIRMWARE = "FIRMWARE";
    public static final String COL_DESCRIPTION = "DESCRIPTION";
    public static final String COL_NICKNAME = "NICKNAME";
    public static final String COL_NOTES = "NOTES";
    public static final String COL_TYPE_OF_DATA = "TYPE_OF_DATA";
    public static final String COL_SAMPLING_RATE = "SAMPLING_RATE_HZ";
    public static final String COL_NUMBER_OF_AXES = "NUMBER_OF_AXES";
    public static final String COL_RANGE_MINIMUM = "RANGE_MINIMUM";
    public static final String COL_RANGE_MAXIMUM = "RANGE_MAXIMUM";
    public static final String COL_G_RANGE = "G_RANGE";
    public static final String COL_CALIBRATION = "CALIBRATION";
    public static final String COL_BITS = "BITS";
    public static final String COL_EPOCH_SECONDS = "EPOCH_SECONDS";

    public SensorsConfiguration(){
        super();
    }




    /**
     * This column order is the order values must follow in each row; COL_SENSOR_MODEL writes MODEL
     * and COL_SAMPLING_RATE writes SAMPLING_RATE_HZ, so the constant names differ from the header
     * text.
     */
    public String getHeader(){
        StringJoiner joiner = new StringJoiner(GeneralConvention.DELIMITER);
        joiner.add(COL_SENSOR_TYPE)
                .add(COL_SENSOR_ID)
                .add(COL_SENSOR_MODEL)
                .add(COL_VENDOR)
                .add(COL_FIRMWARE)
                .add(COL_DESCRIPTION)
                .add(COL_NICKNAME)
                .add(COL_NOTES)
                .add(COL_TYPE_OF_DATA)
                .add(COL_SAMPLING_RATE)
                .add(COL_NUMBER_OF_AXES)
                .add(COL_RANGE_MINIMUM)
                .add(COL_RANGE_MAXIMUM)
                .add(COL_G_RANGE)
                .add(COL_CALIBRATION)
                .add(COL_BITS)
                .add(COL_EPOCH_SECONDS);
        return joiner.toString();
    }

    /**
     * Always the same name, unlike the ontology file whose name depends on the annotation set.
     */
    public String getFileName(){
        return SENSORS_CONFIGURATION_FILE;
    }


}
