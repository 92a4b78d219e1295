package com.dk.dk15minutesapp;

import DatabaseUtils.DatabaseAccess;
import Fragments.WeekFragment;
import Managers.ApplicationManager;
import Managers.LibraryManager;
import Managers.LocalizationManager;
import Managers.StoreManager;

import dalvik.system.CloseGuard;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import server.SoundServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields from one test to the next, so the app's singletons are rebuilt
 * here on the new data folder, the way a fresh install builds them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        CloseGuard.setEnabled(false);
        // On a device the public Downloads folder lies in the external storage folder; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        String data = MSApplication.getContext().getApplicationInfo().dataDir + "/";
        setStatic(ApplicationManager.class, "mDataStoragePath", data);
        setStatic(ApplicationManager.class, "mStoreDBPath", data + "databases/" + LocalizationManager.shared().getStoreSqliteFile());
        setStatic(ApplicationManager.class, "mLibraryDBPath", data + "databases/" + LocalizationManager.shared().getLibrarySqliteFile());
        setStatic(DatabaseAccess.class, "instance", null);
        ApplicationManager.getInstance().configureDirectories();
        ApplicationManager.getInstance().configureDatabases();
        setStatic(LibraryManager.class, "ourInstance", newInstance(LibraryManager.class));
        setStatic(StoreManager.class, "ourInstance", newInstance(StoreManager.class));
    }

    private static ActivityController<MainActivity> controller;

    protected static MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The activity ends with the test, so that its screens' timers do not run on into the next one. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /** Picks an item of the drawer's menu. */
    protected static void menu(MainActivity activity, int item) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's timers and background tasks go on. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected static void typeIsbn(MainActivity activity, String isbn) {
        ((EditText) activity.findViewById(R.id.help_barcode_editText)).setText(isbn);
        idle();
    }

    /** Unlocks a book by typing its ISBN; its audio downloads and the app moves on to its weeks. */
    protected static MainActivity unlock(MainActivity activity, String isbn) throws Exception {
        typeIsbn(activity, isbn);
        deliverDownloads();
        waitUntil(() -> screen(activity) instanceof WeekFragment);
        return activity;
    }

    /**
     * Plays the system download service, which Robolectric lacks: each request the app queued is fetched
     * from the audio server's stand-in on this machine, written where it was asked to go, and
     * reported complete with the completion broadcast.
     */
    protected static void deliverDownloads() throws Exception {
        SoundServer server = new SoundServer(new File("src/main/assets"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) MSApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
        for (String language : ApplicationManager.getInstance().getAllLanguages()) {
            long id = Long.parseLong(ApplicationManager.getInstance().getDownloadDictionaryForLanguage(language).get("DOWNLOADID"));
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            byte[] zip = new URL(shadow.getUri().toString().replace("http://api.publisher.example", server.address())).openStream().readAllBytes();
            Files.write(new File(shadow.getDestination().getPath()).toPath(), zip);
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            shadow.setTotalSize(zip.length);
            shadow.setBytesSoFar(zip.length);
            MSApplication.getContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        server.stop();
        idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
