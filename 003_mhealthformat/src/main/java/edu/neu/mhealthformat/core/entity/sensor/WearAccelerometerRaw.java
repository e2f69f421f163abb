/*
 * Smartwatch accelerometer sample that fixes the sensor type to "SmartWatch", so section1 becomes
 * "SmartWatch-ACCELERATION-CALIBRATED". The constructors differ only in where the timestamp comes
 * from and whether values are set at all.
 */
package edu.neu.mhealthformat.core.entity.sensor;

import edu.neu.mhealthformat.MHealthDirectory;

public class WearAccelerometerRaw extends AccelerometerRaw {
    public final static String SENSOR_TYPE = "SmartWatch";



    /**
     * Uses the caller's timestamp, which suits replaying recorded data such as decoded binary
     * records.
     */
    public WearAccelerometerRaw(MHealthDirectory directory, String participant, String phoneSerial, long timestamp,
                                float rawx, float rawy, float rawz) {
        super(directory, participant, SENSOR_TYPE, phoneSerial);
        setRawx(rawx);
        setRawy(rawy);
        setRawz(rawz);
        setTimestamp(timestamp);
    }


    /**
     * Stamps the sample with the current time at construction.
     */
    public WearAccelerometerRaw(MHealthDirectory directory, String participant, String sensorid, float x, float y, float z) {
        super(directory, participant, SENSOR_TYPE, sensorid);
        setRawx(x);
        setRawy(y);
        setRawz(z);
        setTimestamp(System.currentTimeMillis());
    }

    public WearAccelerometerRaw(MHealthDirectory directory, String participant, String sensorid) {
        super(directory, participant, SENSOR_TYPE, sensorid);
        // Reassigns the same section values the superclass constructor has already set from
        // SENSOR_TYPE and sensorid.
        this.section1 = SENSOR_TYPE + "-" + DATA_TYPE;
        this.section2 = sensorid;
    }
}
