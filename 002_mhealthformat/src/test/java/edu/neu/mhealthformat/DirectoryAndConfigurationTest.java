/*
 * Checks the path strings MHealthDirectory builds below a root, and the file name and header each
 * configuration descriptor reports. Nothing is written to disk, so the root /study need not exist.
 */
package edu.neu.mhealthformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.configuration.AnnotatorsConfiguration;
import edu.neu.mhealthformat.core.configuration.MHealthConfiguration;
import edu.neu.mhealthformat.core.configuration.OntologyConfiguration;
import edu.neu.mhealthformat.core.configuration.SensorsConfiguration;
import edu.neu.mhealthformat.core.configuration.SessionsConfiguration;
import edu.neu.mhealthformat.core.configuration.SubjectConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** MHealthDirectory paths and the configuration file descriptors. */
class DirectoryAndConfigurationTest {

    @Test
    void hourlyFoldersUseTheCalendarYear() throws Exception {
        MHealthDirectory directory = new MHealthDirectory();
        directory.setRoot("/study");
        // This late-December day already belongs to the next week-based year. A folder built with
        // the pattern YYYY instead of yyyy would therefore show the following year, and the
        // expected path catches that.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH").parse("2025-12-29 07");
        // A file type chooses the folder, with ANNOTATION mapping to MasterSynced. A directory
        // type names the folder directly, with ORIGINAL_RAW mapping to OriginalRaw. The returned
        // paths end with a separator.
        assertEquals("/study/P1/MasterSynced/2025/12/29/07/",
                directory.getHourlyDirectoryById("P1", date, GeneralConvention.MHEALTH_FILE_TYPE.ANNOTATION));
        assertEquals("/study/P1/OriginalRaw/2025/12/29/07/",
                directory.getHourlyDirectoryById("P1", date, GeneralConvention.MHEALTH_DIRECTORY_TYPE.ORIGINAL_RAW));
        // FEATURE and METADATA have no hourly folder and give null, which new File would reject
        // with a NullPointerException.
        assertNull(directory.getHourlyDirectoryById("P1", date, GeneralConvention.MHEALTH_FILE_TYPE.FEATURE));
        assertNull(directory.getHourlyDirectoryById("P1", date, GeneralConvention.MHEALTH_DIRECTORY_TYPE.METADATA));
        // Ontology files sit at the study root, named after their annotation set. Sessions.csv
        // sits in the participant's folder.
        assertEquals("/study/Ontology.InLab.csv", directory.getOntologyConfigurationFileById("InLab"));
        assertEquals("/study/P1/Sessions.csv", directory.getSessionConfigurationFileById("P1"));
    }

    @Test
    void eachConfigurationNamesItsFileAndHeader() throws Exception {
        OntologyConfiguration ontology = new OntologyConfiguration();
        ontology.setAnnotationSetName("InLab");
        MHealthConfiguration[] configurations = {new AnnotatorsConfiguration(), new SensorsConfiguration(),
                new SessionsConfiguration(), new SubjectConfiguration(), ontology};
        String[] files = {"Annotators.csv", "Sensors.csv", "Sessions.csv", "Subject.csv", "Ontology.InLab.csv"};
        // Expected column counts, found by splitting each header on commas. The ontology header is
        // empty, as checked below, and String.split returns the whole input as one element when it
        // finds no comma, hence 1.
        int[] columns = {4, 17, 12, 15, 1};
        for (int i = 0; i < configurations.length; i++) {
            assertEquals(files[i], configurations[i].getFileName());
            assertEquals(columns[i], configurations[i].getHeader().split(",").length, files[i]);
        }
        // These prefixes fix the order of the first columns, not just their count.
        assertEquals("SENSOR_TYPE,SENSOR_ID,MODEL", new SensorsConfiguration().getHeader().substring(0, 27));
        assertEquals("SESSION_ID,SESSION_NAME,SESSION_START_DATE_TIME", new SessionsConfiguration().getHeader().substring(0, 47));
        assertEquals("", ontology.getHeader());
    }
}
