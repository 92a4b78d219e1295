/*
 * Covers the audio pack path. Unlocking a book ends with its audio in the language folder.
 * ZipDownloadFile extracts a pack and records DOWNLOADED and EXTRACTED flags in that language's
 * download dictionary. DownloadHelper.unzip also unpacks an archive found inside another.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Managers.ApplicationManager;
import Managers.DownloadHelper;
import Managers.ZipDownloadFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class DownloadTest extends AppTest {

    @Test
    public void anUnlockEndsOnTheWeeksWithTheAudioInPlace() throws Exception {
        MainActivity activity = launch();
        unlock(activity, "9780241302224");
        assertTrue(new File(ApplicationManager.getInstance().getAudioDirectory() + "/Arabic/PreAudioFiles/Arabic/1111").exists());
    }

    /**
     * A pack whose files lie in subfolders is installed whole; a pack cut short is marked not
     * downloaded, so that it can be downloaded again. An archive inside one extracts next to it.
     */
    @Test
    public void aPackIsMarkedInstalledOnlyOnceItIsExtracted() throws Exception {
        String folder = ApplicationManager.getInstance().getAudioDirectory() + "/Arabic/PreAudioFiles/Arabic/";
        File zip = new File(ApplicationManager.getInstance().getAppDirectory(), "Arabic.zip");
        zip.getParentFile().mkdirs();
        // Seeded random bytes keep the pack the same on every run and barely compress, so halving
        // the archive below cuts into the entry data itself.
        byte[] sound = new byte[20000];
        new Random(1).nextBytes(sound);
        byte[] pack = zip("Week1/1111", sound);

        Files.write(zip.toPath(), pack);
        // get() blocks until the task ends, and the flags are read only after idle() has run.
        new ZipDownloadFile(MSApplication.getContext(), "Arabic").execute(zip.getPath(), folder, "Arabic").get();
        idle();
        assertEquals("1", ApplicationManager.getInstance().getDownloadDictionaryForLanguage("Arabic").get("EXTRACTED"));
        assertTrue(new File(folder + "Week1/1111").exists());

        // Half the archive is not a readable zip, so extraction fails and both flags go back to 0,
        // leaving the pack ready to be downloaded again.
        Files.write(zip.toPath(), Arrays.copyOf(pack, pack.length / 2));
        new ZipDownloadFile(MSApplication.getContext(), "Arabic").execute(zip.getPath(), folder, "Arabic").get();
        idle();
        assertEquals("0", ApplicationManager.getInstance().getDownloadDictionaryForLanguage("Arabic").get("EXTRACTED"));
        assertEquals("0", ApplicationManager.getInstance().getDownloadDictionaryForLanguage("Arabic").get("DOWNLOADED"));

        File nested = new File(ApplicationManager.getInstance().getAudioDirectory(), "Nested");
        // The outer archive holds only inner.zip; unzip extracts that too, into a folder named
        // after it beside the file.
        Files.write(zip.toPath(), zip("inner.zip", pack));
        DownloadHelper.getInstance().unzip(zip.getPath(), nested.getPath());
        assertTrue(new File(nested, "inner/Week1/1111").exists());
    }

    /**
     * Builds an in-memory zip with one entry; closing the stream writes the end of the archive
     * before the bytes are taken.
     */
    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return bytes.toByteArray();
    }
}
