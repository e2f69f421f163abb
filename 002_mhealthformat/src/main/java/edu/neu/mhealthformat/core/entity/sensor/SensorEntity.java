package edu.neu.mhealthformat.core.entity.sensor;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.entity.MHealthEntity;

public abstract class SensorEntity extends MHealthEntity {

    public SensorEntity(MHealthDirectory mHealthDirectory, String dataId, String originaldatafilename, String originaldatatimestamp, String mhealthtimestamp, String milliseconds) {
        super(mHealthDirectory, dataId);
        setupSections(originaldatafilename, originaldatatimestamp, mhealthtimestamp, milliseconds);
    }

    /**
     * This is called from the constructor, so a subclass override runs before that subclass's own
     * fields are initialized.
     */
    protected void setupSections(String originaldatafilename, String originaldatatimestamp, String mhealthtimestamp, String milliseconds) {
        // With filename "raw", original timestamp "100", mhealth timestamp "200" and milliseconds
        // "5", section1 is "raw-100-200" and section2 is "5-100".
        this.section1 = originaldatafilename + "-" + originaldatatimestamp + "-" + mhealthtimestamp;
        this.section2 = milliseconds + "-" + originaldatatimestamp;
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
