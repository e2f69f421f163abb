/*
 * Holds one three-axis acceleration sample with its millisecond timestamp and turns it into a CSV
 * row for the mHealth SENSOR file type. The constructors and setSensorType/setSensorId fill the
 * inherited section1 from the sensor type plus DATA_TYPE and section2 from the sensor id.
 * getHeader and tomHealthRow give the column header and one matching data row. Instances are
 * mutable, so a converter can reuse one object and overwrite the timestamp and x, y, z for each
 * sample.
 */
package edu.neu.mhealthformat.core.entity.sensor;

import edu.neu.mhealthformat.MHealthDirectory;
import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.entity.mHealthEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccelerometerRaw extends mHealthEntity {
    /**
     * Column order matches the row built in tomHealthRow: time first, then x, y and z.
     */
    private final static String header = "HEADER_TIME_STAMP,X_ACCELATION_METERS_PER_SECOND_SQUARED,Y_ACCELATION_METERS_PER_SECOND_SQUARED,Z_ACCELATION_METERS_PER_SECOND_SQUARED";
    /**
     * Appended to the sensor type to form section1, e.g. "Phone" gives
     * "Phone-ACCELERATION-CALIBRATED".
     */
    public static final String DATA_TYPE = "ACCELERATION-CALIBRATED";

    private long timestamp;

    private float rawx;
    private float rawy;
    private float rawz;


    /**
     * Leaves timestamp and x, y, z at 0, so callers set them with the setters before writing a
     * row.
     */
    public AccelerometerRaw(MHealthDirectory directory, String participant, String sensorType, String sensorid) {
        super(directory, participant);
        this.section1 = sensorType + "-" + DATA_TYPE;
        this.section2 = sensorid;
    }


    /**
     * Stamps the sample with the current wall-clock time in epoch milliseconds.
     */
    public AccelerometerRaw(MHealthDirectory directory, String participant, String sensorType, String sensorid, float x, float y, float z) {
        super(directory, participant);
        this.rawx = x;
        this.rawy = y;
        this.rawz = z;
        this.timestamp = System.currentTimeMillis();

        this.section1 = sensorType + "-" + DATA_TYPE;
        this.section2 = sensorid;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getRawx() {
        return rawx;
    }

    public void setRawx(float rawx) {
        this.rawx = rawx;
    }

    public float getRawy() {
        return rawy;
    }

    public void setRawy(float rawy) {
        this.rawy = rawy;
    }

    public float getRawz() {
        return rawz;
    }

    public void setRawz(float rawz) {
        this.rawz = rawz;
    }

    /**
     * section1 is rebuilt from scratch, so calling this again replaces the earlier type instead of
     * adding to it.
     */
    public void setSensorType(String sensorType) {
        this.section1 = sensorType + "-" + DATA_TYPE;
    }

    public void setSensorId(String sensorId) {
        this.section2 = sensorId;
    }

    @Override
    public GeneralConvention.MHEALTH_FILE_TYPE getEntityType() {
        return GeneralConvention.MHEALTH_FILE_TYPE.SENSOR;
    }

    @Override
    public String tomHealthRow() {
        // The epoch-millisecond timestamp is formatted in the JVM's default time zone. Example: x
        // 0.5, y -1.0, z 9.81 gives "<date time>.SSS,0.5,-1.0,9.81".
        Date date = new Date(this.getTimestamp());
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String dateTimeString = formatter2.format(date);
        dateTimeString += "," + getRawx() + "," + getRawy() + "," + getRawz();
        return dateTimeString;
    }

    @Override
    public String getHeader() {
        return header;
    }

}
