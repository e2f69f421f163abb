/*
 * Phone-specific accelerometer sample that fixes the sensor type to "Phone" and otherwise behaves
 * like AccelerometerRaw.
 */
package edu.neu.mhealthformat.core.entity.sensor;

import edu.neu.mhealthformat.MHealthDirectory;

public class PhoneAccelerometerRaw extends AccelerometerRaw {
    public final static String SENSOR_TYPE = "Phone";


    public PhoneAccelerometerRaw(MHealthDirectory dir, String participant, String phoneID) {
        super(dir, participant, SENSOR_TYPE, phoneID);
    }

    /**
     * Sets values through the setters and stamps the sample with the current time instead of
     * taking a timestamp from the caller.
     */
    public PhoneAccelerometerRaw(MHealthDirectory directory, String participant, String sensorid, float x, float y, float z) {
        super(directory, participant, SENSOR_TYPE, sensorid);
        setRawx(x);
        setRawy(y);
        setRawz(z);
        setTimestamp(System.currentTimeMillis());
    }
}
