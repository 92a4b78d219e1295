/*
 * Derives locale-specific resource names from the device language: each language code listed in
 * langArray gets a suffix or folder named after it, and every other language falls back to the
 * plain name. LibraryManager takes its database file name from here when it is created. The
 * language is read from the application configuration again on every call, so results follow the
 * current configuration rather than a cached value.
 */
package Managers;

import android.util.Log;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.util.Arrays;
import java.util.Locale;

public class LocalizationManager {

    private static LocalizationManager singleInstance = new LocalizationManager();
    /**
     * Codes that get their own store, library, audio, JSON, assets and preference names; for
     * example "hu" yields "library_hu.sqlite", while "de" yields "library.sqlite".
     */
    String[] langArray = {"lv", "hu", "et", "sk"};

    public static LocalizationManager shared() {
        return singleInstance;
    }

    public String getCurrentLocaleForApp() {
        // Only the language part is used, so region variants such as en-GB and en-US map to the
        // same names.
        Locale current = MSApplication.getContext().getResources().getConfiguration().locale;
        Log.d("Language is", current.getLanguage());

        return current.getLanguage();
    }

    public String getStoreDirName() {
        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "store_" + getCurrentLocaleForApp();
        } else {
            return "store";
        }
    }

    public String getLibraryDirName() {
        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "library_" + getCurrentLocaleForApp();
        } else {
            return "library";
        }
    }

    public String getAudioDirName() {
        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "Audio_" + getCurrentLocaleForApp();
        } else {
            return "Audio";
        }
    }

    public String getStoreSqliteFile() {
        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "store_" + getCurrentLocaleForApp() + ".sqlite";
        } else {
            return "store" + ".sqlite";
        }
    }

    public String getLibrarySqliteFile() {

        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "library_" + getCurrentLocaleForApp() + ".sqlite";
        } else {
            return "library" + ".sqlite";
        }
    }

    public String getJsonResFileName() {
        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "lib_1.0_" + getCurrentLocaleForApp() + ".json";
        } else {
            return "lib_1.0" + ".json";
        }

    }

    /**
     * Localized assets sit under SourceAssets followed by the code, e.g. SourceAssets/sk, while
     * the default is a separately named LibraryAssets folder rather than a suffix-free variant.
     */
    public String getLibraryAssetsFolder() {
        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "SourceAssets/" + getCurrentLocaleForApp();
        } else {
            return "LibraryAssets";
        }

    }


    public String getPreferenceNameForLanguages() {


        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            return "LANG_PREF_" + getCurrentLocaleForApp();
        } else {
            return "LANG_PREF";
        }
    }

    /**
     * True for every language outside langArray, including ones never mentioned here such as "fr".
     */
    public Boolean isEnglighVersion() {

        Boolean isEnglish = true;
        if (Arrays.asList(langArray).contains(getCurrentLocaleForApp())) {
            isEnglish = false;
        }
        return isEnglish;
    }


    /**
     * Only lv and et turn this off; hu and sk, although they have localized files, still return
     * true.
     */
    public Boolean isOurShopRequired() {
        String[] lang = {"lv", "et"};

        Boolean isShopRequired = true;
        if (Arrays.asList(lang).contains(getCurrentLocaleForApp())) {
            isShopRequired = false;
        }
        return isShopRequired;
    }

    public String getDatabaseDirName() {
        return "databases";
    }

    /**
     * Translates just the names listed for each locale through string resources; any other name,
     * or any other locale, comes back unchanged, e.g. under et only "Spanish" is translated and
     * "English" passes through.
     */
    public String getLanguageName(String languageName) {

        if (getCurrentLocaleForApp().equals("lv")) {
            if (languageName.equals("English")) {
                languageName = (String) MSApplication.getContext().getText(R.string.English);
            } else if (languageName.equals("German")) {
                languageName = (String) MSApplication.getContext().getText(R.string.German);
            }

        } else if (getCurrentLocaleForApp().equals("hu")) {
            if (languageName.equals("English")) {
                languageName = (String) MSApplication.getContext().getText(R.string.English);
            }
            if (languageName.equals("German")) {
                languageName = (String) MSApplication.getContext().getText(R.string.German);
            }
        } else if (getCurrentLocaleForApp().equals("et")) {
            if (languageName.equals("Spanish")) {
                languageName = (String) MSApplication.getContext().getText(R.string.Spanish);
            }

        } else if (getCurrentLocaleForApp().equals("sk")) {
            if (languageName.equals("English")) {
                languageName = (String) MSApplication.getContext().getText(R.string.English);
            }
        }
        return languageName;
    }
}
