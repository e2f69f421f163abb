/*
 * Models one event for a participant as a CSV record. The type and details passed in fill the
 * inherited section1 and section2 fields, while tomHealthRow formats the creation timestamp, start
 * time, end time and a free-text value into a row that follows the four-column header.
 */
package edu.neu.mhealthformat.core.entity.event;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.entity.MHealthEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventEntity extends MHealthEntity {

    private static final String header = "HEADER_TIME_STAMP,START_TIME,END_TIME,DETAILS";

    protected Date startTime, endTime;
    private String details;
    protected long timestamp;

    /**
     * The details argument only feeds the sections, while description becomes the row's DETAILS
     * column; timestamp records the creation time in epoch milliseconds.
     */
    public EventEntity(MHealthDirectory mHealthDirectory, String participantId, String type, String details, Date startTime, Date endTime,  String description) {
        super(mHealthDirectory, participantId);
        setupSections(type, details);
        this.startTime = startTime;
        this.endTime = endTime;
        this.details = description;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Sets only the sections, so startTime and endTime stay null and timestamp stays 0.
     */
    public EventEntity(MHealthDirectory mHealthDirectory, String participantId, String type, String details) {
        super(mHealthDirectory, participantId);
        setupSections(type, details);
    }

    private void setupSections(String type, String details) {
        this.section1 = type;
        // With type "Sleep" and details "Start", section1 is "Sleep" and section2 is
        // "Start-Sleep".
        this.section2 = details + "-" + type;
    }


    @Override
    public GeneralConvention.MHEALTH_FILE_TYPE getEntityType() {
        return GeneralConvention.MHEALTH_FILE_TYPE.EVENT;
    }

    @Override
    public String tomHealthRow() {
        Date ts =  new Date(timestamp);
        // The pattern keeps millisecond precision and formats in the JVM's default time zone.
        String ht = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(ts);
        String st = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(startTime);
        String et = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(endTime);
        // Values are joined in the same order as the header columns.
        return ht + "," + st + "," + et + "," + details;
    }

    @Override
    public String getHeader() {
        return header;
    }
}
