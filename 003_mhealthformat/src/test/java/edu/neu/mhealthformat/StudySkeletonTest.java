/*
 * Builds a study in a temporary folder and checks what MHealthDirectory writes from an
 * mHealthStudyManager. It checks the cross-participant folder, each participant's subfolders and
 * its Subject.csv, and one CSV each for annotators, sensors and the ontology. It also checks that
 * duplicate participant ids are dropped and that a hand-edited Subject.csv survives. Running
 * generateConfigurationFiles twice must leave every file with the same lines as a single run.
 */
package edu.neu.mhealthformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.neu.mhealthformat.core.configuration.AnnotatorsConfiguration;
import edu.neu.mhealthformat.core.configuration.OntologyConfiguration;
import edu.neu.mhealthformat.core.configuration.SensorsConfiguration;
import edu.neu.mhealthformat.core.configuration.SubjectConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** mHealthStudyManager with MHealthDirectory: study and participant skeletons and configuration files. */
class StudySkeletonTest {
    @TempDir
    Path tmp;

    static List<String> lines(Path file) throws Exception {
        return Files.readAllLines(file);
    }

    @Test
    void skeletonWithParticipantsAndConfigurationFiles() throws Exception {
        mHealthStudyManager manager = new mHealthStudyManager();
        manager.setStudyName("SPADESStudy");
        manager.addParticipant("P1");
        manager.addParticipant("P2");
        // Adding P1 again leaves one P1, and the first-added order stays, as the assertion after
        // the setup shows.
        manager.addParticipant("P1");
        // Four configuration objects are added in all, yet getConfigurationFiles counts three.
        manager.addConfigurationFile(new SubjectConfiguration());

        AnnotatorsConfiguration annotators = new AnnotatorsConfiguration();
        annotators.addConfiguration("A1", "Ann", "ann@example.org", "");
        manager.addConfigurationFile(annotators);
        SensorsConfiguration sensors = new SensorsConfiguration();
        manager.addConfigurationFile(sensors);
        OntologyConfiguration ontology = new OntologyConfiguration();
        ontology.setAnnotationSetName("InLabStudy");
        ontology.addLabel("Sitting", "L1", "seated", new String[] {"low", "high"});
        ontology.addCategory("Posture", "C1", "body posture", OntologyConfiguration.CATEGORY_EXCLUSIVITY.TRUE);
        ontology.addMetaData("In Lab", "activities", "2015-05-20", "2015-05-21", "VIDEO", "none");
        manager.addConfigurationFile(ontology);
        assertEquals(List.of("P1", "P2"), manager.getParticipantIds());
        assertEquals(3, manager.getConfigurationFiles().size());

        MHealthDirectory directory = new MHealthDirectory(manager);
        directory.setRoot(tmp + File.separator);
        Path study = tmp.resolve("SPADESStudy");
        // P2's Subject.csv exists before generation; the assertions show it is left as it is,
        // while P1's file is written fresh.
        Files.createDirectories(study.resolve("P2"));
        Files.writeString(study.resolve("P2/Subject.csv"), "edited by hand");

        directory.generateStudySkeleton();
        directory.generateParticipantSkeletons();
        directory.generateConfigurationFiles();
        // The second call must not append: the exact line lists below hold after two runs.
        directory.generateConfigurationFiles();

        assertTrue(study.resolve("MetaDataCrossParticipant").toFile().isDirectory());
        assertTrue(study.resolve("P1/MasterSynced").toFile().isDirectory());
        assertTrue(study.resolve("P2/OriginalRaw").toFile().isDirectory());
        // A participant's Subject.csv holds the header and then just that participant's id.
        assertEquals(List.of(new SubjectConfiguration().getHeader(), "P1"), lines(study.resolve("P1/Subject.csv")));
        assertEquals(List.of("edited by hand"), lines(study.resolve("P2/Subject.csv")));
        assertEquals(List.of(annotators.getHeader(), "A1,Ann,ann@example.org,"), lines(study.resolve("Annotators.csv")));
        // A sensors configuration with no rows still gives a file with its header line.
        assertEquals(List.of(sensors.getHeader()), lines(study.resolve("Sensors.csv")));
        List<String> ontologyRows = lines(study.resolve("Ontology.InLabStudy.csv"));
        assertEquals(8, ontologyRows.size());
        assertEquals("ONTOLOGY_NAME,In Lab", ontologyRows.get(0));
        assertEquals(List.of("CATEGORY,Posture,C1,body posture,true", "LABEL,Sitting,L1,seated,\"low,high\""),
                ontologyRows.subList(6, 8));
    }
}
