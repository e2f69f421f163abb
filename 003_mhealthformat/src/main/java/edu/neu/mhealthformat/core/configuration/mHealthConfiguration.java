/*
 * Base for the configuration files: rows are collected as comma-joined strings, and toCsvString
 * writes the header, when not empty, then each row, separated by the platform line separator.
 */
package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.util.ArrayList;
import java.util.StringJoiner;

public abstract class mHealthConfiguration {
    protected ArrayList<String> configurationList;

    public mHealthConfiguration(){
        configurationList = new ArrayList<>();
    }

    public abstract String getHeader();
    public abstract String getFileName();


    /**
     * One call makes one row; values are joined as given with no quoting, so a value holding a
     * comma adds a column.
     */
    public void addConfiguration(String... configurations){
        final StringJoiner joiner = new StringJoiner(GeneralConvention.DELIMITER);
        for(String s: configurations){
            joiner.add(s);
        }
        configurationList.add(joiner.toString());
    }


    public String toCsvString(){
        final StringJoiner joiner = new StringJoiner(System.getProperty("line.separator"));
        if(!this.getHeader().isEmpty()){
            joiner.add(this.getHeader());
        }
        for(String s: configurationList){
            joiner.add(s);
        }
        return joiner.toString();
    }

}
