/*
 * Groups string constants naming the supported sensor devices; any of them can be passed as the
 * sensorType that SensorEntity joins into section1 with hyphens.
 */
package edu.neu.mhealthformat.core.entity.sensor;

/**
 * Supported sensor type
 */
public class SensorTypes {
    public static final String ANDROID_WEAR = "AndroidWear";
    public static final String ANDROID_PHONE = "AndroidPhone";
    public static final String ACTIGRAPH_GT3XPLUS = "ActigraphGT3XPlus";
    public static final String ACTIGRAPH_GT9X = "ActigraphGT9X";
    public static final String ACTIGRAPH_GT3XBT = "ActigraphGT3XBT";
    public static final String ACTIVPAL = "ActivPAL";
    public static final String QSTARZ_GPSBT_Q1000XT = "QstarzGPSBTQ1000XT";

}
