/*
 * Keeps an in-memory list of library books and the currently selected book, both read from a
 * locale-specific SQLite library database through one helper that each operation opens and closes.
 * The eager singleton builds that helper from the application library directory and
 * LocalizationManager's file name, then fills the list in its constructor. updateLibrary and
 * deleteBookObjectFromLibraryWithName reload the list and then the selected book afterwards, while
 * deleteBookObjectFromLibrary and updatelanguageStatus change only the database and leave the
 * cached objects as they were. All SQL text comes from AppUtils query fields and builders.
 */
package Managers;

import DatabaseUtils.MSDatabaseHelper;

import Models.BookObj;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dk.dk15minutesapp.MSApplication;

import java.sql.SQLException;
import java.util.ArrayList;

public class LibraryManager {

    /**
     * Created during class initialization, so the library database is read the first time any code
     * touches LibraryManager.
     */
    private static LibraryManager ourInstance = new LibraryManager();

    /**
     * Cached rows from the library table, refilled by updateLibraryObjects; getLibraryBooks hands
     * out this same list object, so holders of it see later clears and reloads.
     */
    ArrayList<BookObj> mLibraryArray = new ArrayList<BookObj>();
    /**
     * Null until setSelectedBookObject runs, and set back to null whenever the selected-dictionary
     * query returns no row.
     */
    BookObj mSelectedBookObject;
    /**
     * Field initializers run before the constructor body, so the helper exists when
     * updateLibraryObjects is called; its directory and file name follow the device language at
     * the moment the singleton is created.
     */
    MSDatabaseHelper mDataBaseHelper = new MSDatabaseHelper(MSApplication.getContext(), ApplicationManager.getInstance().getLibraryDirectory(), LocalizationManager.shared().getLibrarySqliteFile());

    private LibraryManager() {
       updateLibraryObjects();
    }

    public static LibraryManager getInstance() {
        return ourInstance;
    }

    private void updateLibraryObjects() {

        // Clearing first means an empty result leaves an empty list rather than rows from a
        // previous load stacked with new ones.
        mLibraryArray.clear();
        try {
            // An SQLException here is only printed, and the method carries on to
            // getWritableDatabase either way.
            mDataBaseHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();

        }

        SQLiteDatabase myWritableDb = mDataBaseHelper.getWritableDatabase();
        Cursor mCursor = myWritableDb.rawQuery(AppUtils.getInstance().kQuerySelectLibraryData, null);

        // moveToFirst returns false for an empty result, which skips the loop and leaves the list
        // empty.
        if (mCursor.moveToFirst()) {
            while (!mCursor.isAfterLast()) {
                BookObj bookObj = new BookObj();
                bookObj.setBookTitle(mCursor.getString(mCursor.getColumnIndex("dictionaryname")));
                // Numeric columns are read as text and parsed, so a null or non-numeric orderid,
                // dicstate or region throws NumberFormatException and stops the load.
                bookObj.setBookOrder(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("orderid"))));
                bookObj.setBookBarcode(mCursor.getString(mCursor.getColumnIndex("barcode")));
                bookObj.setBookLanguageOne(mCursor.getString(mCursor.getColumnIndex("language1")));
                bookObj.setBookLanguageTwo(mCursor.getString(mCursor.getColumnIndex("language2")));
                // Boolean.parseBoolean is true only for the text "true" in any case, so a stored
                // "1" or a null reads as false.
                bookObj.setDownloadStatusOne(Boolean.parseBoolean(mCursor.getString(mCursor.getColumnIndex("language1downloaded"))));
                bookObj.setDownloadStatusTwo(Boolean.parseBoolean(mCursor.getString(mCursor.getColumnIndex("language2downloaded"))));
                bookObj.setBookState(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("dicstate"))));
                bookObj.setBookRegion(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("region"))));

                mLibraryArray.add(bookObj);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        mDataBaseHelper.close();
    }

    public ArrayList<BookObj> getLibraryBooks() {
        return mLibraryArray;
    }

    /**
     * Reads only the first row of the selected-dictionary query; as side effects it sets
     * ApplicationManager's Chinese flag and page list, and neither is touched when no row comes
     * back.
     */
    public void setSelectedBookObject() {

        BookObj selectedBookObject = null;

        try {
            mDataBaseHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        SQLiteDatabase myWritableDb = mDataBaseHelper.getWritableDatabase();
        Cursor mCursor = myWritableDb.rawQuery(AppUtils.getInstance().kQueryGetSelectedDictionary, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {


                selectedBookObject = new BookObj();
                selectedBookObject.setBookTitle(mCursor.getString(mCursor.getColumnIndex("dictionaryname")));
                selectedBookObject.setBookOrder(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("orderid"))));
                selectedBookObject.setBookBarcode(mCursor.getString(mCursor.getColumnIndex("barcode")));
                selectedBookObject.setBookLanguageOne(mCursor.getString(mCursor.getColumnIndex("language1")));
                selectedBookObject.setBookLanguageTwo(mCursor.getString(mCursor.getColumnIndex("language2")));
                selectedBookObject.setDownloadStatusOne(Boolean.parseBoolean(mCursor.getString(mCursor.getColumnIndex("language1downloaded"))));
                selectedBookObject.setDownloadStatusTwo(Boolean.parseBoolean(mCursor.getString(mCursor.getColumnIndex("language2downloaded"))));
                selectedBookObject.setBookState(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("dicstate"))));
                selectedBookObject.setBookRegion(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("region"))));


                // Any barcode other than these two clears the flag, so switching books never
                // leaves a stale true.
                if (selectedBookObject.getBookBarcode().equals("9780241289358") || selectedBookObject.getBookBarcode().equals("9781465462664")) {
                    //Chinese book
                    ApplicationManager.getInstance().setIfCurrentBookChinese(true);
                } else {
                    ApplicationManager.getInstance().setIfCurrentBookChinese(false);
                }
                ApplicationManager.setPageNumberList();
            }
            mCursor.close();
        }
        mDataBaseHelper.close();
        // Assigned last, so the field keeps its old value if a parse exception escapes earlier in
        // the method.
        mSelectedBookObject = selectedBookObject;
    }

    public BookObj getSelectedBookObj() {
        return mSelectedBookObject;
    }

    /**
     * Upserts by barcode: exactly one matching row gets the update-selected query; zero or several
     * matches insert a new row with both download flags 0 and two fixed 1 values, then run the
     * same update-selected query on it.
     */
    public void updateLibrary(BookObj bookObj) {

        try {
            mDataBaseHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        SQLiteDatabase myWritableDb = mDataBaseHelper.getWritableDatabase();
        Cursor mCursor = myWritableDb.rawQuery(AppUtils.getInstance().kQuerySelectLibarayDataWithBarcode(bookObj.getBookBarcode()), null);
        if (mCursor.getCount() == 1) {
            //Need to update
            myWritableDb.execSQL(AppUtils.getInstance().kQueryUpdateSelectedDictionary(bookObj.getBookBarcode()));
        } else {
            myWritableDb.execSQL(AppUtils.getInstance().kQueryInsertLibarayData(bookObj.getBookOrder(), bookObj.getBookTitle(), bookObj.getBookLanguageOne(), 0, bookObj.getBookLanguageTwo(), 0, bookObj.getBookBarcode(), 1, 1, bookObj.getBookRegion(), bookObj.getBookQRCode()));
            myWritableDb.execSQL(AppUtils.getInstance().kQueryUpdateSelectedDictionary(bookObj.getBookBarcode()));
        }
        mCursor.close();


        mDataBaseHelper.close();
        // Order matters: the list is reloaded first, then the selection, and each reopens the
        // helper closed just above.
        updateLibraryObjects();
        setSelectedBookObject();
    }

    /**
     * Runs the language-1 or language-2 status query for the barcode and returns true whenever
     * execSQL does not throw; the cached BookObj flags are not refreshed.
     */
    public boolean updatelanguageStatus(boolean isFirstLanguage, String bookBarcode) {

        Boolean result = false;
        try {
            mDataBaseHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        SQLiteDatabase myWritableDb = mDataBaseHelper.getWritableDatabase();
        if (isFirstLanguage) {
            myWritableDb.execSQL(AppUtils.getInstance().kQueryUpdateLanguage1Status(bookBarcode));
        } else {
            myWritableDb.execSQL(AppUtils.getInstance().kQueryUpdateLanguage2Status(bookBarcode));
        }

        mDataBaseHelper.close();
        result = true;
        return result;
    }

    /**
     * Linear, case-insensitive title match over the cached list that stops at the first hit. On a
     * miss it returns a new empty BookObj rather than null, so a miss shows up only through its
     * unset fields.
     */
    public BookObj getBookObject(String bookTitle) {

        BookObj matchingObj = new BookObj();

        for (int bookObjInt = 0; bookObjInt < mLibraryArray.size(); bookObjInt++) {
            BookObj tempObj = mLibraryArray.get(bookObjInt);
            if (tempObj.getBookTitle().equalsIgnoreCase(bookTitle)) {
                matchingObj = tempObj;
                break;
            }
        }
        return matchingObj;
    }

    /**
     * Deletes by barcode without reloading, so the cached list and selected book still hold the
     * removed entry until another method reloads them.
     */
    public boolean deleteBookObjectFromLibrary(String bookObjBarCode) {

        boolean result = false;
        try {
            mDataBaseHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        SQLiteDatabase myWritableDb = mDataBaseHelper.getWritableDatabase();
        myWritableDb.execSQL(AppUtils.getInstance().kQueryDeleteLibarayDataWithBarcode(bookObjBarCode));
        mDataBaseHelper.close();
        result = true;

        return result;
    }

    /**
     * Unlike the barcode variant, this one reloads the list and then the selection after deleting.
     */
    public boolean deleteBookObjectFromLibraryWithName(String bookObjName) {

        boolean result = false;
        try {
            mDataBaseHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        SQLiteDatabase myWritableDb = mDataBaseHelper.getWritableDatabase();
        myWritableDb.execSQL(AppUtils.getInstance().kQueryDeleteLibarayDataWithDicName(bookObjName));
        mDataBaseHelper.close();
        result = true;
        updateLibraryObjects();
        setSelectedBookObject();
        return result;
    }

    /**
     * Replaces the cached list with the caller's entries instead of reading the database; addAll
     * copies the references, so later changes to the argument list do not reach mLibraryArray.
     */
    public void updateLibraryObjectWhileDownloading(ArrayList<BookObj> downloadedBookObjArray) {
        mLibraryArray.clear();
        try {

            mDataBaseHelper.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();

        }
        mLibraryArray.addAll(downloadedBookObjArray);
    }
}
