/*
 * Static wrappers over Android SharedPreferences: typed getters and setters on one main preference
 * file, a registration flag on a SharedPreferences the caller supplies, and string-to-string maps
 * stored as JSON text in a separate language file. Every write goes through commit, so it finishes
 * synchronously before the method returns. The singleton instance holds no state, since all
 * members are static.
 */
package Managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Prefs {

    private static final Prefs instance = new Prefs();

    public static Prefs getInstance() {
        return instance;
    }

    /**
     * File used by all typed getters and setters and the only one resetPreference clears.
     */
    private static final String PREF_NAME = "DKAPP_PREF";
    /**
     * Separate file shared by saveHashMap, getHashMap and getAllLanguageKeys.
     */
    private static final String LANG_PREF_NAME = "LANG_PREF";

    /**
     * Clears the main file through the application context; entries in the language file are left
     * untouched.
     */
    public static void resetPreference(Context context) {
        SharedPreferences sp;
        sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Each typed getter returns its defaultValue when the key is absent, and SharedPreferences
     * throws ClassCastException if the key was stored with a different type.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor;
        SharedPreferences sp;
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor;
        SharedPreferences sp;

        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor;
        SharedPreferences sp;

        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static void saveFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor;
        SharedPreferences sp;

        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(key, defaultValue);
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor;
        SharedPreferences sp;

        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    /**
     * Writes to whatever SharedPreferences the caller passes, not to the main file.
     */
    public static void savePreference(SharedPreferences sharedPreference, String key, boolean value) {
        SharedPreferences.Editor edit = sharedPreference.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void setRegistrationPrefs(SharedPreferences sharedPreference, boolean bool) {
        savePreference(sharedPreference, "REGISTRATION_CHECK", bool);
    }

    /**
     * False when the flag was never stored in that preferences object.
     */
    public static boolean getRegistrationPrefs(SharedPreferences sharedPreference) {
        return sharedPreference.getBoolean("REGISTRATION_CHECK", false);
    }

    /**
     * The map is serialized with JSONObject, so a map holding en to ok is stored as the text
     * {"en":"ok"}; the old key is removed and committed before the new text is put and committed,
     * two separate writes.
     */
    public static void saveHashMap(Context context, String key, HashMap<String, String> inputMap) {
        SharedPreferences pSharedPref = context.getSharedPreferences(LANG_PREF_NAME, Context.MODE_PRIVATE);
        if (pSharedPref != null) {
            SharedPreferences.Editor editor = pSharedPref.edit();
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            editor.remove(key).commit();
            editor.putString(key, jsonString);
            editor.commit();
        }
    }

    /**
     * A missing key parses as an empty JSON object and yields an empty map; a parse error or a
     * non-string value that fails the cast is printed, and the entries gathered before it are
     * returned.
     */
    public static HashMap<String, String> getHashMap(Context context, String key, String defaultValue) {

        HashMap<String, String> outputMap = new HashMap<>();
        SharedPreferences pSharedPref = context.getSharedPreferences(LANG_PREF_NAME, Context.MODE_PRIVATE);


        if (pSharedPref != null) {
            try {
                String jsonString = pSharedPref.getString(key, (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key1 = keysItr.next();
                    String value = (String) jsonObject.get(key1);
                    outputMap.put(key1, value);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return outputMap;
    }

    /**
     * Returns the key set of the map getAll produces for the language file, which holds the keys
     * written by saveHashMap.
     */
    public static Set<String> getAllLanguageKeys(Context context) {

        SharedPreferences pSharedPref = context.getSharedPreferences(LANG_PREF_NAME, Context.MODE_PRIVATE);

        Map<String, ?> prefsMap = pSharedPref.getAll();
        Set<String> prefsMapKeySet = prefsMap.keySet();
        for (String prefsName : prefsMapKeySet) {
        }
        return prefsMapKeySet;
    }

}
