/*
 * Exercises every SpadesApi call against a local server that StandInFixture starts once for the
 * whole test JVM. Each test gets a new SpadesApi whose listeners all append "kind result" strings
 * to one list. Assertions then read the latest entry with last() or scan the whole list. Because
 * results are checked as soon as each call returns, the tests rely on listeners running before the
 * call returns. Helpers build a Base64 token, log in, and write a small gzipped mHealth file. The
 * last test runs the example program in a child JVM.
 */
package com.belvero.spades.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvero.spades.sdk.enums.SpadesMetadataType;
import com.belvero.spades.sdk.enums.SpadesUploadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SDK jobs through SpadesApi against the stand-in SPADES server, S3 and SQS. */
class SpadesApiTest {
    /**
     * A name in the mHealth pattern, reused wherever a test needs a file the upload checks accept.
     */
    static final String MHEALTH_NAME =
            "AndroidWear-AccelerationCalibrated-NA.WATCH01-AccelerationCalibrated.2025-06-01-10-00-00-000-P0000.sensor.csv.gz";

    /**
     * JUnit gives each test its own temporary folder and deletes it afterwards.
     */
    @TempDir
    Path tmp;
    /**
     * Every listener appends here in order of arrival. JUnit creates a new test instance per
     * method, so each test starts with an empty list.
     */
    final List<String> results = new ArrayList<>();
    SpadesApi api;

    @BeforeEach
    void listen() throws Exception {
        // The URL gets a trailing slash here, while other tests pass it bare, so both forms are
        // used.
        api = new SpadesApi(StandInFixture.spadesUrl() + "/");
        api.registerTaskListener((SpadesApiLoginListener) r -> results.add("login " + r));
        api.registerTaskListener((SpadesApiRegisterDeviceListener) r -> results.add("device " + r));
        api.registerTaskListener((SpadesApiGetDeviceConfigurationListener) r -> results.add("config " + r));
        api.registerTaskListener((SpadesApiGetProtocolListener) r -> results.add("protocol " + r));
        api.registerTaskListener((SpadesApiRegisterSensorsListener) r -> results.add("sensors " + r));
        api.registerTaskListener((SpadesApiFileUploadListener) (r, path, guid) -> results.add("upload " + r + " " + guid));
        api.registerTaskListener((SpadesApiCheckFileStatusListener) (r, guid) -> results.add("status " + r + " " + guid));
    }

    String last() {
        // Throws IndexOutOfBoundsException if no listener has run yet.
        return results.get(results.size() - 1);
    }

    static String token(String user, long studyId) {
        // The token is Base64 of a JSON object holding user and studyId; loginErrors shows that
        // one without studyId is rejected.
        String json = new JSONObject().put("user", user).put("studyId", studyId).toString();
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    void login() throws Exception {
        // Logs in with the server's own developer token instead of token(), and fails the test at
        // once if the login does not succeed.
        api.authenticate(StandInFixture.server().developerToken(), "spades-pass");
        assertEquals("login SUCCESS", last());
    }

    static File mhealthFile(File folder) throws Exception {
        // mkdirs lets callers pass an hour folder that does not exist yet.
        folder.mkdirs();
        File file = new File(folder, MHEALTH_NAME);
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write("HEADER_TIME_STAMP,X,Y,Z\n2025-06-01 10:00:00.000,0.1,0.2,0.9\n".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    void authenticateLogsInOnce() throws Exception {
        login();
        // A second authenticate on the same instance is expected to report ALREADY_AUTHENTICATED
        // rather than log in again.
        api.authenticate(StandInFixture.server().developerToken(), "spades-pass");
        assertEquals("login ALREADY_AUTHENTICATED", last());
    }

    @Test
    void loginErrors() throws Exception {
        // A well-formed token with the wrong password gives UNAUTHORIZED_USER, while text that is
        // not a token gives INVALID_TOKEN.
        api.authenticate(token("researcher", 1), "wrong");
        assertEquals("login UNAUTHORIZED_USER", last());
        api.authenticate("not a token", "spades-pass");
        assertEquals("login INVALID_TOKEN", last());
        // Valid Base64 JSON that lacks studyId is still INVALID_TOKEN.
        api.authenticate(Base64.getEncoder().encodeToString("{\"user\":\"researcher\"}".getBytes()), "spades-pass");
        assertEquals("login INVALID_TOKEN", last());
        // An empty token has its own result, separate from a malformed one.
        api.authenticate("", "spades-pass");
        assertEquals("login EMPTY_CREDENTIALS_ERROR", last());
        // Nothing normally listens on port 1, so the connection is refused and CONNECTION_FAILED
        // is expected. This instance needs its own listener because listeners belong to each
        // SpadesApi.
        SpadesApi down = new SpadesApi("http://localhost:1");
        down.registerTaskListener((SpadesApiLoginListener) r -> results.add("login " + r));
        down.authenticate(token("researcher", 1), "spades-pass");
        assertEquals("login CONNECTION_FAILED", last());
    }

    @Test
    void callsBeforeLoginAnswerTheirOwnListener() throws Exception {
        api.registerDevice("DEV1", "key");
        api.getDeviceConfiguration("DEV1");
        api.getProtocol(1, SpadesMetadataType.PARTICIPANT_ID, "P001");
        api.registerSensors("P001", List.of());
        api.upload(SpadesUploadType.MHEALTH_FILE, "/nowhere");
        api.checkFileStatus("guid");
        // Every call made before login answers through its own listener. Upload reports an empty
        // GUID, hence the trailing space, while the status call echoes the GUID it was given.
        assertEquals(List.of("device CREDENTIALS_ERROR", "config CREDENTIALS_ERROR", "protocol CREDENTIALS_ERROR",
                "sensors CREDENTIALS_ERROR", "upload CREDENTIALS_ERROR ", "status CREDENTIALS_ERROR guid"), results);
    }

    @Test
    void registerDeviceThenGetItsConfiguration() throws Exception {
        login();
        // A random serial keeps reruns and other tests from colliding, since the server lives for
        // the whole test JVM.
        String serial = "DEV" + UUID.randomUUID().toString().substring(0, 8);
        api.registerDevice(serial, "push-1");
        assertEquals("device SUCCESS", last());
        // The sensor uses the device's own serial, so the configuration fetched next lists it.
        api.registerSensors("P001", List.of(new SpadesSensor(serial, "AndroidPhone", "Phone")));
        api.getDeviceConfiguration(serial);
        // On success the result is the configuration JSON itself, so the "config " prefix is cut
        // off before parsing.
        JSONObject config = new JSONObject(last().substring("config ".length()));
        assertEquals("push-1", config.getString("pushNotificationKey"));
        assertEquals("Phone", config.getJSONArray("sensors").getJSONObject(0).getString("sensorName"));
        // An unknown serial gives DEVICE_NOT_REGISTERED instead of JSON.
        api.getDeviceConfiguration("UNKNOWN");
        assertEquals("config DEVICE_NOT_REGISTERED", last());
    }

    @Test
    void getOneProtocolOrAll() throws Exception {
        login();
        // A real id returns one protocol object.
        api.getProtocol(2, SpadesMetadataType.SENSOR_SERIAL_NUMBER, "DEV1");
        assertEquals(2, new JSONObject(last().substring("protocol ".length())).getInt("id"));
        // -1 asks for all protocols and returns a JSON array, two on this server.
        api.getProtocol(-1, SpadesMetadataType.PARTICIPANT_ID, "P001");
        assertEquals(2, new JSONArray(last().substring("protocol ".length())).length());
        // 3 is past the two protocols that exist.
        api.getProtocol(3, SpadesMetadataType.PARTICIPANT_ID, "P001");
        assertEquals("protocol DOES_NOT_EXIST", last());
        // -2 is not read as "all" the way -1 is; it gives INVALID_PROTOCOL_ID.
        api.getProtocol(-2, SpadesMetadataType.PARTICIPANT_ID, "P001");
        assertEquals("protocol INVALID_PROTOCOL_ID", last());
    }

    @Test
    void registerSensorsFailsForAMissingSerialOrAnotherStudysSensor() throws Exception {
        // A second account registers a device first. It has no listener, so its results are not
        // recorded; only its serial is used below.
        SpadesApi other = new SpadesApi(StandInFixture.spadesUrl());
        other.authenticate(token("other-researcher", 2), "other-pass");
        String otherSerial = "OTHER" + UUID.randomUUID().toString().substring(0, 8);
        other.registerDevice(otherSerial, "push-2");

        login();
        // A new random serial registers without trouble.
        api.registerSensors("P001", List.of(new SpadesSensor("WATCH" + UUID.randomUUID(), "AndroidWear", "Watch")));
        assertEquals("sensors SUCCESS", last());
        // An empty serial fails.
        api.registerSensors("P001", List.of(new SpadesSensor("", "AndroidWear", "Watch")));
        assertEquals("sensors FAILED", last());
        // A serial already registered by the other account fails too.
        api.registerSensors("P001", List.of(new SpadesSensor(otherSerial, "AndroidPhone", "Phone")));
        assertEquals("sensors FAILED", last());
    }

    @Test
    void uploadFileThenCheckItsStatus() throws Exception {
        login();
        File file = mhealthFile(tmp.toFile());
        api.upload(SpadesUploadType.MHEALTH_FILE, file.getAbsolutePath(), "P001");
        // The entry reads "upload UPLOAD_SUCCESS guid", so splitting on spaces puts the result at
        // index 1 and the GUID at index 2.
        String[] upload = last().split(" ");
        assertEquals("UPLOAD_SUCCESS", upload[1]);
        api.checkFileStatus(upload[2]);
        // The server reports the file as PROCESSED as soon as it is uploaded.
        assertEquals("status PROCESSED " + upload[2], last());
        api.checkFileStatus("no-such-guid");
        assertEquals("status NOT_EXIST no-such-guid", last());
        // An empty GUID gives INVALID_GUID, distinct from the NOT_EXIST given for an unknown one.
        api.checkFileStatus("");
        assertEquals("status INVALID_GUID ", last());
    }

    @Test
    void uploadDirectoryAndZip() throws Exception {
        login();
        File study = tmp.resolve("study").toFile();
        // Two participants with one hour folder each, in the layout MHealthUtilsTest checks, so a
        // directory upload sends two files.
        mhealthFile(new File(study, "P001/MasterSynced/2025/06/01/10"));
        mhealthFile(new File(study, "P002/MasterSynced/2025/06/01/11"));
        api.upload(SpadesUploadType.MHEALTH_DIRECTORY, study.getAbsolutePath());
        // Counts over all results rather than using last(), since each file reports separately.
        assertEquals(2, results.stream().filter(r -> r.startsWith("upload UPLOAD_SUCCESS")).count());

        File zip = tmp.resolve("study.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry path keeps the folder layout found below the study folder.
            out.putNextEntry(new ZipEntry("P001/MasterSynced/2025/06/01/10/" + MHEALTH_NAME));
            out.write(Files.readAllBytes(new File(study, "P001/MasterSynced/2025/06/01/10/" + MHEALTH_NAME).toPath()));
        }
        api.upload(SpadesUploadType.MHEALTH_ZIP, zip.getAbsolutePath());
        // The message argument prints the actual result if the check fails.
        assertTrue(last().startsWith("upload UPLOAD_SUCCESS"), last());
        // Expects the zip upload to leave no study-tmp folder in the temporary folder afterwards.
        assertTrue(!tmp.resolve("study-tmp").toFile().exists());

        // Changes the server's live data so the next directory upload sees an empty bucket prefix.
        // finally restores it, so later tests get the usual value even if the upload throws.
        JSONObject aws = StandInFixture.server().data().getJSONObject("awsWebServices");
        aws.put("s3BucketPrefix", "");
        try {
            api.upload(SpadesUploadType.MHEALTH_DIRECTORY, study.getAbsolutePath());
        } finally {
            aws.put("s3BucketPrefix", "standin");
        }
        // 2 files from the first directory, 1 from the zip and 2 more here make 5, so an empty
        // prefix still uploads.
        assertEquals(5, results.stream().filter(r -> r.startsWith("upload UPLOAD_SUCCESS")).count());
    }

    @Test
    void uploadRejectsWhatIsNotMHealth() throws Exception {
        login();
        File notMHealth = tmp.resolve("data.csv.gz").toFile();
        // Three bytes that are not gzip, under a name outside the mHealth pattern, give
        // FILE_FORMAT_ERROR.
        Files.write(notMHealth.toPath(), new byte[] {1, 2, 3});
        api.upload(SpadesUploadType.MHEALTH_FILE, notMHealth.getAbsolutePath());
        assertEquals("upload FILE_FORMAT_ERROR ", last());

        File empty = tmp.resolve(MHEALTH_NAME).toFile();
        // A valid name with zero bytes gives EMPTY_FILE, so contents are checked as well as names.
        empty.createNewFile();
        api.upload(SpadesUploadType.MHEALTH_FILE, empty.getAbsolutePath());
        assertEquals("upload EMPTY_FILE ", last());

        // tmp holds loose files rather than the participant layout, so the directory check fails.
        api.upload(SpadesUploadType.MHEALTH_DIRECTORY, tmp.toString());
        assertEquals("upload DIRECTORY_FORMAT_ERROR ", last());
        // A file passed as MHEALTH_ZIP that is not a zip is a format error.
        api.upload(SpadesUploadType.MHEALTH_ZIP, notMHealth.getAbsolutePath());
        assertEquals("upload FILE_FORMAT_ERROR ", last());
        // A path that does not exist gives FILE_NOT_FOUND.
        api.upload(SpadesUploadType.MHEALTH_FILE, tmp.resolve("missing").toString());
        assertEquals("upload FILE_NOT_FOUND ", last());
    }

    @Test
    void sdkExampleEndsAfterTheFileStatus() throws Exception {
        // Starts the example in a child JVM using this JVM's java binary and classpath, so the
        // whole program is tested, including that it exits.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path")));
        // These properties are copied so the child resolves hosts and trusts certificates the same
        // way this JVM does.
        for (String name : List.of("jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword")) {
            command.add("-D" + name + "=" + System.getProperty(name));
        }
        command.addAll(List.of("examples.SpadesSdkExample", StandInFixture.spadesUrl(), token("researcher", 1), "spades-pass"));
        File log = tmp.resolve("example.log").toFile();
        // Output and errors go to one log file, which is read afterwards and used as the message
        // of each assertion.
        Process example = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // waitFor returns false on timeout; destroyForcibly then stops a hung child so it is not
        // left running.
        boolean ended = example.waitFor(30, TimeUnit.SECONDS);
        example.destroyForcibly();
        String output = Files.readString(log.toPath());
        assertTrue(ended, output);
        // Reached only once ended has passed, so the child has exited and exitValue does not
        // throw.
        assertEquals(0, example.exitValue(), output);
        // The status line shows the example ran to its last call with a GUID the server knew.
        assertTrue(output.contains("file status: PROCESSED "), output);
    }
}
