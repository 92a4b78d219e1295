package com.dk.dk15minutesapp;

import static org.junit.Assert.assertTrue;

import Managers.ApplicationManager;

import java.io.File;

import org.junit.Test;

public class DownloadTest extends AppTest {

    @Test
    public void anUnlockEndsOnTheWeeksWithTheAudioInPlace() throws Exception {
        MainActivity activity = launch();
        unlock(activity, "9780241302224");
        assertTrue(new File(ApplicationManager.getInstance().getAudioDirectory() + "/Arabic/PreAudioFiles/Arabic/1111").exists());
    }
}
