/*
 * Abstract base for sensor data entities that reports the SENSOR file type. The constructor
 * derives section1 from sensor type, data type and firmware, and section2 from sensor id and data
 * type. Because the constructor calls the overridable setupSections, a subclass override runs
 * before that subclass's own field initializers.
 */
package edu.neu.mhealthformat.core.entity.sensor;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.entity.MHealthEntity;

public abstract class SensorEntity extends MHealthEntity {

    public SensorEntity(MHealthDirectory mHealthDirectory, String participantId, String sensorType, String dataType, String firmware, String sensorId) {
        super(mHealthDirectory, participantId);
        setupSections(sensorType, dataType, firmware, sensorId);
    }

    protected void setupSections(String sensorType, String dataType, String firmware, String sensorId) {
        // With sensor type "AndroidWear", data type "AccelerationCalibrated", firmware "NA" and
        // sensor id "W1", section1 is "AndroidWear-AccelerationCalibrated-NA" and section2 is
        // "W1-AccelerationCalibrated".
        this.section1 = sensorType + "-" + dataType + "-" + firmware;
        this.section2 = sensorId + "-" + dataType;
    }

    @Override
    public GeneralConvention.MHEALTH_FILE_TYPE getEntityType() {
        return GeneralConvention.MHEALTH_FILE_TYPE.SENSOR;
    }

    @Override
    public String tomHealthRow() {
        return null;
    }

    @Override
    public String getHeader() {
        return null;
    }
}
