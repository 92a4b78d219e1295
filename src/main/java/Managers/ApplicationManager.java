/*
 * Holds app-wide state and helpers for a two-language course made of weeks, lessons, sections and
 * words, all behind one shared instance from getInstance. It builds folders and SQLite files under
 * the app data directory and copies bundled assets in when they are missing. It also keeps the
 * selected week, lesson, section and word, which the audio-name, image-name and completion methods
 * read back. Page navigation uses a static table of page labels chosen by the Chinese-book flag,
 * so setIfCurrentBookChinese must run before setPageNumberList, and the page lookups need that
 * list loaded. Per-language download state lives in preferences as a five-key map that
 * deleteAudioPackageForLanguage resets and checkIfLanguageExistsInDownloadList parses.
 */
package Managers;

import DatabaseUtils.DatabaseAccess;

import Models.BookObj;
import Models.LessionObj;
import Models.SectionObj;
import Models.WeekObj;
import Models.WordObj;

import android.content.Context;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/* This is the core Manager file and interacts with all databases and other highly application specific variables */

public class ApplicationManager {

    // Variables

    public static final String ZIP_EXTACTED = "dk_zip_extracted";
    public static final String ZIP_EXTACTING = "dk_zip_extracting";
    /**
     * Static initialisers run top to bottom, so this instance exists before the path fields below
     * are set; that works because the private constructor reads none of them.
     */
    private static ApplicationManager ourInstance = new ApplicationManager();
    public static final String INTENT_ACTION_ZIP = "action_extract_zip";
    public static final String EXTRA_ZIP_INDEX = "dk_zip_index";
    public static final String EXTRA_ZIP_STATUS = "dk_zip_status";

    public static final String PREF_CURRENT_DOWNLOAD_INDEX = "current_download_index";

    /**
     * Static, so the page tables returned by the static getPageNumbers follow whichever book was
     * last flagged through setIfCurrentBookChinese, for every caller in the process.
     */
    private static boolean mIsSelectedChinese = false;

    /**
     * Editable flag for the library screen, kept only in memory through setLibraryEditableState
     * and getLibraryEditableState, so it resets when the process restarts.
     */
    private Boolean mLibraryEditableState = false;


    // MARK: -
    // MARK: INITIALIZATIONS

    private static String mDataStoragePath = MSApplication.getContext().getApplicationInfo().dataDir + "/";
    /**
     * Read from the application context at class load, so this class must not be loaded before
     * that context is available.
     */
    public static String pkg_name = MSApplication.getContext().getPackageName();
    /**
     * getAppDirectory assigns this again on every call, always to the Downloads folder name.
     */
    public static String APP_TEMP_DIRECTORY_SHORTPATH = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Replacement characters for getSmallCapsString, indexed by a lowercase letter's offset from
     * 'a', so 'c' reads index 2.
     */
    private static char[] smallCaps = {

    };

    /**
     * Built once at class load from the sqlite file names LocalizationManager reports at that
     * moment; configureDatabases checks these exact paths, so a later localisation change does not
     * move them.
     */
    private static String mStoreDBPath = mDataStoragePath + "databases/" + LocalizationManager.shared().getStoreSqliteFile();
    private static String mLibraryDBPath = mDataStoragePath + "databases/" + LocalizationManager.shared().getLibrarySqliteFile();


    private boolean mFavouriteEditableState = false;
    /**
     * Current position in mPageNumberArray, set and read only through setCurrentItemIndex and
     * getCurrentItemIndex; nothing here checks it against the list size.
     */
    private int mPageNumberIndex = 0;
    /**
     * setCurrentSortingPref writes this, but getSortingLanguage answers from the saved preference
     * rather than from this field.
     */
    private boolean mIsSelectedLanguageNative = true;
    /**
     * setFirstVisit writes this, but getFirstVISIT answers from the saved preference with a
     * default of true.
     */
    private boolean mIsFirstVisit = true;

    /**
     * Null until setPageNumberList runs; isSinglePage and getPageNumberFromIndex index straight
     * into it, so it must be filled for the current book first. Static, so every caller shares one
     * list.
     */
    public static ArrayList<String> mPageNumberArray;
    public static final String AUDIO_PACK_URL = "";
    /**
     * Course lists cached by callers through the set...Objects methods; each holds the caller's
     * own list object, not a copy.
     */
    private  ArrayList<WeekObj> mWeeks;
    private  ArrayList<LessionObj> mLessons;
    private  ArrayList<SectionObj> mExercises;
    private  ArrayList<WordObj> mWords;
    /**
     * Totals supplied by callers through setmTotalWeeks and setmTotalLessons; they are not derived
     * from the cached lists.
     */
    private         int mTotalWeeks;
    private         int mTotalLessons;
    /**
     * The selected week, lesson and section must be set before getAudioFileName, the instruction
     * and model audio names, the play image names and isSectionCompleted, since all of them
     * dereference these fields.
     */
    private         WeekObj mSelectedWeek;
    private         LessionObj mSelectedLesson;
    private         SectionObj mSelectedSection;
    private         WordObj mSelectedWord;
    /**
     * Stays -1 until setSelectedDictionaryPosition stores a chosen position.
     */
    private int positionSelected = -1;
    /**
     * In-memory flags for the barcode and how-to-use screens, read through isBarcodeSelected and
     * isHowToUseSelected.
     */
    private Boolean mBarcodeSelectedScreen = false;
    private Boolean mHowToUseSelected = false;


    /**
     * Holds names produced by getlangugageFromLanguage; ArrayList.remove drops only the first
     * equal entry, so a language added twice needs two removals.
     */
    private ArrayList<String>downloadingLanguages = new ArrayList<>();



    /**
     * Copies the current table into a mutable ArrayList; it is not refreshed when the Chinese flag
     * changes, so call this again after setIfCurrentBookChinese.
     */
    public static final void setPageNumberList()
    {
        mPageNumberArray = new ArrayList<>(Arrays.asList(getPageNumbers()));
    }
    /**
     * Returns bare CSS rules for a web view, with no style tag around them. fontSize is applied in
     * px to the body, bold and #box2 rules, while italic stays at 14px. Font sources are the URL
     * prefix plus a relative Roboto path.
     */
    public String mCustomFontHTMLStyles(int fontSize){

        String URL = "";
        String html = "@font-face {" +
                "    font-family: 'RobotoBold';" +
                "    src: url('" + URL + "Roboto/Roboto-Bold.ttf');" +
                "}";

        html = html + "@font-face {" +
                "    font-family: 'RobotoRegular';" +
                "    src: url('" + URL + "Roboto/Roboto-Regular.ttf');" +
                "}";


        // Example: fontSize 16 writes 'font-size:16px' here, and the same value goes into the
        // b,strong rule and the #box2 rule below.
        html = html + "body {"+"margin:0px; margin-top:5px;"+"padding:0px;" + "font-family: 'RobotoRegular'; font-size:" + fontSize +"px; color:#000000;" + "text-align:justify;" + "}";
        html = html + "b,strong {" + "font-family: 'RobotoBold';font-size:" + fontSize + "px;color:#000000;"  + "}";
        // Italic size is fixed at 14px whatever fontSize is passed, in this and both other style
        // builders.
        html = html + "i {" + "font-family: 'RobotoItalic';font-size:14px;color:#000000;" + "}";
        // Caps inline images at 70px wide; the NoSize variant scales them to the text height
        // instead.
        html = html + "img {" + "max-width: 70px;" + "}";
        html = html + "#container " + "{" +
                "width:100%;" +
                "float: left;" +
                "position: relative;" +
                "margin:0; padding: 0;" +
                "outline: 0;" +
                "display: table;" +
                "border:none;" +
                "margin-bottom:20px;" +
                "}";


        // #box1 and #box2 are table cells inside #container, which uses display: table, so
        // together they split its full width 25% and 75%.
        html = html + "#box1 " + "{" +
                "display: table-cell; " +
                "width:25%; " +
                "}";

        html = html + "#box2 " + "{" +
                "display: table-cell;" +
                "width:75%;" +
                "color:#6E6E6E;"+
                "vertical-align: middle;"+
                "font-size:" + fontSize + "px;" + "font-family: 'SFUIText-Bold';" +
                "}";

        return html;

    }


    /**
     * Returns one of two hard-coded label tables, chosen by the static Chinese flag, as a new
     * array on each call. Each entry is a single page or a hyphenated spread 'first-last'.
     * isSinglePage and getPageNumberFromIndex rely on that format when they split on the hyphen.
     */
    public static String[] getPageNumbers(){
        if(ApplicationManager.getIfSelectedBookChinese()){

            String pageNumbers[] = {
                    "9","10", "11", "12", "13", "14", "15", "16-17", "18",
                    "19", "20-21", "23", "24-25","26-27", "32-33", "34-35", "36", "37",
                    "38-39", "40-41", "42-43","45", "46-47", "48", "49","50-51", "56-57",
                    "67", "68", "69", "70-71", "74-75", "76-77", "81", "82-83","86" ,
                    "87" ,"96-97", "98-99", "", "", "" , "108", "109",
                    "111", "", "", "", "121", "", "124", "125","126", "127", "", "",
                    "", "", "137", "", "142", "143","144", "145", "", "149", "150", "151",
                    "", "154" ,"155", ""
            };

            return pageNumbers;
        }

        else{
            // The entries from "96-97" onward match the Chinese table; only the earlier labels
            // differ between the two books.
            String pageNumbers[] = {
                    "9","10", "11", "12", "13", "14", "15", "16-17", "18-19",
                    "21", "22-23", "24-25", "30-31","32-33", "34", "35", "36-37", "38-39",
                    "40-41", "43", "44-45","46", "47", "48-49", "50-51", "54-55",
                    "58-59", "63", "64", "65", "66-67", "70-71", "72-73", "76-77", "81","82-83" ,
                    "86" ,"87" ,"96-97", "98-99", "", "", "" , "108", "109",
                    "111", "", "", "", "121", "", "124", "125","126", "127", "", "",
                    "", "", "137", "", "142", "143","144", "145", "", "149", "150", "151",
                    "", "154" ,"155", ""
            };

            return pageNumbers;
        }
    }

    /**
     * Fixed count; getCurrentIndexFromPageNumber returns indices that top out at this same value.
     */
    public int getTotalNumberOfPages()
    {
        return 157;

    }

    /**
     * Same font faces and colours as mCustomFontHTMLStyles, but every size except italic is left
     * to the page. Images are 1.3em tall and bottom-aligned, so they sit inline with the text
     * around them.
     */
    public String mCustomFontHTMLStylesNoSize(){

        String URL = "";
        String html = "@font-face {" +
                "    font-family: 'RobotoBold';" +
                "    src: url('" + URL + "Roboto/Roboto-Bold.ttf');" +
                "}";

        html = html + "@font-face {" +
                "    font-family: 'RobotoRegular';" +
                "    src: url('" + URL + "Roboto/Roboto-Regular.ttf');" +
                "}";


        html = html + "body {"+"margin:0px; margin-top:5px;"+"padding:0px;" + "font-family: 'RobotoRegular'; color:#000000;" + "text-align:justify;" + "}";
        html = html + "b,strong {" + "font-family: 'RobotoBold';color:#000000;"  + "}";
        html = html + "i {" + "font-family: 'RobotoItalic';font-size:14px;color:#000000;" + "}";
        html = html + "img {" + "display:inline-block;vertical-align: bottom; height:1.3em; " + "}";

        return html;

    }

    /**
     * Popup variant of the sizeless styles: a 15px top margin, 10px side margins and no image
     * rule.
     */
    public String mCustomFontHTMLStylesPopupNoSize(){

        String URL = "";
        String html = "@font-face {" +
                "    font-family: 'RobotoBold';" +
                "    src: url('" + URL + "Roboto/Roboto-Bold.ttf');" +
                "}";

        html = html + "@font-face {" +
                "    font-family: 'RobotoRegular';" +
                "    src: url('" + URL + "Roboto/Roboto-Regular.ttf');" +
                "}";


        html = html + "body {"+"margin:0px; margin-top:15px;margin-left:10px;margin-right:10px;"+"padding:0px;" + "font-family: 'RobotoRegular'; color:#000000;" + "text-align:justify;" + "}";
        html = html + "b,strong {" + "font-family: 'RobotoBold';color:#000000;"  + "}";
        html = html + "i {" + "font-family: 'RobotoItalic';font-size:14px;color:#000000;" + "}";


        return html;

    }




    /**
     * Private, so the object handed out by getInstance is the only instance.
     */
    private ApplicationManager()
    {

    }

    public static ApplicationManager getInstance() {
        return ourInstance;
    }


    /**
     * Writes a static field, so the flag applies process-wide and changes what the static
     * getPageNumbers returns; call setPageNumberList afterwards to reload the labels.
     */
    public void setIfCurrentBookChinese(boolean isChinese) {
        mIsSelectedChinese = isChinese;
    }

    public static boolean getIfSelectedBookChinese() {
        return mIsSelectedChinese;
    }


    /**
     * Calls the three folder getters only for their side effect of creating missing folders; the
     * returned paths are discarded.
     */
    public void configureDirectories()
    {
        getStoreDirectory();
        getLibraryDirectory();
        getAudioDirectory();
    }

    public void syncStore(){

    }

    /**
     * mkdir creates only the last path segment, which is enough because the app data directory
     * already exists. Its result is ignored, so the path is returned even if creation failed.
     */
    public  String getStoreDirectory()
    {
        File file = new File(mDataStoragePath + LocalizationManager.shared().getStoreDirName());
        if (!file.exists() || !file.isDirectory())
        {
            file.mkdir();
        }

        return mDataStoragePath + LocalizationManager.shared().getStoreDirName();

    }

    /**
     * Root for the per-language audio folders; getCurrentAudioDirectory nests each language folder
     * under it, so this must exist first.
     */
    public String getAudioDirectory()
    {
        File file = new File(mDataStoragePath + LocalizationManager.shared().getAudioDirName());
        if (!file.exists() || !file.isDirectory())
        {
            file.mkdir();
        }

        return mDataStoragePath + LocalizationManager.shared().getAudioDirName();

    }

    /**
     * Order matters here: getCurrentAudioDirectory first creates the audio root and the language
     * folder, which gives the single-level mkdir below an existing parent. isLang2 picks the
     * book's second language folder; otherwise the first is used.
     */
    public String getRecordedAudioDirectory(Boolean isLang2)
    {
        File file = new File(this.getCurrentAudioDirectory(isLang2) + "/RecordedAudioFiles");
        if (!file.exists() || !file.isDirectory())
        {
            file.mkdir();

        }

        // Calls getCurrentAudioDirectory a second time, repeating its existence checks, rather
        // than reusing the earlier path.
        return this.getCurrentAudioDirectory(isLang2) + "/RecordedAudioFiles";

    }

    /**
     * Same creation chain as getRecordedAudioDirectory, but ending in PreAudioFiles;
     * deleteAudioPackageForLanguage clears a folder beneath a path of this shape.
     */
    public String getExerciseAudioDirectory(Boolean isLang2)
    {
        File file = new File(this.getCurrentAudioDirectory(isLang2) + "/PreAudioFiles");
        if (!file.exists() || !file.isDirectory())
        {
            file.mkdir();

        }

        return this.getCurrentAudioDirectory(isLang2) + "/PreAudioFiles";

    }

    /**
     * Returns null when no book is selected. Otherwise it returns the audio root plus '/' plus the
     * selected book's language one or two, creating that folder when missing. Example: a second
     * language of 'Arabic' with isLang2 true gives <audio root>/Arabic.
     */
    public String getCurrentAudioDirectory(Boolean isLang2)
    {
        String audioFolder;
        if (LibraryManager.getInstance().getSelectedBookObj() == null)
        {
            return null;
        }
        if (isLang2) {
            audioFolder = this.getAudioDirectory() + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo();
        } else {
            audioFolder = this.getAudioDirectory() + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageOne();
        }

        File file = new File(audioFolder);
        if (!file.exists() || !file.isDirectory())
        {
            file.mkdir();
        }

        return audioFolder;

    }

    /**
     * Library folder under the app data directory, created on demand in the same way as the store
     * folder.
     */
    public  String getLibraryDirectory()
    {
        File file = new File(mDataStoragePath + LocalizationManager.shared().getLibraryDirName());
        if (!file.exists() || !file.isDirectory())
        {
            file.mkdir();
        }

        return mDataStoragePath + LocalizationManager.shared().getLibraryDirName();

    }

    /**
     * The databases folder must exist before copying, because copyDataBase writes with a
     * FileOutputStream, which does not create folders. Each file is copied only when absent, so an
     * existing database and whatever it has stored are kept across launches.
     */
    public void configureDatabases()
    {
        File file = new File(mDataStoragePath + "databases");
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }

        // Check if both the store and library DB's are available
        File file1 = new File(mStoreDBPath);
        File file2 = new File(mLibraryDBPath);

        // Store and library are checked separately, so a single missing file is restored without
        // overwriting the other.
        if (!file1.exists()) {
            copyDataBase(MSApplication.getContext(), mDataStoragePath + "databases/" , LocalizationManager.shared().getStoreSqliteFile());
        }


        if (!file2.exists()) {
            copyDataBase(MSApplication.getContext(), mDataStoragePath + "databases/" , LocalizationManager.shared().getLibrarySqliteFile());
        }
    }


    /**
     * Reads the localised JSON asset whole into a UTF-8 string and returns null if the asset
     * cannot be opened or read. The buffer is sized from available() and filled by a single read
     * call.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(LocalizationManager.shared().getJsonResFileName());

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Streams the asset of the same name into databasePath plus that name in 1 KB chunks. On an
     * IOException the partly written file is deleted, so the file is missing again and the next
     * configureDatabases run retries the copy.
     */
    private void copyDataBase(Context context, String databasePath, String databaseFileName){

        byte[] buffer = new byte[1024];
        OutputStream myOutput = null;
        int length;
        // Open your local db as the input stream

        try {
            InputStream myInput = context.getAssets().open(databaseFileName);
            // Transfer bytes from the inputfile to the outputfile
            myOutput = new FileOutputStream(databasePath + databaseFileName);
            // read returns -1 at end of stream, which fails the > 0 test and ends the copy.
            while((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);

            }

            //Close the streams
            myOutput.close();
            myOutput.flush();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            new File(databasePath + databaseFileName).delete();
        }

    }



    /**
     * Copies any asset path to dstFolderPath/dstFileName, creating only the last folder level when
     * it is missing. Errors are printed and not rethrown, so callers get no signal that the copy
     * failed.
     */
    public void copyFileFromAssets(String path, String dstFolderPath, String dstFileName) {
        byte[] buffer = new byte[1024];
        int length;
        InputStream myInput = null;
        OutputStream myOutput = null;


        try {


            myInput = MSApplication.getContext().getAssets().open(path);
            // Transfer bytes from the inputfile to the output file.

            File file = new File(dstFolderPath);
            if (!file.exists() || !file.isDirectory())
            {
                file.mkdir();
            }
            myOutput = new FileOutputStream(dstFolderPath + "/" + dstFileName);
            while((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);

            }

            //Close the streams
            myOutput.close();
            myOutput.flush();
            myInput.close();
        }

        catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Maps a page number from 12 to 324 onto an index counted back from 157. Even pages use (324 -
     * p) / 2 and odd pages (325 - p) / 2, so each even page shares an index with the odd page
     * after it. Examples: 324 gives 157, 322 and 323 give 156, 14 and 15 give 2, and 12 and 13
     * give 1. Any page outside 12..324 returns 0.
     */
    public int getCurrentIndexFromPageNumber(int pageNumberSelected)
    {
            if (pageNumberSelected > 11 && pageNumberSelected < 325)
            {
                int newIndex;
                if (pageNumberSelected % 2 == 0) { // is even
                    int mindex = (324 - pageNumberSelected);
                    newIndex = mindex / 2;
                } else {
                    int mindex = (324 - pageNumberSelected + 1);
                    newIndex = mindex / 2;
                }
                return 157 - newIndex;
            }

        return 0;
    }

    /**
     * Splits the label at index on '-'. No hyphen means a single page and returns true, 'a-b'
     * means a spread and returns false, and any other shape returns true. A non-numeric part
     * throws NumberFormatException, and an index outside the list throws.
     */
    public Boolean isSinglePage(int index)
    {
        String pageString = mPageNumberArray.get(index);
        String[] components = pageString.split("-");
        int number1;

        if (components.length==1) {
            number1 = Integer.parseInt(pageString);
            return true;
        } else if (components.length==2) {
            number1 = Integer.parseInt(components[0]);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the first page of the label, so '16-17' gives 16 and '18' gives 18; a label with
     * three or more parts gives 0.
     */
    public int getPageNumberFromIndex(int index) {

        String pageString = mPageNumberArray.get(index);
        String[] components = pageString.split("-");
        int number1;
        if (components.length==1) {
            number1 = Integer.parseInt(pageString);
            return number1;
        } else if (components.length==2) {
            number1 = Integer.parseInt(components[0]);
            return number1;
        } else {
            return 0;
        }

    }

    public void setEditableStateForFavouriteScreen(boolean editableState)
    {
        mFavouriteEditableState = editableState;
    }

    public boolean getFavouriteEditableState()
    {
        return mFavouriteEditableState;
    }

    /**
     * Only stores the index; keeping it within mPageNumberArray is up to the caller.
     */
    public void setCurrentItemIndex(int currentIndex)
    {
        mPageNumberIndex = currentIndex;
    }

    public int getCurrentItemIndex()
    {
        return mPageNumberIndex;
    }

    /**
     * Persists the choice under 'SORTINGPREF' so it survives restarts; getSortingLanguage reads it
     * back, defaulting to true.
     */
    public void setCurrentSortingPref(boolean isNative)
    {
        Prefs.getInstance();
        Prefs.saveBoolean(MSApplication.getContext(), "SORTINGPREF", isNative);
        mIsSelectedLanguageNative = isNative;
    }

    public boolean getSortingLanguage()
    {
        return Prefs.getBoolean(MSApplication.getContext(), "SORTINGPREF", true);
    }

    /**
     * Gives the key used for download bookkeeping. The downloading list, the check in
     * checkIfLanguageExistsInDownloadList and cancelCurrentDownload all call this with a language
     * and region, so they must pass the same pair to reach the same key. Only 'English', in any
     * case, with region 1 or 2 takes a separate branch.
     */
    public String getlangugageFromLanguage(String language, int region) {

        if (language.equalsIgnoreCase("English")) {
            switch (region) {

                case 1:
                    language = language + "";
                    return language;
                case 2:
                    language = language + "";
                    return language;
            }
        }
        return language;
    }

    /**
     * Path to the public Downloads folder on external storage; the log line uses the package name
     * as its tag.
     */
    public String getAppDirectory() {
        String appName = MSApplication.getContext().getPackageName();
        Log.d(appName, "getAppDirectory");
        APP_TEMP_DIRECTORY_SHORTPATH =  Environment.DIRECTORY_DOWNLOADS;
        return Environment.getExternalStorageDirectory()+ File.separator+APP_TEMP_DIRECTORY_SHORTPATH;
    }

    /**
     * Stores the caller's dictionary position for later screens; getSelectedPosition returns it
     * unchanged.
     */
    public void setSelectedDictionaryPosition(int position){
        positionSelected = position;
    }

    public int getSelectedPosition(){
        return positionSelected;
    }

    /**
     * Stores the normalised name, so removeLanguageFromDownloadingList must be called with the
     * same language and region to find it.
     */
    public void addLanguageToDownloadingList(String language, int region) {
        String language1 = getInstance().getlangugageFromLanguage(language, region);
        downloadingLanguages.add(language1);
    }

    public void removeLanguageFromDownloadingList(String language, int region) {
        String language1 = getInstance().getlangugageFromLanguage(language, region);
        downloadingLanguages.remove(language1);
    }

    /**
     * Saves the map in preferences under the language string exactly as passed; readers such as
     * checkIfLanguageExistsInDownloadList use the name from getlangugageFromLanguage, so both
     * sides must use the same key.
     */
    public void setDownloadDictionaryForLanguage(String language, HashMap<String, String> downloadInfo) {
        Context context = MSApplication.getContext();
        Prefs.saveHashMap(context, language, downloadInfo);
    }

    /**
     * Reads back the map saved under the same language key by setDownloadDictionaryForLanguage.
     */
    public HashMap<String, String> getDownloadDictionaryForLanguage(String language) {
        Context context = MSApplication.getContext();
        return Prefs.getHashMap(context, language, "");
    }

    public Set<String> getAllLanguages() {

        return Prefs.getAllLanguageKeys(MSApplication.getContext());
    }

    /**
     * Maps 'English_UK', in any case, to 'English' and returns every other name unchanged.
     */
    public String getActualLanguageTextForLanguage(String language) {

        language = language.equalsIgnoreCase("English_UK") ? "English" : language;
        return language;
    }

    /**
     * Deletes the contents of audio/<language>/PreAudioFiles/<language>, leaving that folder
     * itself in place, and then writes all five download flags as '0'. deleteQuietly removes
     * subfolders recursively and swallows errors. The flags are reset even when the folder does
     * not exist.
     */
    public void deleteAudioPackageForLanguage(String language) {

        String path = ApplicationManager.getInstance().getAudioDirectory();
        String packageName = language;
        File dir = new File(path + File.separator + packageName + "/PreAudioFiles/" + packageName);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                FileUtils.deleteQuietly(new File(dir, children[i]));

            }
        }
        // These five keys are exactly the ones checkIfLanguageExistsInDownloadList parses, so
        // every map saved for a language must carry all of them as integer strings.
        HashMap<String,String> downloadInfo = new HashMap<String, String>();
        downloadInfo.put("DOWNLOADING", "0");
        downloadInfo.put("DOWNLOADED", "0");
        downloadInfo.put("EXTRACTING", "0");
        downloadInfo.put("EXTRACTED", "0");
        downloadInfo.put("DOWNLOADID", "0");
        ApplicationManager.getInstance().setDownloadDictionaryForLanguage(packageName, downloadInfo);
    }

    public void setBarcodeScreenSelected(boolean value) {
       mBarcodeSelectedScreen = value;
    }

    public Boolean isBarcodeSelected() {
        return mBarcodeSelectedScreen;
    }

    /**
     * Persists under 'FIRSTVISIT'; getFirstVISIT reads the preference back and treats a missing
     * value as true.
     */
    public void setFirstVisit(boolean value)
    {
        Prefs.getInstance();
        Prefs.saveBoolean(MSApplication.getContext(), "FIRSTVISIT", value);
        mIsFirstVisit = value;
    }

    public boolean getFirstVISIT()
    {
        return Prefs.getBoolean(MSApplication.getContext(), "FIRSTVISIT", true);
    }

    public void setHowToUseSelected(boolean isHowToUseSelected) {
        mHowToUseSelected = isHowToUseSelected;
    }

    public Boolean isHowToUseSelected() {
        return mHowToUseSelected;
    }

    /**
     * Returns true only when the saved map marks a download or an extraction in progress and
     * DownloadHelper still recognises the saved task ID. A flag left at 1 for a task the helper no
     * longer knows gives false. Every key must be present and numeric, or Integer.parseInt throws.
     */
    public Boolean checkIfLanguageExistsInDownloadList(String language, int region) {
        String language1 = getInstance().getlangugageFromLanguage(language, region);
        Context context = MSApplication.getContext();
        HashMap<String, String> hashMap = Prefs.getHashMap(context, language1, "");
        int downloading = Integer.parseInt(hashMap.get("DOWNLOADING"));
        int downloaded = Integer.parseInt(hashMap.get("DOWNLOADED"));
        int extracting = Integer.parseInt(hashMap.get("EXTRACTING"));
        int extracted = Integer.parseInt(hashMap.get("EXTRACTED"));
        int taskID = Integer.parseInt(hashMap.get("DOWNLOADID"));

        if ((downloading == 1) || (extracting == 1)) {
            if (DownloadHelper.getInstance().checkifIDExists(taskID)) {
               return true;
            }
        }
        return false;
    }

    public void setLibraryEditableState(Boolean editableState){
        mLibraryEditableState = editableState;
    }

    public Boolean getLibraryEditableState(){
        return mLibraryEditableState;
    }

    /**
     * Looks the barcode up in a fixed ten-slot table and returns the matching patch file name.
     * Slot i maps to '(i+1)_BVDTemplate.sqlite', so slot 0 gives '1_BVDTemplate.sqlite' and slot 9
     * gives '10_BVDTemplate.sqlite'. indexOf takes the first matching slot, and a barcode not in
     * the table returns an empty name.
     */
    public String getFileNameFromBarcode(String barcode){
      String[] barcodes = {"","","","","","","","","",""};

      List<String> barcodeList = Arrays.asList(barcodes);

      int i = barcodeList.indexOf(barcode);
      Boolean isBarcode = true;
      String fileName;
      switch (i){
          case 0:
              fileName = "1_BVDTemplate.sqlite"; break;
          case 1:
              fileName = "2_BVDTemplate.sqlite"; break;
          case 2:
              fileName = "3_BVDTemplate.sqlite"; break;
          case 3:
              fileName = "4_BVDTemplate.sqlite"; break;
          case 4:
              fileName = "5_BVDTemplate.sqlite"; break;
          case 5:
              fileName = "6_BVDTemplate.sqlite"; break;
          case 6:
              fileName = "7_BVDTemplate.sqlite"; break;
          case 7:
              fileName = "8_BVDTemplate.sqlite"; break;
          case 8:
              fileName = "9_BVDTemplate.sqlite"; break;
          case 9:
              fileName = "10_BVDTemplate.sqlite"; break;
          default:
              isBarcode = false;
              fileName = "";
      }
      return fileName;
    }

    /**
     * Runs each of the ten barcode slots through copyFile, writing its patch as BVDTemplate.sqlite
     * into a store subfolder named after that barcode; copyFile creates missing folders with
     * mkdirs.
     */
    public void applyPatchToStoreContent() {
        String path = ApplicationManager.getInstance().getStoreDirectory();

        String[] barcodes = {"","","","","","","","","",""};
        // The bound of ten matches the size of the barcode table above, and getFileNameFromBarcode
        // maps the same ten slots.
        for (int i = 0; i < 10; i++){
            String barcode = Arrays.asList(barcodes).get(i);
            copyFile(getFileNameFromBarcode(barcode), ApplicationManager.getInstance().getStoreDirectory() + "/" + barcode, false, "");
        }

        Log.d("Files", "Path: " + path);
    }

    /**
     * Copies the selected book's patch into the databases folder as <barcode>_BVDTemplate.sqlite;
     * a book must be selected, or the barcode lookup dereferences null.
     */
    public void applyPatchToLibraryContent(){
        copyFile(getFileNameFromBarcode(LibraryManager.getInstance().getSelectedBookObj().getBookBarcode()),
                dataStoragePath()+"/databases/", true, LibraryManager.getInstance().getSelectedBookObj().getBookBarcode());
    }

    /**
     * Opens the patch asset first, so a missing asset throws before anything is deleted; only then
     * is the old template removed and the new one written. isLibrary picks the output name: plain
     * 'BVDTemplate.sqlite' for store folders, or '<libraryBarcode>_BVDTemplate.sqlite'. Errors are
     * logged and not rethrown.
     */
    private void copyFile(String newFile, String dstFolderPath, boolean isLibrary, String libraryBarcode) {
        try {
            File file = new File(dstFolderPath);
            if (!file.exists() ) {
                file.mkdirs();
            }

            InputStream myInput = MSApplication.getContext().getAssets().open("LibraryAssets/Patch/datafiles/" + newFile);
            if (myInput != null){
                deleteFile(dstFolderPath, "BVDTemplate.sqlite");
            }

            OutputStream myOutput;

            if (!isLibrary){
                myOutput = new FileOutputStream(dstFolderPath + "/" + "BVDTemplate.sqlite");
            }else{
                myOutput = new FileOutputStream(dstFolderPath + "/" + libraryBarcode + "_BVDTemplate.sqlite");
            }

            byte[] buffer = new byte[1024];
            int read;
            // Copies until read signals end of stream with -1; each write uses only the bytes
            // actually read.
            while((read = myInput.read(buffer)) != -1){
                myOutput.write(buffer, 0, read);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();

        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Deletes the file at the folder string and name joined exactly as given and logs whether the
     * deletion happened; any separator must already be part of dstFolderPath.
     */
    private void deleteFile(String dstFolderPath, String initialFile){
        try {
            File file = new File(dstFolderPath + initialFile);
            Boolean deleted = file.delete();
            Log.d(initialFile, String.valueOf(deleted));
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    // MARK Section and lesson Updates

    public ArrayList<WordObj> getWordList(int wId, int lID, int sId){
        // Opens the shared DatabaseAccess before each query and returns the words for one week,
        // lesson and section; the completion checks call this once per section.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(MSApplication.getContext());
        databaseAccess.open();
        return databaseAccess.getTwoWordsObjects(wId, lID, sId);
    }

    /**
     * Lessons for the given week number, read through the same shared DatabaseAccess that is
     * opened before the query.
     */
    public ArrayList<LessionObj> getLessons(int number){
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(MSApplication.getContext());
        databaseAccess.open();
        return databaseAccess.getLessionObjects(number);
    }

    /**
     * Selection setters keep whatever the caller passes, including null; the matching getters
     * return null until a value is set.
     */
    public void setmSelectedWeek(WeekObj mSelectedWeek) {
        this.mSelectedWeek = mSelectedWeek;
    }

    public void setmSelectedLesson(LessionObj mSelectedLesson) {
        this.mSelectedLesson = mSelectedLesson;
    }

    public void setmSelectedSection(SectionObj mSelectedSection) {
        this.mSelectedSection = mSelectedSection;
    }

    public void setmSelectedWord(WordObj wordObject) {
        this.mSelectedWord = wordObject;
    }

    public WeekObj getSelectedWeek() {
        return mSelectedWeek;
    }

    public LessionObj getSelectedLesson() {
        return mSelectedLesson;
    }

    public SectionObj getSelectedSection() {
        return mSelectedSection;
    }

    public WordObj getSeclectedWord(){
        return mSelectedWord;
    }

    public void setmTotalWeeks(int mTotalWeeks) {
        this.mTotalWeeks = mTotalWeeks;
    }

    public int getTotalWeeks() {
        return mTotalWeeks;
    }

    public void setmTotalLessons(int mTotalLessons) {
        this.mTotalLessons = mTotalLessons;
    }

    public int getTotalLessons() {
        return mTotalLessons;
    }

    /**
     * Stores the caller's list object, and the getters return that same object, so changes made
     * through one screen are visible to the others.
     */
    public void setWeekObjects(ArrayList<WeekObj> mWeeks) {
        this.mWeeks = mWeeks;
    }

    public void setLessonObjects(ArrayList<LessionObj> mLessons) {
        this.mLessons = mLessons;
    }

    public void setExerciseObjects(ArrayList<SectionObj> mExercises) {
        this.mExercises = mExercises;
    }

    public void setWordObjects(ArrayList<WordObj> mWords) {
        this.mWords = mWords;
    }

    public ArrayList<WeekObj> getWeekObjects() {
        return mWeeks;
    }

    public ArrayList<LessionObj> getLessonObjects() {
        return mLessons;
    }

    public ArrayList<SectionObj> getExerciseObjects() {
        return mExercises;
    }

    public ArrayList<WordObj> getWordObjects() {
        return mWords;
    }



    /**
     * Picks the pause-button drawable name for the selected week's reference ID, 1 to 12; any
     * other week number uses the week 01 image. When isPause is false, 'pause' is swapped for
     * 'play'. Example: week '3' with isPause false gives 'ui_play_button_exercise_title_week_03'.
     * It throws if no week is selected or its ID is not numeric.
     */
    public String getPlayAllImageNameAndIsPause(boolean isPause) {

        String imageName;
        int currentWeek = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());
        switch (currentWeek) {
            case 1:
                imageName = "ui_pause_button_exercise_title_week_01";
                break;
            case 2:
                imageName = "ui_pause_button_exercise_title_week_02";
                break;
            case 3:
                imageName = "ui_pause_button_exercise_title_week_03";
                break;
            case 4:
                imageName = "ui_pause_button_exercise_title_week_04";
                break;
            case 5:
                imageName = "ui_pause_button_exercise_title_week_05";
                break;
            case 6:
                imageName = "ui_pause_button_exercise_title_week_06";
                break;
            case 7:
                imageName = "ui_pause_button_exercise_title_week_07";
                break;
            case 8:
                imageName = "ui_pause_button_exercise_title_week_08";
                break;
            case 9:
                imageName = "ui_pause_button_exercise_title_week_09";
                break;
            case 10:
                imageName = "ui_pause_button_exercise_title_week_10";
                break;
            case 11:
                imageName = "ui_pause_button_exercise_title_week_11";
                break;
            case 12:
                imageName = "ui_pause_button_exercise_title_week_12";
                break;
            default:
                imageName = "ui_pause_button_exercise_title_week_01";
                break;
        }


        if (!isPause) {
            imageName = imageName.replace("pause", "play");
        }

        return imageName;
    }

    /**
     * Reuses the week image name and swaps its 'exercise_title_w' part; week 3 while playing
     * becomes 'ui_play_button_list_entry_week_03'.
     */
    public String getPlayIndividualImageNameAndIsPause(Boolean isPause) {
        String imageName  = getPlayAllImageNameAndIsPause(isPause);
        imageName = imageName.replace("exercise_title_w", "list_entry_w");
        return imageName;
    }

    /**
     * Same derivation with the advice image set; week 3 while paused becomes
     * 'ui_pause_button_advice_week_03'.
     */
    public String getPlayAllAdviceImageNameAndIsPause(Boolean isPause) {
        String imageName  = getPlayAllImageNameAndIsPause(isPause);
        imageName = imageName.replace("exercise_title_w", "advice_w");
        return imageName;
    }


    /**
     * Joins the selected week, lesson and section IDs and the word's ID, parsing each as an int
     * first, so leading zeros drop and a reference '07' contributes '7'. All three selections must
     * be set. A null word returns the empty string without reading them.
     */
    public String getAudioFileName(WordObj wordObject) {

        String fileName;

        if(wordObject != null) {

            fileName =  "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID())
                    + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID())
                    + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID())
                    + "" + Integer.parseInt(wordObject.getWordRefID())
                    + "";
        } else {
            fileName =  "";
        }
        return fileName;
    }

    /**
     * Removes this word's recording from the second language's recorded folder if it is present;
     * the file name must match what getAudioFileName produces.
     */
    public void deleteAudioFile(WordObj word){
        String audioFileName = getAudioFileName(word);
        File file =new File(this.getRecordedAudioDirectory(true) + "/" + audioFileName);
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * Resolves a drawable name, such as one from the play-image methods, to its resource ID
     * through getIdentifier, which returns 0 when no drawable has that name.
     */
    public int getImage(String imageName)
    {
        int requiredID = MSApplication.getContext().getResources()
                .getIdentifier(imageName, "drawable", MSApplication.getContext().getPackageName());
        return requiredID;
    }

    /**
     * Both branches build the same week, lesson and section name. When LocalizationManager does
     * not report the English version, that name is replaced by the empty string.
     */
    public String getAudioFileNameForInstructions(Boolean isSection) {
        String audioFileName;
        if (isSection){
            audioFileName = "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID())
                    + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID())
                    + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID());
        }else{
            audioFileName = "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID())
                    + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID())
                    + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID());
        }

        if (!LocalizationManager.shared().isEnglighVersion()){
            audioFileName = "";
        }

        return audioFileName;
    }

    /**
     * The same week, lesson and section name as for instructions, but without the English-version
     * check, so it is never blanked.
     */
    public String getAudioFileNameForModel() {
        String audioFileName = "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID())
                + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID())
                + "" + Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID());
        return audioFileName;
    }

    /**
     * True when the selected book's second language is Chinese, Arabic or Japanese, ignoring case;
     * a book must be selected.
     */
    public boolean isPronRequired() {

        if (LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo().equalsIgnoreCase("Chinese") || LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo().equalsIgnoreCase("Arabic") || LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo().equalsIgnoreCase("Japanese")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * True only for a second language of Arabic, ignoring case; a book must be selected.
     */
    public boolean isArabic() {

        if (LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo().equalsIgnoreCase("Arabic")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A week is complete when each of its lessons is complete, and the check stops at the first
     * incomplete lesson. A week with no lessons counts as complete. The week's reference ID must
     * parse as an int.
     */
    public boolean isWeekCompleted(WeekObj currentWeek) {
        int weekNumber = Integer.parseInt(currentWeek.getReferenceID());
        ArrayList<LessionObj> lessionObjArrayList = getLessons(weekNumber);
        boolean isCompleted = true;

        for (int i = 0; i < lessionObjArrayList.size(); i++) {
            if (isLessonCompleted(lessionObjArrayList.get(i),currentWeek)){
                isCompleted= true;
            } else {
                return false;
            }
        }
        return isCompleted;
    }

    /**
     * Sections of one lesson, looked up by week and lesson number through the shared
     * DatabaseAccess.
     */
    public ArrayList<SectionObj> getExerciseList(int number, int numberLesson){
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(MSApplication.getContext());
        databaseAccess.open();
        return databaseAccess.getSectionObjects(number, numberLesson);
    }

    /**
     * Loads every section of the lesson, then each section's words. In a section with sType 0
     * every word must be recorded; in any other type a word of wordType 2 also passes without a
     * recording. It returns false at the first failing word, and sections with no words pass.
     * Example: words [recorded, unrecorded of type 2] pass in a type-1 section but fail in a
     * type-0 section.
     */
    public boolean isLessonCompleted(LessionObj currentLession, WeekObj currentWeek){
        int lessonNumber = Integer.parseInt(currentLession.getReferenceID());
        int weekNumber = Integer.parseInt(currentWeek.getReferenceID());
        ArrayList<SectionObj> sectionObjArrayList = getExerciseList(weekNumber, lessonNumber);

        boolean isCompleted = true;

        for (int i = 0; i < sectionObjArrayList.size(); i++) {
            SectionObj sec = sectionObjArrayList.get(i);
            ArrayList<WordObj> tempWordObjArray = getWordList(weekNumber, lessonNumber, Integer.parseInt(sec.getSectionRefID()));

            if (sec.getsType() == 0){
                for (int j = 0; j < tempWordObjArray.size(); j++) {
                    if (tempWordObjArray.get(j).isWordIsRecorded()) {
                        isCompleted = true;
                    } else {
                        return false;
                    }
                }
            } else {
                for (int j = 0; j < tempWordObjArray.size(); j++) {
                    if (tempWordObjArray.get(j).isWordIsRecorded() || tempWordObjArray.get(j).getWordType() == 2) {
                        isCompleted = true;
                    } else {
                        return false;
                    }
                }
            }




        }
        return isCompleted;
    }


    /**
     * Applies the same rule as isLessonCompleted to one section, loading its words by the selected
     * week and lesson, so both must be set.
     */
    public boolean isSectionCompleted(SectionObj sec){
        int weekNumber = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());
        int lessonNumber = Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID());


        ArrayList<WordObj> tempWordObjArray = getWordList(weekNumber, lessonNumber, Integer.parseInt(sec.getSectionRefID()));

        boolean isCompleted = true;
        if (sec.getsType() == 0){
            for (int j = 0; j < tempWordObjArray.size(); j++) {
                if (tempWordObjArray.get(j).isWordIsRecorded()) {
                    isCompleted = true;
                } else {
                    return false;
                }
            }
        } else {
            for (int j = 0; j < tempWordObjArray.size(); j++) {
                if (tempWordObjArray.get(j).isWordIsRecorded() || tempWordObjArray.get(j).getWordType() == 2) {
                    isCompleted = true;
                } else {
                    return false;
                }
            }
        }
        return isCompleted;
    }

    /**
     * Stops the download keyed by the book's normalised second language, then removes the selected
     * book from the library by its title; it returns true in every case.
     */
    public boolean cancelCurrentDownload() {
        BookObj tempBookObj = LibraryManager.getInstance().getSelectedBookObj();
        String language = ApplicationManager.getInstance().getlangugageFromLanguage(tempBookObj.getBookLanguageTwo(), tempBookObj.getBookRegion());
        DownloadHelper.getInstance().killDowloadWithKey(language);
        LibraryManager.getInstance().deleteBookObjectFromLibraryWithName(LibraryManager.getInstance().getSelectedBookObj().getBookTitle());
        return true;
    }

    /**
     * Resets the recording status in the database, then deletes every file directly inside the
     * second language's recorded-audio folder, printing each path and its delete result. listFiles
     * returns null when the folder is missing or unreadable, hence the check.
     */
    public boolean resetAllProgress() {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(MSApplication.getContext());
        databaseAccess.resetAllAudioRecordingStatus();

        final File path = new File(this.getRecordedAudioDirectory(true));
        File[] audio = path.listFiles();

        if (audio != null) {
            for (int i = 0; i < audio.length; i++) {
                System.out.println(audio[i].getAbsolutePath());
                System.out.println(audio[i].delete());
            }
        }


        return true;
    }

    /**
     * Returns the five HTU strings with correctAnswer moved to the front and the rest kept in
     * resource order; no randomising happens. correctAnswer must equal one of them, or indexOf
     * gives -1 and remove throws.
     */
    public ArrayList<String> getShuffledArray(String correctAnswer) {
        ArrayList<String> tempArrayList = new ArrayList<>();
        tempArrayList.add((String) MSApplication.getContext().getText(R.string.HTU_1));
        tempArrayList.add((String) MSApplication.getContext().getText(R.string.HTU_2));
        tempArrayList.add((String) MSApplication.getContext().getText(R.string.HTU_3));
        tempArrayList.add((String) MSApplication.getContext().getText(R.string.HTU_4));
        tempArrayList.add((String) MSApplication.getContext().getText(R.string.HTU_5));

        tempArrayList.remove(tempArrayList.indexOf(correctAnswer));
        tempArrayList.add(0,correctAnswer);

        return tempArrayList;
    }

    /**
     * Finds every <sc> and </sc> tag, keeps the text around them as it is, styles each tagged
     * segment through getSmallCapsStringSingleFunction and joins the parts. The i-th start tag is
     * paired with the i-th stop tag, so tags must be balanced and not nested. Example:
     * 'a<sc>Bc</sc>d' has <sc> at 1 and </sc> at 7, giving 'a', styled 'Bc' and 'd' with the tags
     * removed.
     */
    public SpannableString getArabicSpannableString(String completeText) {
        ArrayList<SpannableString> finalArrayList =  new ArrayList<SpannableString>();

        ArrayList<Integer> mStartIndexArrayList = new ArrayList<Integer>();

        int index = completeText.indexOf("<sc>");
        while (index >= 0) {
            System.out.println(index);
            mStartIndexArrayList.add(index);
            // Steps past the match so the next indexOf finds the following tag instead of the same
            // position.
            index++;
            index = completeText.indexOf("<sc>", index);
        }

        ArrayList<Integer> mStopIndexArrayList = new ArrayList<Integer>();
        int endIndex = completeText.indexOf("</sc>");
        while (endIndex >= 0) {
            System.out.println(endIndex);
            mStopIndexArrayList.add(endIndex);
            endIndex++;
            endIndex = completeText.indexOf("</sc>", endIndex);
        }

        // Text with no tags is kept whole as the only part, and the loop below then adds nothing.
        if (mStartIndexArrayList.size() > 0 ) {
            SpannableString leadingText = new SpannableString(completeText.substring(0, mStartIndexArrayList.get(0)));
            finalArrayList.add(leadingText);
        } else {
            SpannableString leadingText = new SpannableString(completeText);
            finalArrayList.add(leadingText);
        }

        for (int i = 0; i < mStartIndexArrayList.size(); i++) {
            int  startIndex =  mStartIndexArrayList.get(i);
            int  stopIndex =  mStopIndexArrayList.get(i);

            // 4 is the length of '<sc>', so this skips the tag and lands on the segment's first
            // character.
            startIndex = startIndex + 4;
            SpannableString wordToSpan = getSmallCapsStringSingleFunction(completeText.substring(startIndex, stopIndex));
            finalArrayList.add(wordToSpan);

            if (i == mStartIndexArrayList.size() - 1) {
                // 5 is the length of '</sc>'; after the last closing tag the remaining text runs
                // to the end of the string.
                SpannableString rest = new SpannableString(completeText.substring(stopIndex + 5, completeText.length()));
                finalArrayList.add(rest);
            } else {
                // Text between this closing tag and the next opening tag stays unstyled.
                SpannableString textBetween  = new SpannableString(completeText.substring(stopIndex + 5, mStartIndexArrayList.get(i+1)));
                finalArrayList.add(textBetween);
            }
        }

        SpannableString finalSpannableString = new SpannableString("");
        for (int i =0 ; i < finalArrayList.size(); i++) {
            // TextUtils.concat keeps each part's spans, so the small-caps sizing survives the
            // join.
            finalSpannableString = new SpannableString(TextUtils.concat(finalSpannableString, finalArrayList.get(i)));
        }

        return finalSpannableString;
    }


    /**
     * Handles tags in the same way as getArabicSpannableString, then appends a space and nextChars
     * at 95% size in Roboto Light Italic, white when isWhite is true and grey otherwise.
     */
    public SpannableString getArabicSpannableStringForSection(String completeText, String nextChars, boolean isWhite) {
        ArrayList<SpannableString> finalArrayList =  new ArrayList<SpannableString>();

        ArrayList<Integer> mStartIndexArrayList = new ArrayList<Integer>();

        int index = completeText.indexOf("<sc>");
        while (index >= 0) {
            System.out.println(index);
            mStartIndexArrayList.add(index);
            index++;
            index = completeText.indexOf("<sc>", index);
        }

        ArrayList<Integer> mStopIndexArrayList = new ArrayList<Integer>();
        int endIndex = completeText.indexOf("</sc>");
        while (endIndex >= 0) {
            System.out.println(endIndex);
            mStopIndexArrayList.add(endIndex);
            endIndex++;
            endIndex = completeText.indexOf("</sc>", endIndex);
        }

        if (mStartIndexArrayList.size() > 0 ) {
            SpannableString leadingText = new SpannableString(completeText.substring(0, mStartIndexArrayList.get(0)));
            finalArrayList.add(leadingText);
        } else {
            SpannableString leadingText = new SpannableString(completeText);
            finalArrayList.add(leadingText);
        }

        for (int i = 0; i < mStartIndexArrayList.size(); i++) {
            int  startIndex =  mStartIndexArrayList.get(i);
            int  stopIndex =  mStopIndexArrayList.get(i);

            startIndex = startIndex + 4;
            SpannableString wordToSpan = getSmallCapsStringSingleFunction(completeText.substring(startIndex, stopIndex));
            finalArrayList.add(wordToSpan);

            if (i == mStartIndexArrayList.size() - 1) {
                SpannableString rest = new SpannableString(completeText.substring(stopIndex + 5, completeText.length()));
                finalArrayList.add(rest);
            } else {
                SpannableString textBetween  = new SpannableString(completeText.substring(stopIndex + 5, mStartIndexArrayList.get(i+1)));
                finalArrayList.add(textBetween);
            }
        }

        // Separates the converted text from the trailing characters that follow it.
        SpannableString space = new SpannableString(" ");
        finalArrayList.add(space);

        SpannableString nextCharsSpannableString = new SpannableString(nextChars);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.95f);

        nextCharsSpannableString.setSpan(sizeSpan, 0, nextCharsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isWhite) {
            CustomTypefaceSpan customTypefaceSpan =  new CustomTypefaceSpan(MSApplication.getRobotoLightItalic(), MSApplication.getContext().getResources().getColor(R.color.colorWhite));

            nextCharsSpannableString.setSpan(customTypefaceSpan, 0, nextCharsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            CustomTypefaceSpan customTypefaceSpan =  new CustomTypefaceSpan(MSApplication.getRobotoLightItalic(), MSApplication.getContext().getResources().getColor(R.color.colorGrey74));

            nextCharsSpannableString.setSpan(customTypefaceSpan, 0, nextCharsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        finalArrayList.add(nextCharsSpannableString);

        SpannableString finalSpannableString = new SpannableString("");
        for (int i =0 ; i < finalArrayList.size(); i++) {
            finalSpannableString = new SpannableString(TextUtils.concat(finalSpannableString, finalArrayList.get(i)));
        }

        return finalSpannableString;
    }

    /**
     * Handles tags in the same way, then appends a space and part1, a newline and part2. All of it
     * gets 95% size; part1 and the newline are light italic grey, while part2 gets an extra 85%
     * size span and regular grey. Example: part1 'ab' and part2 'cd' give 'ab\ncd' of length 5,
     * with the first style on 0..3 and the second on 3..5.
     */
    public SpannableString getArabicSpannableStringForSectionStatic(String completeText, String part1, String part2) {
        ArrayList<SpannableString> finalArrayList =  new ArrayList<SpannableString>();

        ArrayList<Integer> mStartIndexArrayList = new ArrayList<Integer>();

        int index = completeText.indexOf("<sc>");
        while (index >= 0) {
            System.out.println(index);
            mStartIndexArrayList.add(index);
            index++;
            index = completeText.indexOf("<sc>", index);
        }

        ArrayList<Integer> mStopIndexArrayList = new ArrayList<Integer>();
        int endIndex = completeText.indexOf("</sc>");
        while (endIndex >= 0) {
            System.out.println(endIndex);
            mStopIndexArrayList.add(endIndex);
            endIndex++;
            endIndex = completeText.indexOf("</sc>", endIndex);
        }

        if (mStartIndexArrayList.size() > 0 ) {
            SpannableString leadingText = new SpannableString(completeText.substring(0, mStartIndexArrayList.get(0)));
            finalArrayList.add(leadingText);
        } else {
            SpannableString leadingText = new SpannableString(completeText);
            finalArrayList.add(leadingText);
        }

        for (int i = 0; i < mStartIndexArrayList.size(); i++) {
            int  startIndex =  mStartIndexArrayList.get(i);
            int  stopIndex =  mStopIndexArrayList.get(i);

            startIndex = startIndex + 4;
            SpannableString wordToSpan = getSmallCapsStringSingleFunction(completeText.substring(startIndex, stopIndex));
            finalArrayList.add(wordToSpan);

            if (i == mStartIndexArrayList.size() - 1) {
                SpannableString rest = new SpannableString(completeText.substring(stopIndex + 5, completeText.length()));
                finalArrayList.add(rest);
            } else {
                SpannableString textBetween  = new SpannableString(completeText.substring(stopIndex + 5, mStartIndexArrayList.get(i+1)));
                finalArrayList.add(textBetween);
            }
        }

        SpannableString space = new SpannableString(" ");
        finalArrayList.add(space);

        SpannableString nextCharsSpannableString = new SpannableString(part1 + "\n" + part2);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.95f);

        nextCharsSpannableString.setSpan(sizeSpan, 0, nextCharsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            CustomTypefaceSpan customTypefaceSpan =  new CustomTypefaceSpan(MSApplication.getRobotoLightItalic(), MSApplication.getContext().getResources().getColor(R.color.colorGrey74));

        // The end offset length minus part2's length stops just before part2, so the newline takes
        // part1's style.
        nextCharsSpannableString.setSpan(customTypefaceSpan, 0, nextCharsSpannableString.length() - part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(0.85f);

        nextCharsSpannableString.setSpan(sizeSpan2, nextCharsSpannableString.length() - part2.length(), nextCharsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CustomTypefaceSpan customTypefaceSpan2 =  new CustomTypefaceSpan(MSApplication.getRobotoRegular(), MSApplication.getContext().getResources().getColor(R.color.colorGrey155));

        nextCharsSpannableString.setSpan(customTypefaceSpan2, nextCharsSpannableString.length() - part2.length(), nextCharsSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        finalArrayList.add(nextCharsSpannableString);

        SpannableString finalSpannableString = new SpannableString("");
        for (int i =0 ; i < finalArrayList.size(); i++) {
            finalSpannableString = new SpannableString(TextUtils.concat(finalSpannableString, finalArrayList.get(i)));
        }

        return finalSpannableString;
    }

    /**
     * Marks each run of ASCII capitals A to Z and gives it a 0.8 relative size, so capitals in the
     * segment show smaller than the surrounding text. Start and stop slots for a run share one
     * counter value. A run that reaches the end of the string is closed at its length. Example:
     * 'ABc' records a run from 0 to 2, so 'AB' shrinks and 'c' does not.
     */
    public SpannableString getSmallCapsStringSingleFunction(String str) {

        char[] charArray = str.toCharArray();
        int[] smallCapsStartIndex = new int[charArray.length];
        int[] smallCapsStopIndex = new int[charArray.length];

        boolean lastIsCapital = false;
        // Start and stop indexes of each run of capitals share one counter
        int StopIndexInsertCount = 0;
        for (int i=0; i<charArray.length; i++)
        {
            if ((int)charArray[i]>=65 && (int)charArray[i]<=90){
                if (lastIsCapital == false) {
                    smallCapsStartIndex[StopIndexInsertCount] = i;
                    lastIsCapital = true;
                }
                int character = (int)charArray[i]-65;
                int alphabet = character + 65;
                charArray[i] = (char)alphabet;
            }else {
                if (lastIsCapital) {
                    lastIsCapital = false;
                    smallCapsStopIndex[StopIndexInsertCount] = i;
                    StopIndexInsertCount += 1;
                }
            }
        }
        // Closes a run that lasts through the last character, since the else branch above never
        // ran for it.
        if (lastIsCapital) {
            smallCapsStopIndex[StopIndexInsertCount] = charArray.length;
        }
        String updatedText = String.valueOf(charArray);


        // Generate SpannableString
        SpannableString updatedSpannableString = new SpannableString(updatedText);

        // Both arrays have the string's length, so this visits every slot; slots past the recorded
        // runs keep their default 0 for both ends.
        for (int w = 0; w < Math.min(smallCapsStartIndex.length, smallCapsStopIndex.length); w++) {

            RelativeSizeSpan smallCapsSizeSpan = new RelativeSizeSpan(0.8f);
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right at a run's end would also get the
            // smaller size, but text inserted at its start would not.
            updatedSpannableString.setSpan(smallCapsSizeSpan, smallCapsStartIndex[w], smallCapsStopIndex[w], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        }

        return updatedSpannableString;
    }

    /**
     * Replaces each lowercase ASCII letter with the smallCaps entry at its offset from 'a', leaves
     * every other character unchanged, and logs the result.
     */
    public static String getSmallCapsString(String text)
    {
        char[] charArray=text.toCharArray();
        for(int i=0;i<charArray.length;i++)
        {
            if((int)charArray[i]>96 && (int)charArray[i]<123)
            {
                charArray[i]= smallCaps[(int)charArray[i]-97];

            }
        }

        Log.d("Small caps: ", String.valueOf(charArray));

        return String.valueOf(charArray);
    }

    /**
     * App data directory with a trailing slash, as read once at class load;
     * applyPatchToLibraryContent builds the databases path from it.
     */
    public static String dataStoragePath() {

        return mDataStoragePath;
    }

}
