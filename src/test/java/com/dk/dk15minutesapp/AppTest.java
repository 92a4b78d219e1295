package com.dk.dk15minutesapp;

import DatabaseUtils.DatabaseAccess;
import Managers.ApplicationManager;
import Managers.LibraryManager;
import Managers.LocalizationManager;
import Managers.StoreManager;

import dalvik.system.CloseGuard;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric keeps static fields from one test to the next, so the app's singletons are rebuilt
 * here on the new data folder, the way a fresh install builds them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        CloseGuard.setEnabled(false);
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
