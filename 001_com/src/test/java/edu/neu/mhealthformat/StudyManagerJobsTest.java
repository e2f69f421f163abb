/*
 * Exercises the study manager's jobs without its console, except for one test that runs the real
 * command-line program in a child JVM and feeds it piped input. Private members that a user would
 * normally fill through menus or choosers (the menu's options list, the creation handler's study
 * folder and its creation method) are reached by reflection, so renaming them breaks these tests
 * without a compile error. Each test writes below its own temporary folder. The participant-menu
 * test also stores STUDY_FOLDER in the CmdApplicationStatus singleton, and that value stays set
 * for later tests in the same JVM.
 */
package edu.neu.mhealthformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.neu.mhealthformat.actigraph.ActigraphConverter;
import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.configuration.AnnotatorsConfiguration;
import edu.neu.mhealthformat.core.configuration.SensorsConfiguration;
import edu.neu.mhealthformat.core.configuration.SessionsConfiguration;
import edu.neu.mhealthformat.core.configuration.SubjectConfiguration;
import edu.neu.mhealthformat.core.entity.MHealthEntity;
import edu.neu.mhealthformat.core.entity.sensor.AccelerometerCalibrated;
import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.MenuBuilder;
import edu.neu.mhealthformat.studymanager.MhealthStudyManagerCommandLine;
import edu.neu.mhealthformat.studymanager.MhealthStudyManagerCommandLine.STUDY_TYPE;
import edu.neu.mhealthformat.studymanager.handler.StudyCreationHandler;
import edu.neu.mhealthformat.studymanager.menu.CmdMenu;
import edu.neu.mhealthformat.studymanager.option.CmdMenuOption;
import edu.neu.mhealthformat.utils.compresssion.Gzipper;
import edu.neu.mhealthformat.utils.converter.MhealthBinaryDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The layer below the study manager's console and file choosers, as its handlers call it. */
class StudyManagerJobsTest {
    /**
     * Input in the device export layout: a header block whose lines carry the sampling rate,
     * serial number, start time and start date, then a column line, then three samples at
     * 09:59:59.966, 10:00:00.000 and 12:30:00.000. The samples fall into three different hours
     * with hour 11 empty, which the conversion test uses to check the hourly split. The final
     * empty string makes the joined text end with a newline.
     */
    static final String ACTIGRAPH_CSV = String.join("\n",
            "------------ Data File Created By ActiGraph GT3X+ ActiLife v6.13.3 Firmware v2.5.0 date format M/d/yyyy at 30 Hz -----------",
            "Serial Number: NEO1F18120387",
            "Start Time 09:59:59",
            "Start Date 5/20/2015",
            "--------------------------------------------------",
            "Timestamp,Accelerometer X,Accelerometer Y,Accelerometer Z",
            "05/20/2015 09:59:59.966,0.013,-0.024,0.997",
            "05/20/2015 10:00:00.000,0.014,-0.025,0.996",
            "05/20/2015 12:30:00.000,0.015,-0.026,0.995", "");

    /**
     * JUnit injects a new empty folder for each test and deletes it afterwards, so files from one
     * test never show up in another test's listings.
     */
    @TempDir
    Path tmp;

    /**
     * Reads the whole file so tests can compare exact content, including the trailing newline.
     */
    static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    /**
     * Files.walk yields the folder itself and every descendant; the filter keeps regular files
     * only, so subfolders are not counted.
     */
    static List<File> filesBelow(File folder) throws Exception {
        List<File> files = new ArrayList<>();
        Files.walk(folder.toPath()).filter(Files::isRegularFile).forEach(p -> files.add(p.toFile()));
        return files;
    }

    @Test
    void participantMenuListsParticipantFoldersOnly() throws Exception {
        // MetaDataCrossParticipant and the plain Sensors.csv file sit beside the participant
        // folders to check that neither of them becomes a menu option.
        for (String folder : new String[] {"P001", "P002", "MetaDataCrossParticipant"}) {
            tmp.resolve(folder).toFile().mkdirs();
        }
        tmp.resolve("Sensors.csv").toFile().createNewFile();
        // buildParticipantMenu takes the study folder from this singleton, so the value must be
        // stored before the build.
        CmdApplicationStatus.getInstance().putStatus("STUDY_FOLDER", tmp.toString());
        CmdMenu menu = MenuBuilder.buildParticipantMenu();

        // The private options list is read by reflection to get the entry names as a user would
        // see them.
        Field optionsField = CmdMenu.class.getDeclaredField("options");
        optionsField.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object option : (List<?>) optionsField.get(menu)) {
            names.add(((CmdMenuOption) option).getName());
        }
        // Five entries: the two participant folders, then the three fixed entries. The two
        // participants may come in either order, but the fixed entries must come last and in this
        // order.
        assertEquals(5, names.size());
        assertTrue(names.subList(0, 2).containsAll(List.of("P001", "P002")));
        assertEquals(List.of("Create new participant", "Back to previous menu", "Quit program"), names.subList(2, 5));
    }

    @Test
    void newStudyGetsItsConfigurationFilesAndParticipantTemplatesHoldTheirHeaders() throws Exception {
        StudyCreationHandler handler = new StudyCreationHandler(STUDY_TYPE.SPADES);
        // Setting the private studyFolder field directly replaces the folder a user would choose.
        // The private createNewMhealthStudy is then invoked on it, and any exception it throws
        // surfaces wrapped in an InvocationTargetException.
        Field studyFolder = StudyCreationHandler.class.getDeclaredField("studyFolder");
        studyFolder.setAccessible(true);
        File study = tmp.resolve("SPADESStudy").toFile();
        studyFolder.set(handler, study.getPath());
        Method create = StudyCreationHandler.class.getDeclaredMethod("createNewMhealthStudy");
        create.setAccessible(true);
        create.invoke(handler);

        // The study gets a MetaDataCrossParticipant folder and configuration files that hold only
        // their header line and a newline. The InLab3HoursStudy ontology holds a single
        // ONTOLOGY_NAME row, and the other two ontology files are only checked to exist.
        assertTrue(new File(study, "MetaDataCrossParticipant").isDirectory());
        assertEquals(new AnnotatorsConfiguration().getHeader() + "\n", read(new File(study, "Annotators.csv")));
        assertEquals(new SensorsConfiguration().getHeader() + "\n", read(new File(study, "Sensors.csv")));
        assertEquals("ONTOLOGY_NAME,InLab3HoursStudy\n", read(new File(study, "Ontology.InLab3HoursStudy.csv")));
        assertTrue(new File(study, "Ontology.InHome2DaysStudy.csv").isFile());
        assertTrue(new File(study, "Ontology.FreeLiving3MonthsStudy.csv").isFile());

        // Participant templates are classpath resources: Sessions.csv lives under the study type's
        // folder, while Subject.csv is shared. getResourceAsStream returns null for an absent
        // resource, which fails the test with a NullPointerException. Each template must equal its
        // configuration's header plus a newline, so changing a header means changing the template
        // too.
        String templates = "/edu/neu/mhealthformat/studymanager/template/";
        try (InputStream sessions = MhealthStudyManagerCommandLine.class.getResourceAsStream(templates + "SPADES/Sessions.csv");
             InputStream subject = MhealthStudyManagerCommandLine.class.getResourceAsStream(templates + "Subject.csv")) {
            assertEquals(new SessionsConfiguration().getHeader() + "\n", new String(sessions.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(new SubjectConfiguration().getHeader() + "\n", new String(subject.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void actigraphCsvIsConvertedIntoTheMasterSyncedHourlyTree() throws Exception {
        File csv = tmp.resolve("actigraph.csv").toFile();
        Files.writeString(csv.toPath(), ACTIGRAPH_CSV);
        MHealthDirectory directory = new MHealthDirectory();
        // The root must be set before getMasterDirectoryById, which resolves P001's MasterSynced
        // folder below it, as the paths checked below show.
        directory.setRoot(tmp.resolve("study").toString());

        // With the third argument false, output is spread into year/month/day/hour folders under
        // the target. A true return means the conversion succeeded.
        assertTrue(ActigraphConverter.convertFromActigraphCsv(csv.getPath(), directory.getMasterDirectoryById("P001"), false, true));
        File nine = tmp.resolve("study/P001/MasterSynced/2015/05/20/09").toFile();
        File ten = tmp.resolve("study/P001/MasterSynced/2015/05/20/10").toFile();
        // The name joins the sensor type, the data type, the firmware field NA, the serial number
        // from the header and the first sample's time down to milliseconds. Only this prefix is
        // asserted.
        String name = "ActigraphGT3XPLUS-AccelerationCalibrated-NA.NEO1F18120387-AccelerationCalibrated.2015-05-20-09-59-59-966-";
        assertTrue(nine.list()[0].startsWith(name), nine.list()[0]);
        // Hour 09 holds the header and the single 09:59:59.966 row. The date is rewritten from
        // month/day/year to year-month-day, and the values are copied unchanged.
        assertEquals(List.of("HEADER_TIME_STAMP,X_ACCELATION_METERS_PER_SECOND_SQUARED,Y_ACCELATION_METERS_PER_SECOND_SQUARED,Z_ACCELATION_METERS_PER_SECOND_SQUARED",
                "2015-05-20 09:59:59.966,0.013,-0.024,0.997"), Files.readAllLines(nine.listFiles()[0].toPath()));
        // Hours 10 and 12 each hold a header and one row, so the 12:30 sample does not join the
        // 10:00 file even though hour 11 has no samples.
        assertEquals(2, Files.readAllLines(ten.listFiles()[0].toPath()).size());
        assertEquals(2, Files.readAllLines(tmp.resolve("study/P001/MasterSynced/2015/05/20/12").toFile().listFiles()[0].toPath()).size());

        File flat = tmp.resolve("flat").toFile();
        // With the third argument true, the three hourly files are written side by side in the
        // given folder instead of a tree.
        assertTrue(ActigraphConverter.convertFromActigraphCsv(csv.getPath(), flat.getPath(), true, true));
        assertEquals(3, flat.list().length);

        // Putting the 10:00 row's date into another layout makes the conversion report failure by
        // returning false.
        Files.writeString(csv.toPath(), ACTIGRAPH_CSV.replace("05/20/2015 10:00", "2015-05-20T10:00"));
        assertFalse(ActigraphConverter.convertFromActigraphCsv(csv.getPath(), tmp.resolve("bad").toString(), true, true));
    }

    @Test
    void binaryFileIsDecodedIntoTheHourlyFolderItsNameGives() throws Exception {
        // The date is parsed in the JVM's default time zone. tomHealthRow formats in that zone
        // too, so the decoded row reads 10:15:00.000.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-12-29 10:15:00");
        // No directory or participant is needed because the binary goes to a custom folder. The y
        // and z axes are never set, so they decode as 0.0.
        AccelerometerCalibrated sensor = new AccelerometerCalibrated(null, null, "AndroidWear", "NA", "WATCH01");
        sensor.setTimestamp(date.getTime());
        sensor.setRawx(0.5f);
        String bafName = sensor.getEntityBinaryFilename(date);
        // The binary is written under the entity's own binary file name in the temp root.
        // flushAndCloseBinary has to follow before decoding, because the write is buffered.
        sensor.bufferedWriteToCustomBinary(tmp.toString(), bafName, false);
        sensor.flushAndCloseBinary();

        MHealthDirectory directory = new MHealthDirectory();
        directory.setRoot(tmp.resolve("study").toString());
        // Both the file type and the hour are read back from the file name, which is how a binary
        // file on disk is routed to its hourly folder without opening it.
        GeneralConvention.MHEALTH_FILE_TYPE type = MHealthEntity.getEntityTypeFromFilename(bafName);
        String destination = directory.getHourlyDirectoryById("P001", MHealthEntity.getEntityFileTimestamp(bafName), type);
        assertTrue(new MhealthBinaryDecoder(tmp.resolve(bafName).toString(), destination).decode());

        // The decoder names its CSV after the binary with baf replaced by csv, and the second line
        // of that CSV is the sample written above.
        File csv = tmp.resolve("study/P001/MasterSynced/2025/12/29/10/" + bafName.replace("baf", "csv")).toFile();
        assertEquals("2025-12-29 10:15:00.000,0.5,0.0,0.0", Files.readAllLines(csv.toPath()).get(1));
    }

    @Test
    void menusReadPipedInputAndBackReturnsToThePreviousMenu() throws Exception {
        // Runs the real command-line program in a child JVM on this test's classpath. The child
        // runs headless, so it cannot open a window, and stderr is merged into a log file so the
        // assertion messages show everything it printed.
        Process manager = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                MhealthStudyManagerCommandLine.class.getName()).redirectErrorStream(true)
                .redirectOutput(tmp.resolve("manager.log").toFile()).start();
        // Four menu choices are piped in, then stdin is closed, so the program reads end of input
        // if it asks for more.
        manager.getOutputStream().write("1\n9\n3\n2\n".getBytes(StandardCharsets.UTF_8));
        manager.getOutputStream().close();
        // waitFor gives up after 30 seconds, and destroyForcibly then ends a hung program; it has
        // no effect on one that has already exited. ended is asserted before exitValue, which
        // would throw while the process is still running.
        boolean ended = manager.waitFor(30, TimeUnit.SECONDS);
        manager.destroyForcibly();
        String output = Files.readString(tmp.resolve("manager.log"));
        assertTrue(ended, output);
        assertEquals(0, manager.exitValue(), output);
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences. The list of supported studies must be printed exactly twice.
        assertEquals(2, output.split("List of supported studies", -1).length - 1, output);
        assertTrue(output.endsWith("Quit program...\n"), output);
    }

    @Test
    void gzipperWritesAGzipCopy() throws Exception {
        File csv = tmp.resolve("a.csv").toFile();
        Files.writeString(csv.toPath(), "HEADER\nrow\n");
        // The copy is written to the same path plus .gz. Reading it back through GZIPInputStream
        // must give the original text, and the source file must remain in place.
        new Gzipper().compress(csv.getPath(), csv.getPath() + ".gz");
        try (InputStream in = new GZIPInputStream(new FileInputStream(csv.getPath() + ".gz"))) {
            assertEquals("HEADER\nrow\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(csv.exists());
    }
}
