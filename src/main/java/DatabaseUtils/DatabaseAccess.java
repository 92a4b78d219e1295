/*
 * Reads weeks, lessons, sections and words from the selected book's SQLite file and writes the
 * recorded flag on words, through a single shared instance. The helper points at the store
 * directory plus the selected book's barcode, and the file is named with the barcode followed by
 * "_15minTemplate.sqlite"; updateDatabase rebuilds it for a newly selected book. The read methods
 * use the database set by open(), so open() must be called first, while the two update methods
 * open and close it themselves. Each query walks its cursor row by row into model objects and
 * closes the cursor.
 */
package DatabaseUtils;

import Managers.ApplicationManager;
import Managers.LibraryManager;

import Models.LessionObj;
import Models.SectionObj;
import Models.WeekObj;
import Models.WordObj;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dk.dk15minutesapp.MSApplication;

import java.util.ArrayList;

public class DatabaseAccess {
    /**
     * This initializer runs when the single instance is first built, so LibraryManager must
     * already have a selected book by then. For a barcode "123" the helper gets the folder
     * storeDir/123 and the file name "123_15minTemplate.sqlite", and its constructor copies the
     * template if that file is absent.
     */
    private SQLiteOpenHelper openHelper=new DatabaseHandler(MSApplication.getContext(),ApplicationManager.getInstance().getStoreDirectory()+"/"+ LibraryManager.getInstance().getSelectedBookObj().getBookBarcode(),
    LibraryManager.getInstance().getSelectedBookObj().getBookBarcode()+"_15minTemplate.sqlite");
    private SQLiteDatabase database;
    private static DatabaseAccess instance;


    public void updateDatabase(){
        // Call this after the selected book changes; the database field keeps the old connection
        // until open() runs again.
        openHelper=new DatabaseHandler(MSApplication.getContext(),ApplicationManager.getInstance().getStoreDirectory()+"/"+ LibraryManager.getInstance().getSelectedBookObj().getBookBarcode(),
                LibraryManager.getInstance().getSelectedBookObj().getBookBarcode()+"_15minTemplate.sqlite");
    }


    private DatabaseAccess(Context context) {

    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static DatabaseAccess getInstance(Context context) {


        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    public void open() {
        // The connection is kept in database for the read methods that follow.
        this.database = openHelper.getWritableDatabase();
    }

    public void close() {
        // The null check covers a close() before any open().
        if (database != null) {
            this.database.close();
        }
    }


    //Methods to access the data


    public ArrayList<WeekObj> getWeekObjects() {

        ArrayList<WeekObj> objs = new ArrayList<WeekObj>();

        // Columns are read by index: wname 0, wcolor 1, wrefid 2. Newlines are stripped from the
        // colour so that Color.parseColor in the adapters accepts it.
        Cursor cursor = database.rawQuery("SELECT wname,wcolor,wrefid FROM weeks", null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WeekObj obj = new WeekObj();
            obj.setWeekTitle(cursor.getString(0));
            obj.setReferenceID(cursor.getString(2));
            obj.setWeekColor(cursor.getString(1).replace("\n",""));
            objs.add(obj);
            cursor.moveToNext();

        }

        cursor.close();

        return objs;
    }

    public ArrayList<LessionObj> getLessionObjects(int weekRefId) {

        ArrayList<LessionObj> objs = new ArrayList<LessionObj>();


        // Indexes follow the SELECT order, so lcolor is 2 and lpagenumber is 3, even though the
        // setters are called in a different order.
        Cursor cursor = database.rawQuery("SELECT lnamen, lnamef, lcolor, lpagenumber,lrefid FROM lesson where wrefid ="+weekRefId, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            LessionObj obj = new LessionObj();

            obj.setLessionTitle(cursor.getString(0));
            obj.setFlessionTitle(cursor.getString(1));
            obj.setLessonPageNum(cursor.getString(3));
            obj.setLessionColor(cursor.getString(2));
            obj.setReferenceID(cursor.getString(4));

            objs.add(obj);

            cursor.moveToNext();
        }

        cursor.close();

        return objs;
    }

    public ArrayList<SectionObj> getSectionObjects(int weekRefId, int lessonRefId) {

        ArrayList<SectionObj> objs = new ArrayList<SectionObj>();


        // Sections come back sorted by srefid, and stype is read as an int.
        Cursor cursor = database.rawQuery("SELECT sname,srefid,wrefid,stimespan,stype,lrefid FROM section where wrefid ="+weekRefId+" AND lrefid ="+lessonRefId+" order by srefid", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            SectionObj obj = new SectionObj();

            obj.setSectionTitle(cursor.getString(0));
            obj.setSectionRefID(cursor.getString(1));
            obj.setWeekRefID(cursor.getString(2));
            obj.setTimeSpan(cursor.getString(3));
            obj.setsType(cursor.getInt(4));
            obj.setLessonRefID(cursor.getString(5));

            objs.add(obj);

            cursor.moveToNext();
        }

        cursor.close();

        return objs;
    }

    public ArrayList<WordObj> getTwoWordsObjects(int weekRefId, int lessonRefId,int sectionRefId) {

        ArrayList<WordObj> objs = new ArrayList<WordObj>();


        // The wordnameansf column at index 4 becomes the pronunciation, and wordisrecorded at
        // index 3 maps to true only when it equals 1, so 0 or 2 both give false.
        Cursor cursor = database.rawQuery("SELECT wordnamen, wordnamef,wordrefid,wordisrecorded,wordnameansf,wordtype FROM word where wrefid ="+weekRefId+" AND lrefid ="+lessonRefId+" AND srefid ="+sectionRefId, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            WordObj obj = new WordObj();

            obj.setWordTitle(cursor.getString(0));
            obj.setWordTitleTrans(cursor.getString(1));
            //pronunciation
            obj.setWordTitlePron(cursor.getString(4));
            obj.setWordType(cursor.getInt(5));
            boolean wordAudiFlag;
            int intWordAudioFlag=cursor.getInt(3);
            if(intWordAudioFlag==1){
                wordAudiFlag=true;
            }
            else{
                wordAudiFlag=false;
            }

            obj.setWordIsRecorded(wordAudiFlag);
            obj.setWordRefID(cursor.getString(2));


            objs.add(obj);

            cursor.moveToNext();
        }

        cursor.close();

        return objs;
    }






    public void  updateWordAudioStatus(boolean isRecorded, WordObj wordObj)
    {
        // The flag is stored as 1 or 0. The row is matched on the selected week, lesson and
        // section ids plus the word id, each parsed as an int, so week "2", lesson "5", section
        // "1" and word "7" give "... where (wrefid= 2 AND lrefid = 5) AND (srefid = 1 AND
        // wordrefid = 7)". A NumberFormatException from parseInt is raised before the try block.
        int recordingStatus=0;
        if(isRecorded){
            recordingStatus=1;
        }

        String strUpdate="UPDATE word SET wordisrecorded = "+recordingStatus+" where " +

                "(wrefid= "+Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID())+

                " AND "+

                "lrefid = " +Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID())+")" +

                " AND " +



                "(srefid = "+Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID())+

                " AND "+

                "wordrefid = "+Integer.parseInt(wordObj.getWordRefID())+")";

        // The database is closed after the update, so a read method called afterwards needs
        // another open(). An SQLiteException is only logged.
        try {
            open();
            database.execSQL(strUpdate);
            close();

        } catch (SQLiteException e){
            Log.d("Update Exception is", e.toString() );
        }






    }

    /**
     * This clears the flag on every word row in every week, lesson and section, not just the
     * selected ones.
     */
    public  void resetAllAudioRecordingStatus()
    {
        try{
            open();
            String strUpdate="UPDATE word SET wordisrecorded =0";

            database.execSQL(strUpdate);
            close();

        }catch(SQLiteException e){
            Log.d("delete Ex is", e.toString());
        }

    }


















}
