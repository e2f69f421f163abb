/*
 * Runs both uploaders of the study manager against local servers that the fixture starts, then
 * checks whether the upload lands in the folder where those servers keep what they receive. Server
 * location and credentials are read from system properties. Each test first uploads without them,
 * expecting the job to report completion while storing nothing, then sets them and expects the
 * stored file.
 */
package edu.neu.mhealthformat.fileupload;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvero.spades.sdk.StandInFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Both uploaders of the study manager against the stand-in servers. */
class UploadersTest {
    @TempDir
    Path tmp;

    @AfterEach
    void clearSettings() {
        // System properties are JVM-wide. Clearing them after every test, even one that failed,
        // keeps a later test from starting with leftover settings.
        for (String setting : new String[] {"spades.server.url", "spades.developer.token", "spades.password", "wockets.server.url"}) {
            System.clearProperty(setting);
        }
    }

    /**
     * server() is called first because the trust store property is read right after it. The folder
     * holding that trust store is where the servers keep received files.
     */
    static File dataFolder() throws Exception {
        StandInFixture.server();
        return new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
    }

    @Test
    void spadesUploaderSendsEveryGzippedFileOfTheParticipant() throws Exception {
        // A random eight-character part in the serial field gives a name that no earlier run can
        // have left in the shared data folder, so the stored-file check proves this run's upload.
        String name = "ActigraphGT3XPLUS-AccelerationCalibrated-NA.UP" + UUID.randomUUID().toString().substring(0, 8)
                + "-AccelerationCalibrated.2015-05-20-09-59-59-966-P0000.sensor.csv.gz";
        File hour = tmp.resolve("P001/MasterSynced/2015/05/20/09").toFile();
        hour.mkdirs();
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(hour, name)))) {
            out.write("HEADER\n2015-05-20 09:59:59.966,0.1,0.2,0.3\n".getBytes());
        }
        File stored = new File(dataFolder(), "s3/spades-uploads/standin/UPLOADS/1/" + name);

        // Without settings the uploader still reports completed, so isCompleted only says the job
        // ended, not that anything was sent.
        SpadesUploader missingSetting = new SpadesUploader();
        missingSetting.upload("P001", tmp.resolve("P001/MasterSynced").toString());
        assertTrue(missingSetting.isCompleted());
        assertFalse(stored.exists());

        System.setProperty("spades.server.url", StandInFixture.spadesUrl());
        System.setProperty("spades.developer.token", StandInFixture.server().developerToken());
        System.setProperty("spades.password", "spades-pass");
        SpadesUploader uploader = new SpadesUploader();
        uploader.upload("P001", tmp.resolve("P001/MasterSynced").toString());
        assertTrue(uploader.isCompleted());
        assertTrue(stored.isFile());
    }

    @Test
    void wocketsUploaderPostsTheZip() throws Exception {
        // A random name here serves the same purpose: an earlier run's file cannot satisfy the
        // check.
        File zip = tmp.resolve("W" + UUID.randomUUID().toString().substring(0, 8) + ".zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A single empty entry is enough to make a valid zip archive.
            out.putNextEntry(new ZipEntry("data/Sessions.csv"));
        }
        File stored = new File(dataFolder(), "wockets/SPADES/P001/" + zip.getName());

        WocketsUploader missingSetting = new WocketsUploader("SPADES");
        missingSetting.uploadRawZipFile("P001", zip.getPath());
        assertTrue(missingSetting.isCompleted());
        assertFalse(stored.exists());

        // The zip server is reached over plain http on the fixture's port.
        System.setProperty("wockets.server.url", "http://localhost:" + StandInFixture.server().wocketsPort());
        WocketsUploader uploader = new WocketsUploader("SPADES");
        uploader.uploadRawZipFile("P001", zip.getPath());
        assertTrue(uploader.isCompleted());
        assertTrue(stored.isFile());

        // A file named .zip whose content is plain text must not be stored. Only its absence is
        // checked, not the completion flag.
        File notZip = tmp.resolve("notzip.zip").toFile();
        Files.writeString(notZip.toPath(), "plain text");
        uploader.uploadRawZipFile("P001", notZip.getPath());
        assertFalse(new File(dataFolder(), "wockets/SPADES/P001/notzip.zip").exists());
    }
}
