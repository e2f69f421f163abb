/*
 * Creates a new study directory from classpath templates and then opens its participant menu. run
 * asks for a parent folder, derives the study path from the study type, and builds the folders and
 * files through createNewMhealthStudy. Only after that does it store STUDY_FOLDER and STUDY_TYPE
 * in the shared status, which buildParticipantMenu needs. The shared annotator and sensor
 * templates and the SPADES ontology templates are copied to the paths that MHealthDirectory
 * assigns.
 */
package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.MenuBuilder;
import edu.neu.mhealthformat.studymanager.MhealthStudyManagerCommandLine;
import edu.neu.mhealthformat.studymanager.MhealthStudyManagerCommandLine.STUDY_TYPE;
import edu.neu.mhealthformat.studymanager.utils.UserInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class StudyCreationHandler extends CmdMenuOptionHandler {

    /**
     * run sets this field and createNewMhealthStudy reads it, so run must assign it before making
     * that call.
     */
    private String studyFolder;
    private STUDY_TYPE studyType;

    /**
     * There is no leading separator here because ClassLoader.getResourceAsStream resolves names
     * from the classpath root. Resource names use '/' on every platform.
     */
    private String resourcePath = "edu/neu/mhealthformat/studymanager/template/";

    public StudyCreationHandler(STUDY_TYPE studyType) {
        this.studyType = studyType;
    }

    @Override
    public void run() {
        File parentFolder = (new UserInput("Choose parent directory for the new study"))
                .chooseDirectory();
        // The folder name is the type name followed by Study. With / as the separator, a parent of
        // /data gives /data/SPADESStudy.
        studyFolder = parentFolder.getAbsolutePath() + File.separator + studyType.name() + "Study";
        (new UserInput("Confirm to create new study directory at: " + studyFolder)).getTextInput();
        // The reply to the confirmation prompt is not examined, so the study is created whatever
        // the user types.
        createNewMhealthStudy();
        // The status is stored only after the files exist, so the participant menu built next
        // reads the new study folder.
        CmdApplicationStatus.getInstance().putStatus("STUDY_FOLDER", studyFolder);
        CmdApplicationStatus.getInstance().putStatus("STUDY_TYPE", studyType.name());
        MenuBuilder.buildParticipantMenu().display();
    }

    /**
     * Order: the empty cross-participant metadata folder first, which makes the study folder, then
     * the shared configuration files, then the ontology files.
     */
    private void createNewMhealthStudy() {
        MHealthDirectory directory = new MHealthDirectory();
        // Every path that MHealthDirectory returns below resolves inside this study root.
        directory.setRoot(studyFolder);

        System.out.println("Create empty cross participants meta data directory");
        // FileOutputStream creates no parent directories, so each configuration file written later
        // must go into a folder that already exists by then.
        new File(directory.getMetaDataDirectoryCrossParticipants()).mkdirs();

        createConfigurationFiles(directory);

        createConfigurationFilesForSpades(directory);
    }

    private void createConfigurationFilesForSpades(MHealthDirectory directory) {
        try {
            // The ontology templates are always taken from the SPADES template folder, whatever
            // studyType holds.
            String studyTemplateFolder = STUDY_TYPE.SPADES.name();

            System.out.println("Create ontology configuration files");

            // Each template named Ontology.<id>.csv is copied to the file that MHealthDirectory
            // assigns to that ontology id. The three copies differ only in the id.
            InputStream inputStream = MhealthStudyManagerCommandLine.class.getClassLoader()
                    .getResourceAsStream(
                            resourcePath + studyTemplateFolder + "/"
                                    + "Ontology.InHome2DaysStudy.csv");
            OutputStream outputStream = new FileOutputStream(new File(
                    directory.getOntologyConfigurationFileById("InHome2DaysStudy")));
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();

            inputStream = MhealthStudyManagerCommandLine.class.getClassLoader()
                    .getResourceAsStream(
                            resourcePath + studyTemplateFolder + "/"
                                    + "Ontology.InLab3HoursStudy.csv");
            outputStream = new FileOutputStream(new File(
                    directory.getOntologyConfigurationFileById("InLab3HoursStudy")));
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();

            inputStream = MhealthStudyManagerCommandLine.class.getClassLoader()
                    .getResourceAsStream(
                            resourcePath + studyTemplateFolder + "/"
                                    + "Ontology.FreeLiving3MonthsStudy.csv");
            outputStream = new FileOutputStream(new File(
                    directory.getOntologyConfigurationFileById("FreeLiving3MonthsStudy")));
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();

        } catch (IOException e) {
            // A single IOException ends the whole try block, so the ontology files after the
            // failing one are not written.
            e.printStackTrace();
        }
    }

    private void createConfigurationFiles(MHealthDirectory directory) {
        try {
            System.out.println("Create annotator configuration file");
            // Annotators.csv and Sensors.csv sit directly under the template folder and apply to
            // every study type.
            InputStream inputStream = MhealthStudyManagerCommandLine.class.getClassLoader()
                    .getResourceAsStream(resourcePath + "Annotators.csv");
            OutputStream outputStream = new FileOutputStream(new File(
                    directory.getAnnotatorsConfigurationFile()));
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();

            System.out.println("Create sensors configuration file");
            inputStream = MhealthStudyManagerCommandLine.class.getClassLoader().getResourceAsStream(
                    resourcePath + "Sensors.csv");
            outputStream = new FileOutputStream(new File(directory.getSensorsConfigurationFile()));
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            // As above, a failure while writing the annotator file also leaves the sensors file
            // unwritten.
            e.printStackTrace();
        }
    }
}
