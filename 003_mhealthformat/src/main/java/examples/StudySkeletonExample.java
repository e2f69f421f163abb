/*
 * Builds a study description in memory and then puts it on disk. mHealthStudyManager collects the
 * study name, two participant ids and four configuration objects. MHealthDirectory is built from
 * that manager and rooted at the folder given as the only argument. Its three generate calls then
 * create the study folders, the participant folders and the configuration files. Last, one phone
 * row and one watch row for P001 are written into that participant's hourly folder.
 */
package examples;

import edu.neu.mhealthformat.MHealthDirectory;
import edu.neu.mhealthformat.application.SPADES.PresetInformation;
import edu.neu.mhealthformat.core.configuration.AnnotatorsConfiguration;
import edu.neu.mhealthformat.core.configuration.OntologyConfiguration;
import edu.neu.mhealthformat.core.configuration.SensorsConfiguration;
import edu.neu.mhealthformat.core.configuration.SessionsConfiguration;
import edu.neu.mhealthformat.core.entity.sensor.PhoneAccelerometerRaw;
import edu.neu.mhealthformat.core.entity.sensor.WearAccelerometerRaw;
import edu.neu.mhealthformat.mHealthStudyManager;

import java.io.File;

/**
 * Example of the older mHealth format library: PARENT_FOLDER. Makes a study skeleton with two
 * participants and its sensors, sessions, annotators and ontology files, then writes phone and
 * watch accelerometer rows into a participant's hourly folder.
 */
public class StudySkeletonExample {

    public static void main(String[] args) {
        // Exactly one argument is accepted; any other count prints the usage line and returns
        // before anything is created on disk.
        if (args.length != 1) {
            System.out.println("Usage: StudySkeletonExample PARENT_FOLDER");
            return;
        }
        mHealthStudyManager manager = new mHealthStudyManager();
        manager.setStudyName(PresetInformation.STUDY_NAME);
        manager.addParticipant("P001");
        manager.addParticipant("P002");

        SensorsConfiguration sensors = new SensorsConfiguration();
        // The sensor id WATCH01 is the same id the watch row written at the end uses.
        sensors.addConfiguration("SmartWatch", "WATCH01", "Watch", "Vendor", "1.0", "wrist watch", "watch", "",
                "ACCELERATION-CALIBRATED", "50", "3", "-8", "8", "8", "yes", "16", "");
        manager.addConfigurationFile(sensors);
        SessionsConfiguration sessions = new SessionsConfiguration();
        sessions.addConfiguration("S1", "Lab visit", "2016-03-01 09:00:00", "2016-03-01 12:00:00", "", "", "wrist", "",
                "", "Ann", "ann@example.org", "");
        manager.addConfigurationFile(sessions);
        AnnotatorsConfiguration annotators = new AnnotatorsConfiguration();
        annotators.addConfiguration("A1", "Ann", "ann@example.org", "");
        manager.addConfigurationFile(annotators);
        OntologyConfiguration ontology = new OntologyConfiguration();
        // The annotation set name becomes part of the ontology file name, as StudySkeletonTest
        // shows with Ontology.InLabStudy.csv for the set InLabStudy.
        ontology.setAnnotationSetName(PresetInformation.IN_LAB_ANNOTATION_SET);
        ontology.addMetaData(PresetInformation.IN_LAB_ONTOLOGY_NAME, "Lab activities", "2016-03-01", "2016-03-01",
                OntologyConfiguration.METHOD.VIDEO.name(), "");
        ontology.addCategory("Posture", "C1", "Body posture", OntologyConfiguration.CATEGORY_EXCLUSIVITY.TRUE);
        ontology.addLabel("Sitting", "L1", "Seated", new String[] {"low", "medium", "high"});
        manager.addConfigurationFile(ontology);

        MHealthDirectory directory = new MHealthDirectory(manager);
        // The root is given with a trailing separator, the same way both test classes set it.
        directory.setRoot(args[0] + File.separator);
        // The same order as in StudySkeletonTest: the study folders first, then the participant
        // folders, then the configuration files.
        directory.generateStudySkeleton();
        directory.generateParticipantSkeletons();
        directory.generateConfigurationFiles();

        // The phone row is built without a timestamp; AccelerometerRawTest shows that such a row
        // does not carry a 1970 time.
        new PhoneAccelerometerRaw(directory, "P001", "PHONE01", 0.1f, 0.2f, 9.8f).writeTomHealthCsv(true);
        new WearAccelerometerRaw(directory, "P001", "WATCH01", 0.3f, 0.4f, 9.7f).writeTomHealthCsv(true);
        System.out.println("Study written to " + directory.getRootDirectory());
    }
}
