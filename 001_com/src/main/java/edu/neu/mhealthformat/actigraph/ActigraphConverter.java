package edu.neu.mhealthformat.actigraph;

import edu.neu.mhealthformat.actigraph.enums.DeviceType;
import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.entity.sensor.AccelerometerCalibrated;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts Actigraph raw CSV exports into mhealth sensor CSV files, either in one flat folder or
 * in a yyyy/MM/dd/HH folder tree.
 */
public class ActigraphConverter {
    
    public static final String ACTIGRAPH_CSV_TIMESTAMP="MM/dd/yyyy HH:mm:ss.SSS";

    /**
     * Method to parse all Actigraph CSVs to one MHeatlh folder.
     * 
     * @param args [COMMAND] FLAT/MHEALTH_STRUCTURE ACIGRAPH_CSV DESTINATION_FOLDER
     * 
     */
    public static void main(String ...args){
        
        // With no arguments only the usage is printed. Any count other than 0 or 3 does nothing at
        // all.
        if(args.length==0){
            System.out.println("Usage one: [COMMAND] FLAT/MHEALTH_STRUCTURE ACIGRAPH_CSV_FILE DESTINATION_FOLDER");
            System.out.println("");
            System.out.println("Usage two: [COMMAND] FLAT/MHEALTH_STRUCTURE ACIGRAPH_CSV_FOLDER DESTINATION_FOLDER");
            System.out.println("");
        }
        else if(args.length == 3){
            
            // Only the exact, case-sensitive word "FLAT" selects the flat layout. Any other first
            // argument selects the mhealth folder tree.
            boolean useMhealthStructure = !"FLAT".equals(args[0]);
            File sourceFile = new File(args[1]);
            File destinationFolder = new File(args[2]);
            
            if(!destinationFolder.exists()){
                destinationFolder.mkdirs();
            }
            else if(destinationFolder.exists() && destinationFolder.isFile()){
                System.err.println("ERROR:Destination is not a folder: "
                        +destinationFolder.getAbsolutePath());
                // Exits with status 1 when the destination exists as a plain file, before any
                // conversion starts.
                System.exit(1);
            }
            
            // A folder source converts every matching file in it, and a file source must have
            // ".csv" in its name. A source that matches neither, or doesn't exist, is skipped
            // without a message.
            if(sourceFile.exists() && sourceFile.isDirectory()){
                File[] csvFiles = sourceFile.listFiles(new FileFilter(){
                    @Override
                    public boolean accept(File pathname) {
                        // Matches ".csv" anywhere in the absolute path, not only as the extension,
                        // so a name like "a.csv.bak" is also accepted.
                        return pathname.getAbsolutePath().contains(".csv");
                    }
                });
                
                for(File csvFile:csvFiles){
                    System.out.println("Start converting file: "+csvFile.getAbsolutePath());
                    // Splitting by hour is always on from the command line.
                    convertFromActigraphCsv(csvFile.getAbsolutePath(), 
                            destinationFolder.getAbsolutePath(), !useMhealthStructure, true);
                    System.out.println("End converting file: "+csvFile.getAbsolutePath());
                }
            }
            else if(sourceFile.exists() && sourceFile.isFile() 
                    && sourceFile.getName().contains(".csv")){
                System.out.println("Start converting file: "+sourceFile.getAbsolutePath());
                convertFromActigraphCsv(sourceFile.getAbsolutePath(), destinationFolder.getAbsolutePath(), 
                        !useMhealthStructure, true);
                System.out.println("End converting file: "+sourceFile.getAbsolutePath());
            }
        }
    }
    
    
    
    
    /** Method for converting from original actigraph csv to Mhealth format
     * 
     * @param inFile File to read from the Actigraph (original csv)
     * @param outDir Directory to write to the MHealth format
     * @param flatFolder Whether use flat structure or mhealth structure.
     * @param split Whether separate hourly or daily.
     * @return True if no error found.
     */
    public static boolean convertFromActigraphCsv(String inFile, 
            String outDir, boolean flatFolder, boolean split){
        File in = new File(inFile);
        
        try (BufferedReader reader = new BufferedReader(new FileReader(in))) {
            // An IOException is printed and turned into false, so one bad file doesn't stop a
            // folder run.
            return _fromActigraphCsv(reader, outDir, flatFolder, split);
        } 
        catch (IOException e) {
            e.printStackTrace();
            System.out.println("IO exception, please check input file: "+inFile);
            return false;
        }
    }
    
    /** Method for converting from original actigraph csv to Mhealth format
     * 
     * @param reader Reader of the Actigraph file (original csv)
     * @param outRoot Directory to write to the MHealth format
     * @param flatFolder Whether use flat structure or mhealth structure.
     * @param split Whether separate hourly or daily.
     * @return True if no error found.
     * @throws IOException 
     */
    private static boolean _fromActigraphCsv(BufferedReader reader, String outRoot, boolean flatFolder,
            boolean split) throws IOException{
        
        // Lines before the "Timestamp" header are device metadata, not samples, and are never
        // parsed as data.
        boolean skip = true;
        SimpleDateFormat inFormatter = new SimpleDateFormat(
                ActigraphConverter.ACTIGRAPH_CSV_TIMESTAMP);
        inFormatter.setLenient(true);
        
        SimpleDateFormat dailyFormatter = new SimpleDateFormat("yyyy/MM/dd");
        dailyFormatter.setLenient(true);
        // The pattern is "/HH", so the hour folder is appended straight after the day, giving
        // outRoot/yyyy/MM/dd/HH.
        SimpleDateFormat hourlyFormatter = new SimpleDateFormat("/"+GeneralConvention.MHEALTH_HOUR);
        hourlyFormatter.setLenient(true);
        
        String line;
        
        String[] tokens;
        
        Date startDate = null;
        Date currentDate;
        
        String filename=null;
        
        String outPath = outRoot;
        
        int count=0;
        
        AccelerometerCalibrated accelRaw=null;
        while((line=reader.readLine())!=null){
            
            // Data rows start after the header line
            if(line.startsWith("Timestamp")){
                skip = false;
                continue;
            }

            if(line.startsWith("Serial Number")){
                // "Serial Number: " is 15 characters long, so this keeps only the serial itself.
                // This line must come before the first data row, because accelRaw is built here
                // and used for every row.
                String sn = line.substring(15);
                accelRaw = new AccelerometerCalibrated(null, null,
                        getSensorType(getDeviceType(sn).name()), "NA", sn);
            }
            
            if(skip) continue;


            // Expected columns: [0] timestamp in ACTIGRAPH_CSV_TIMESTAMP form, then [1], [2] and
            // [3] as x, y and z.
            tokens = line.split(GeneralConvention.DELIMITER);
            
            try {
                currentDate = inFormatter.parse(tokens[0]);
            } catch (ParseException e) {
                e.printStackTrace();
                System.out.println("Unknown timestamp format during parsing!");
                // One unparsable timestamp aborts the rest of the file and returns false. Rows
                // already read are written out and stay on disk.
                if(accelRaw!=null){accelRaw.flushAndCloseCsv();}
                return false;
            }
            
            
            
            // The first data row sets the file name and output folder. An existing file of that
            // name is deleted, so this run's rows replace it instead of joining it.
            if(startDate==null){
                startDate = currentDate;
                
                filename = accelRaw.getEntityFilename(startDate);
                if(!flatFolder){
                    if(split){
                        outPath = outRoot+File.separator+dailyFormatter.format(startDate)
                        +hourlyFormatter.format(startDate);
                    }
                    else{
                        outPath = outRoot+File.separator+dailyFormatter.format(startDate);
                    }
                }
                File outFile = new File(outPath+File.separator+filename);
                if(outFile.exists()){
                    outFile.delete();
                    System.out.println("Overwrite existing hourly file: "+filename);
                }
                else{
                    System.out.println("Create new hourly file: "+filename);
                }
            }
            

            else if (split ? (currentDate.getHours()!=startDate.getHours() ||
                    currentDate.getTime()-startDate.getTime()>=3600000) :
                    !flatFolder && (currentDate.getDate()!=startDate.getDate() ||
                    currentDate.getTime()-startDate.getTime()>=86400000)){
                // Reached when the hour (with split on) or, in the folder tree, the day (with
                // split off) differs from startDate's, or an hour or a day has passed. The open
                // file is flushed and closed before the next file is named.
                if(accelRaw!=null){
                    accelRaw.flushAndCloseCsv();
                }

                startDate = currentDate;

                filename = accelRaw.getEntityFilename(startDate);
                if(!flatFolder){
                    if(split){
                        outPath = outRoot+File.separator+dailyFormatter.format(startDate)
                        +hourlyFormatter.format(startDate);
                    }
                    else{
                        outPath = outRoot+File.separator+dailyFormatter.format(startDate);
                    }
                }
                File outFile = new File(outPath+File.separator+filename);
                if(outFile.exists()){
                    outFile.delete();
                    System.out.println();
                    System.out.println("Overwrite existing hourly file: "+filename);
                }
                else{
                    System.out.println("Create new hourly file: "+filename);
                }
            }

            // Every row is written under whichever outPath and filename are current, so rows
            // follow the last hour change.
            accelRaw.setTimestamp(currentDate.getTime());
            accelRaw.setRawx(Float.valueOf(tokens[1]));
            accelRaw.setRawy(Float.valueOf(tokens[2]));
            accelRaw.setRawz(Float.valueOf(tokens[3]));
            
            accelRaw.bufferedWriteToCustomCsv(outPath, filename, true);

            count++;
            // Progress is shown every 100 rows. The "\r" rewrites the same console line.
            if(count%100==0){
                System.out.print("\rConverted "+count+" lines");
            }
        }
        // close the file
        if(accelRaw!=null){accelRaw.flushAndCloseCsv();}
        System.out.println();

        System.out.println("Conversion finishes!");
        return true;
    }
    
    /**
     * Serial number of accelerometer indicates its type.
     * 
     * @param serialNumber 
     * @return device type enum class
     */
    public static DeviceType getDeviceType(String serialNumber){
        // Serial prefixes that match none of these give UNKNOWN. Both MOS0 and MOS2 map to
        // WGT3XBT.
        DeviceType deviceType = DeviceType.UNKNOWN;
        if(serialNumber.startsWith("NEO"))
            deviceType = DeviceType.GT3XPLUS;
        else if(serialNumber.startsWith("MRA"))
            deviceType = DeviceType.ACTISLEEPPLUS;
        else if(serialNumber.startsWith("CLE"))
            deviceType = DeviceType.WGT3XPLUS;
        else if(serialNumber.startsWith("MOS0"))
            deviceType = DeviceType.WGT3XBT;
        else if(serialNumber.startsWith("MOS2"))
            deviceType = DeviceType.WGT3XBT;
        else if(serialNumber.startsWith("MOS3"))
            deviceType = DeviceType.WACTISLEEPPLUS;
        else if(serialNumber.startsWith("MOS4"))
            deviceType = DeviceType.WACTISLEEPBT;
        else if(serialNumber.startsWith("TAS"))
            deviceType = DeviceType.GT9XLINK;
        return deviceType;
    }
    
    public static String getSensorType(String deviceType){
        // A leading W is dropped, so "WGT3XPLUS" gives "ActigraphGT3XPLUS". "GT9XLINK" gives
        // "ActigraphGT9X", and anything else is prefixed as is, e.g. "UNKNOWN" gives
        // "ActigraphUNKNOWN".
        if(deviceType.startsWith("W") || deviceType.startsWith("w")){
            return "Actigraph"+deviceType.substring(1);
        }
        else if (deviceType.equalsIgnoreCase("GT9XLink")){
            return "ActigraphGT9X";
        }
        return "Actigraph"+deviceType;
    }
    
}
