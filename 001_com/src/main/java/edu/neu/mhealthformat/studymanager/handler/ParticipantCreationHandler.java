/*
 * Creates the folder for a new participant in the current study and seeds it with session and
 * subject configuration files copied from classpath templates. The study folder and type come from
 * the shared status. The session template is chosen by study type, while the subject template is
 * the same for every type. Afterwards it drops the top stacked menu and rebuilds the participant
 * list, so the new participant appears in it.
 */
package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.MenuBuilder;
import edu.neu.mhealthformat.studymanager.MhealthStudyManagerCommandLine;
import edu.neu.mhealthformat.studymanager.utils.UserInput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class ParticipantCreationHandler extends CmdMenuOptionHandler {

    /**
     * The leading separator makes Class.getResourceAsStream resolve from the classpath root
     * instead of this class's package. Resource names use '/' on every platform.
     */
    private String resourcePath = "/edu/neu/mhealthformat/studymanager/template/";

    @Override
    public void run() {
        // The typed id becomes the participant's folder name and is used for every path below. Its
        // text is not checked.
        String id = (new UserInput("Type in the new participant Id")).getTextInput();
        String studyFolder = CmdApplicationStatus.getInstance().getStatus("STUDY_FOLDER");
        String studyType = CmdApplicationStatus.getInstance().getStatus("STUDY_TYPE");
        MHealthDirectory directory = new MHealthDirectory();
        directory.setRoot(studyFolder);
        String participantFolder = directory.getParticipantDirectoryById(id);
        (new UserInput("Confirm to create participant folder in: " + participantFolder))
                .getTextInput();
        // The reply to the confirmation prompt is discarded, so the prompt only pauses the flow.
        // mkdirs then creates the folder and any missing parents.
        new File(participantFolder).mkdirs();
        System.out.println("Create session configuration file");
        // The session template path includes the study type, for example
        // /edu/neu/mhealthformat/studymanager/template/SPADES/Sessions.csv for a SPADES study.
        InputStream inputStream = MhealthStudyManagerCommandLine.class.getResourceAsStream(
                resourcePath + studyType + "/Sessions.csv");
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(
                    directory.getSessionConfigurationFileById(id)));
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            // An exception from opening or copying is printed, and the handler moves on to the
            // subject file.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("Create subject configuration file");
        // The subject template sits directly under the template folder and is shared by all study
        // types.
        inputStream = MhealthStudyManagerCommandLine.class.getResourceAsStream(resourcePath
                + "Subject.csv");
        try {
            outputStream = new FileOutputStream(new File(
                    directory.getSubjectConfigurationFileById(id)));
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The popped menu is discarded and a fresh participant menu is built, because the old one
        // lists only the folders that existed before this participant was created.
        CmdApplicationStatus.getInstance().popMenu();
        MenuBuilder.buildParticipantMenu().display();
    }

}
