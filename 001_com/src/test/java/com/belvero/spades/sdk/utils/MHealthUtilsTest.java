/*
 * Pins the file name pattern and folder layout that mHealth uploads are checked against. It covers
 * name checks, values read back from a path, whole-directory checks, listing files below a root,
 * and zip detection. The directory test builds a participant/MasterSynced/year/month/day/hour tree
 * in a temporary folder and then breaks it step by step, so the order of its steps matters.
 */
package com.belvero.spades.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mHealth name and directory checks that uploads rest on. */
class MHealthUtilsTest {
    /**
     * The parts, split by dashes and dots, are sensor type, data type, version, sensor id, a
     * timestamp, timezone code, then .sensor.csv.gz.
     */
    static final String NAME = "ActigraphGT3XPLUS-AccelerationCalibrated-NA.NEO1-AccelerationCalibrated.2015-05-20-09-59-59-933-M0430.sensor.csv.gz";

    @TempDir
    Path tmp;

    @Test
    void mHealthFileNames() {
        assertTrue(MHealthUtils.isMHealthFilename(NAME));
        assertTrue(MHealthUtils.isMHealthFilename("/P001/MasterSynced/2015/05/20/09/" + NAME));
        // Each false case changes one part: the extension, the timezone letter, or the kind before
        // .csv.gz.
        assertFalse(MHealthUtils.isMHealthFilename(NAME.replace(".csv.gz", ".csv")));
        assertFalse(MHealthUtils.isMHealthFilename(NAME.replace("-M0430", "-Z0430")));
        assertFalse(MHealthUtils.isMHealthFilename(NAME.replace(".sensor.", ".log.")));
    }

    @Test
    void pathAccessorsNeedTheMHealthDirectoryLayout() {
        String path = "/P001/MasterSynced/2015/05/20/09/" + NAME;
        assertEquals("P001", MHealthUtils.getParticipantIdBucket(path));
        // The leading slash is optional.
        assertEquals("P001", MHealthUtils.getParticipantIdBucket(path.substring(1)));
        assertEquals("09", MHealthUtils.getHourBucket(path));
        assertEquals("ActigraphGT3XPLUS", MHealthUtils.getFileSensorType(path));
        assertEquals("AccelerationCalibrated", MHealthUtils.getFileDataType(path));
        assertEquals("NA", MHealthUtils.getFileVersionInfo(path));
        assertEquals("NEO1-AccelerationCalibrated", MHealthUtils.getFileSensorId(path));
        assertEquals("M0430", MHealthUtils.getFileMHealthTimezone(path));
        // This name has no event part, so the event accessor gives null.
        assertNull(MHealthUtils.getFileEventInfo(path));
        // A bare name has no folders, and a path without MasterSynced lacks the layout, so both
        // give null.
        assertNull(MHealthUtils.getParticipantIdBucket(NAME));
        assertNull(MHealthUtils.getParticipantIdBucket("/P001/2015/05/20/09/" + NAME));
    }

    @Test
    void mHealthDirectories() throws Exception {
        File hour = tmp.resolve("P001/MasterSynced/2015/05/20/09").toFile();
        hour.mkdirs();
        new File(hour, NAME).createNewFile();
        assertTrue(MHealthUtils.isMHealthDirectory(tmp.toString()));
        // A relative path to the same tree passes too.
        assertTrue(MHealthUtils.isMHealthDirectory(Path.of("").toAbsolutePath().relativize(tmp).toString()));
        // A file is not a directory, even with a valid name.
        assertFalse(MHealthUtils.isMHealthDirectory(new File(hour, NAME).getPath()));

        List<String> below = new ArrayList<>();
        FileUtils.listFilesBelow(tmp.toString(), below);
        // Listed paths are relative to the root and start with a slash.
        assertEquals(List.of("/P001/MasterSynced/2015/05/20/09/" + NAME), below);

        // One file outside the pattern is enough to fail the whole tree.
        new File(hour, "notes.txt").createNewFile();
        assertFalse(MHealthUtils.isMHealthDirectory(tmp.toString()));
        // deleteFromDisk removes a folder together with its contents.
        FileUtils.deleteFromDisk(tmp.resolve("P001").toFile());
        assertFalse(tmp.resolve("P001").toFile().exists());
    }

    @Test
    void zipFilesAreToldByTheirSignature() throws Exception {
        File zip = tmp.resolve("a.zip").toFile();
        // A zip with one empty entry still starts with the zip signature.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("x"));
        }
        assertTrue(FileUtils.isZipFile(zip));
        File shortFile = tmp.resolve("b.zip").toFile();
        // The two signature letters alone are too short to pass the check.
        Files.write(shortFile.toPath(), new byte[] {'P', 'K'});
        assertFalse(FileUtils.isZipFile(shortFile));
    }
}
