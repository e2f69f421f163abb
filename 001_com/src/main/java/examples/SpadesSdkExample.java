/*
 * Runs one full session in a fixed order against the server given on the command line. Each
 * SpadesApi call reports through the listener registered for its kind, and every listener just
 * prints. The upload listener also stores the file GUID in a shared one-slot array, and the final
 * status check reads that slot, so the check has to come after the upload. A small gzipped CSV
 * with an mHealth-style name is written to a new temporary folder so the upload has a valid file
 * to send.
 */
package examples;

import com.belvero.spades.sdk.SpadesApi;
import com.belvero.spades.sdk.SpadesApiCheckFileStatusListener;
import com.belvero.spades.sdk.SpadesApiFileUploadListener;
import com.belvero.spades.sdk.SpadesApiGetDeviceConfigurationListener;
import com.belvero.spades.sdk.SpadesApiGetProtocolListener;
import com.belvero.spades.sdk.SpadesApiLoginListener;
import com.belvero.spades.sdk.SpadesApiRegisterDeviceListener;
import com.belvero.spades.sdk.SpadesApiRegisterSensorsListener;
import com.belvero.spades.sdk.SpadesSensor;
import com.belvero.spades.sdk.enums.SpadesMetadataType;
import com.belvero.spades.sdk.enums.SpadesUploadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Example of the SPADES SDK as a library: SERVER_URL DEVELOPER_TOKEN PASSWORD. It logs in,
 * registers a device, gets its configuration and a protocol, registers sensors, uploads an mHealth
 * file and checks its status, printing what each listener gets.
 */
public class SpadesSdkExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.out.println("Usage: SpadesSdkExample SERVER_URL DEVELOPER_TOKEN PASSWORD");
            return;
        }
        // Starts as an empty string, not null, so if the upload listener never runs, the status
        // check is sent an empty GUID.
        String[] guid = {""};
        SpadesApi api = new SpadesApi(args[0]);
        // The cast gives each lambda its listener type, which decides which call's results it
        // receives.
        api.registerTaskListener((SpadesApiLoginListener) result -> System.out.println("login: " + result));
        api.registerTaskListener((SpadesApiRegisterDeviceListener) result -> System.out.println("register device: " + result));
        api.registerTaskListener((SpadesApiGetDeviceConfigurationListener) result -> System.out.println("device configuration: " + result));
        api.registerTaskListener((SpadesApiGetProtocolListener) result -> System.out.println("protocol: " + result));
        api.registerTaskListener((SpadesApiRegisterSensorsListener) result -> System.out.println("register sensors: " + result));
        api.registerTaskListener((SpadesApiFileUploadListener) (result, path, fileGuid) -> {
            System.out.println("upload: " + result + " " + path + " " + fileGuid);
            guid[0] = fileGuid;
        });
        api.registerTaskListener((SpadesApiCheckFileStatusListener) (status, fileGuid) -> System.out.println("file status: " + status + " " + fileGuid));

        // Login has to come first: in the tests, calls made before it answer CREDENTIALS_ERROR
        // through their own listeners.
        api.authenticate(args[1], args[2]);
        api.registerDevice("PHONE0001", "push-key-1");
        // Sensors are registered before the configuration is read, the same order the tests use to
        // see a sensor in a device's configuration.
        api.registerSensors("P001", List.of(new SpadesSensor("PHONE0001", "AndroidPhone", "Phone"),
                new SpadesSensor("WATCH0001", "AndroidWear", "Watch")));
        api.getDeviceConfiguration("PHONE0001");
        api.getProtocol(1, SpadesMetadataType.PARTICIPANT_ID, "P001");

        File file = new File(Files.createTempDirectory("spades-example").toFile(),
                "AndroidWear-AccelerationCalibrated-NA.WATCH0001-AccelerationCalibrated.2025-06-01-10-00-00-000-P0000.sensor.csv.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            // A header and one data row keep the file non-empty; the tests show an empty file is
            // answered with EMPTY_FILE.
            out.write("HEADER_TIME_STAMP,X,Y,Z\n2025-06-01 10:00:00.000,0.1,0.2,0.98\n".getBytes(StandardCharsets.UTF_8));
        }
        api.upload(SpadesUploadType.MHEALTH_FILE, file.getAbsolutePath(), "P001");
        // Uses the GUID the upload listener stored; this works only if that listener ran before
        // upload returned.
        api.checkFileStatus(guid[0]);
    }
}
