/*
 * Holds one current sample in mutable fields: callers set the timestamp and the three axes, then
 * use the write methods inherited from SensorEntity. The overrides here supply the CSV header, the
 * CSV row and the 20-byte binary row. decodeRowFromBinary works the other way and overwrites those
 * same fields, so decoding with an instance changes its current sample.
 */
package edu.neu.mhealthformat.core.entity.sensor;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Calibrated accelerometer samples: a timestamp and x, y, z. Files are named
 * "{sensorType}-AccelerationCalibrated-{firmware}.{sensorId}-AccelerationCalibrated.{timestamp}.sensor.csv".
 * A binary row is 20 bytes, big-endian: x, y, z as floats, then the timestamp as a long.
 */
public class AccelerometerCalibrated extends SensorEntity {
    public static final String DATA_TYPE = "AccelerationCalibrated";
    /**
     * The four header columns follow the order of the values that tomHealthRow writes.
     */
    private static final String header = "HEADER_TIME_STAMP,X_ACCELATION_METERS_PER_SECOND_SQUARED,Y_ACCELATION_METERS_PER_SECOND_SQUARED,Z_ACCELATION_METERS_PER_SECOND_SQUARED";

    /**
     * Milliseconds since the epoch, the unit java.util.Date takes.
     */
    private long timestamp;
    private float rawx;
    private float rawy;
    private float rawz;

    public AccelerometerCalibrated(MHealthDirectory mHealthDirectory, String participantId, String sensorType, String firmware, String sensorId) {
        super(mHealthDirectory, participantId, sensorType, DATA_TYPE, firmware, sensorId);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRawx(float rawx) {
        this.rawx = rawx;
    }

    public void setRawy(float rawy) {
        this.rawy = rawy;
    }

    public void setRawz(float rawz) {
        this.rawz = rawz;
    }

    @Override
    public String tomHealthRow() {
        // A new SimpleDateFormat is made on each call because that class keeps state while
        // formatting and is not thread-safe. The time is rendered in the JVM's default zone.
        // Floats print through Float.toString, so 0.5f gives 0.5 and an unset axis gives 0.0.
        return new SimpleDateFormat(GeneralConvention.MHEALTH_TIMESTAMP).format(new Date(timestamp))
                + "," + rawx + "," + rawy + "," + rawz;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public byte[] encodeRowAsBinary() {
        // Three 4-byte floats plus one 8-byte long make the 20 bytes. ByteBuffer writes big-endian
        // by default, so the bytes do not depend on the platform.
        return ByteBuffer.allocate(20).putFloat(rawx).putFloat(rawy).putFloat(rawz).putLong(timestamp).array();
    }

    @Override
    public String decodeRowFromBinary(byte[] binaryRow) {
        // Reads in the same order that encodeRowAsBinary writes. Fewer than 20 bytes throws
        // BufferUnderflowException, and bytes past the twentieth are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(binaryRow);
        rawx = buffer.getFloat();
        rawy = buffer.getFloat();
        rawz = buffer.getFloat();
        timestamp = buffer.getLong();
        return tomHealthRow();
    }
}
