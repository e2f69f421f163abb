/*
 * Represents a sensor annotation entity for one participant in an mHealth directory. It reports
 * the ANNOTATION file type and a fixed CSV header.
 */
package edu.neu.mhealthformat.core.entity.annotation;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.entity.MHealthEntity;

public class SensorAnnotationEntity extends MHealthEntity {
    /**
     * Seven comma-separated column names; getHeader returns this same constant for every instance.
     */
    public static final String header = "HEADER_TIME_STAMP,START_TIME,STOP_TIME,FIRMWARE,SIDE_OF_BODY,LOCATION,BODY_ATTACHMENT";


    public SensorAnnotationEntity(MHealthDirectory mHealthDirectory, String participantId) {
        super(mHealthDirectory, participantId);
    }

    @Override
    public GeneralConvention.MHEALTH_FILE_TYPE getEntityType() {
        return GeneralConvention.MHEALTH_FILE_TYPE.ANNOTATION;
    }

    @Override
    public String tomHealthRow() {
        return null;
    }

    @Override
    public String getHeader() {
        return header;
    }


}
