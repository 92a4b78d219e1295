/*
 * Keeps the in-memory store catalogue of books, which is backed by a SQLite store file opened
 * through MSDatabaseHelper and seeded from a bundled JSON asset. The singleton constructor counts
 * the stored rows and, for the listed counts, runs addLocalData. That inserts each JSON entry
 * whose barcode is not yet stored and copies its cover, barcode image and data file into a
 * per-barcode folder. Every load goes through getAllStoreData, which refills mStoreArray and then
 * calls setFilteredStoreData to refill mStoreFilteredArray with region 1 rows only. The list
 * getters build new lists from these two arrays, ordering or deduplicating them against
 * LibraryManager's purchased books and by second language.
 */
package Managers;

import DatabaseUtils.MSDatabaseHelper;

import Models.BookObj;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dk.dk15minutesapp.MSApplication;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManager
{
    /**
     * Created eagerly when the class is first loaded, so the constructor, with its database reads
     * and asset copies, runs on that first access and needs MSApplication.getContext() to be ready
     * by then.
     */
    private static StoreManager ourInstance = new StoreManager();
    /**
     * Every store row in query order, refilled by getAllStoreData or replaced by
     * updateStoreObjectWhileDownloading; getCarouselBooks reads this list.
     */
    ArrayList<BookObj> mStoreArray = new ArrayList<>();
    /**
     * Only rows whose region is 1, refilled by setFilteredStoreData; the sorted, library and
     * purchased getters read this list, not mStoreArray.
     */
    ArrayList<BookObj> mStoreFilteredArray = new ArrayList<>();

    MSDatabaseHelper mDataBaseHelper;
    private StoreManager()
    {
        // The helper must exist before the row count below, since getAllStoreData and addLocalData
        // both go through it.
        mDataBaseHelper= new MSDatabaseHelper(MSApplication.getContext(),ApplicationManager.getInstance().getStoreDirectory(),LocalizationManager.shared().getStoreSqliteFile());

        // Seed the store from the bundled JSON when it is empty or holds one of the known partial sets
        int dataCountValue  =getAllStoreData().size();
        if (dataCountValue  == 0 || dataCountValue  == 10 || dataCountValue  == 12)
        {
            // addLocalData skips barcodes that are already stored, so running it over a partially
            // filled table only adds the missing entries and then reloads both arrays.
            addLocalData(ApplicationManager.getInstance().loadJSONFromAsset(MSApplication.getContext()));
        }
    }

    public static StoreManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Parses storeString as a JSON array and inserts one store row per entry whose barcode is not
     * already stored. A missing required key raises JSONException, which is caught outside the
     * loop, so the remaining entries are dropped while earlier inserts stay. A non-numeric orderId
     * throws NumberFormatException, which is not caught here.
     */
    public void addLocalData(String storeString)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(storeString);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                String orderId      = jsonobject.getString("orderId");
                String dictionaryName   = jsonobject.getString("Dictionary");
                String coverPath    = jsonobject.getString("ImageName");
                String barcodePath  = "";

                if (jsonobject.has("BarCodeImage"))
                {
                    barcodePath = jsonobject.getString("BarCodeImage");
                }
                String languages    = jsonobject.getString("Languages");
                String barCode      = jsonobject.getString("BarCode");
                String qrCode       = "";
                if (jsonobject.has("QRCode"))
                    qrCode      = jsonobject.getString("QRCode");
                String xmlPath      = jsonobject.getString("DbPath");
                String regionString = jsonobject.getString("region");
                String language1    = "";
                String language2    = "";
                // Any region other than exactly "US" maps to 1, so "us" or "EU" both give 1. Only
                // "US" gives 2, which setFilteredStoreData later leaves out of the filtered list.
                int region      = 1;
                if (regionString.equals("US"))
                {
                    region = 2;
                }
                String[] languageParts= languages.split(",");

                // A pair is stored reversed: "English,French" gives language1 "French" and
                // language2 "English". A single value, or three or more parts, keeps only the
                // first part as language1 and leaves language2 empty.
                if (languageParts.length == 2)
                {
                    language1 = languages.split(",")[1];
                    language2 = languages.split(",")[0];
                }
                else
                {
                    language1 = languages.split(",")[0];
                }
                try {

                    mDataBaseHelper.openDataBase();
                } catch (SQLException sqle)
                {
                    sqle.printStackTrace();
                }
                // Rows for existing barcodes are left untouched and their files are not copied
                // again here, so repeating the seed adds nothing for them.
                if (!isBookInStore(barCode))
                {
                    String coverSrc= LocalizationManager.shared().getLibraryAssetsFolder()+ "/Cover/" + FilenameUtils.getName(coverPath);
                    // Cover, barcode image and data file all go into one folder named after the
                    // barcode, each under a fixed file name, so a row's files can be found by
                    // barcode alone.
                    String coverDest= ApplicationManager.getInstance().getStoreDirectory() + "/" + barCode;
                    ApplicationManager.getInstance().copyFileFromAssets(coverSrc,coverDest,"Cover.png");

                    String barCodeSrc= LocalizationManager.shared().getLibraryAssetsFolder()+ "/Barcode/" + FilenameUtils.getName(barcodePath);
                    String barCodeDest= ApplicationManager.getInstance().getStoreDirectory() + "/" + barCode;
                    ApplicationManager.getInstance().copyFileFromAssets(barCodeSrc,barCodeDest,"Barcode.png");

                    String dataBaseSrc= LocalizationManager.shared().getLibraryAssetsFolder()+ "/datafiles/" + FilenameUtils.getName(xmlPath);
                    String dataBaseDest= ApplicationManager.getInstance().getStoreDirectory() + "/" + barCode;
                    ApplicationManager.getInstance().copyFileFromAssets(dataBaseSrc,dataBaseDest,"15minTemplate.sqlite");

                    // AppUtils builds the insert statement from these values; orderId must parse
                    // as an integer before it is built.
                    mDataBaseHelper.getWritableDatabase().execSQL(AppUtils.getInstance().kQueryInsertStoreData(Integer.parseInt(orderId),dictionaryName,language1,language2,barcodePath,coverPath,xmlPath,barCode, region,qrCode));

                }
                // Closed after each entry; the next iteration opens it again before the barcode
                // lookup.
                mDataBaseHelper.close();
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reloads both arrays so they include the rows just inserted; the returned list is not
        // needed here.
        getAllStoreData();
    }

    /**
     * Clears and refills mStoreArray from every store row, then refreshes the filtered list, so
     * the two arrays are rebuilt together on each call. An empty table leaves mStoreArray empty.
     * The constructor uses the returned size to decide whether to seed.
     */
    private ArrayList<BookObj> getAllStoreData()
    {
        mStoreArray.clear();
        try {

            mDataBaseHelper.openDataBase();
        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        Cursor mCursor =  db.rawQuery(AppUtils.getInstance().kQuerySelectStoreData, null);
        if (mCursor.moveToFirst())
        {
            while (!mCursor.isAfterLast())
            {
                BookObj currentObj = new BookObj();
                currentObj.setBookTitle(mCursor.getString(mCursor.getColumnIndex("dictionaryname")));
                currentObj.setBookCoverImagePath(mCursor.getString(mCursor.getColumnIndex("coverpath")));
                currentObj.setBookBarcodeImagePath(mCursor.getString(mCursor.getColumnIndex("barcodepath")));
                currentObj.setBookLanguageOne(mCursor.getString(mCursor.getColumnIndex("language1")));
                currentObj.setBookLanguageTwo(mCursor.getString(mCursor.getColumnIndex("language2")));
                // barcode and qrcode are read behind a column check: getColumnIndex returns -1
                // when the query has no such column, and the book then gets an empty string
                // instead of failing.
                currentObj.setBookBarcode(mCursor.getColumnIndex("barcode") != -1 ? mCursor.getString(mCursor.getColumnIndex("barcode")) : "");
                currentObj.setBookQRCode(mCursor.getColumnIndex("qrcode") != -1 ? mCursor.getString(mCursor.getColumnIndex("qrcode")) : "");
                currentObj.setBookDataBasePath(mCursor.getString(mCursor.getColumnIndex("xmlpath")));
                // orderid and region are read as strings and then parsed, so a null or non-numeric
                // value throws here.
                currentObj.setBookOrder(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("orderid"))));
                currentObj.setBookRegion(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("region"))));

                mStoreArray.add(currentObj);

                mCursor.moveToNext();
            }
        }
        mCursor.close();
        mDataBaseHelper.close();
        // Runs after this cursor and the helper are closed; it opens the helper again and runs the
        // same select a second time.
        setFilteredStoreData();
        return mStoreArray;
    }

    /**
     * Returns the live field rather than a copy, so later reloads change the list that callers
     * hold.
     */
    public ArrayList<BookObj> getAllStoreBooks()
    {
        return mStoreArray;
    }

    /**
     * Reruns the store select and keeps only region 1 books in mStoreFilteredArray. For every row,
     * including those filtered out, it copies the cover, barcode image and data file into the
     * barcode folder again, so each reload repeats the asset copies of addLocalData. The barcode
     * here is read without the column check used in getAllStoreData.
     */
    private ArrayList<BookObj> setFilteredStoreData()
    {
        mStoreFilteredArray.clear();
        try {

            mDataBaseHelper.openDataBase();
        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        Cursor mCursor =  db.rawQuery(AppUtils.getInstance().kQuerySelectStoreData, null);
        if (mCursor.moveToFirst())
        {
            while (!mCursor.isAfterLast())
            {
                BookObj currentObj = new BookObj();
                currentObj.setBookTitle(mCursor.getString(mCursor.getColumnIndex("dictionaryname")));
                currentObj.setBookCoverImagePath(mCursor.getString(mCursor.getColumnIndex("coverpath")));
                currentObj.setBookBarcodeImagePath(mCursor.getString(mCursor.getColumnIndex("barcodepath")));
                currentObj.setBookLanguageOne(mCursor.getString(mCursor.getColumnIndex("language1")));
                currentObj.setBookLanguageTwo(mCursor.getString(mCursor.getColumnIndex("language2")));
                currentObj.setBookBarcode(mCursor.getString(mCursor.getColumnIndex("barcode")));
                currentObj.setBookDataBasePath(mCursor.getString(mCursor.getColumnIndex("xmlpath")));
                currentObj.setBookOrder(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("orderid"))));
                currentObj.setBookRegion(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("region"))));

                String coverSrc= LocalizationManager.shared().getLibraryAssetsFolder()+ "/Cover/" + FilenameUtils.getName(currentObj.getBookCoverImagePath());
                String coverDest= ApplicationManager.getInstance().getStoreDirectory() + "/" + currentObj.getBookBarcode();
                ApplicationManager.getInstance().copyFileFromAssets(coverSrc,coverDest,"Cover.png");

                String barCodeSrc= LocalizationManager.shared().getLibraryAssetsFolder()+ "/Barcode/" + FilenameUtils.getName(currentObj.getBookBarcodeImagePath());
                String barCodeDest= ApplicationManager.getInstance().getStoreDirectory() + "/" + currentObj.getBookBarcode();
                ApplicationManager.getInstance().copyFileFromAssets(barCodeSrc,barCodeDest,"Barcode.png");

                String dataBaseSrc= LocalizationManager.shared().getLibraryAssetsFolder()+ "/datafiles/" + FilenameUtils.getName(currentObj.getBookDataBasePath());
                String dataBaseDest= ApplicationManager.getInstance().getStoreDirectory() + "/" + currentObj.getBookBarcode();
                ApplicationManager.getInstance().copyFileFromAssets(dataBaseSrc,dataBaseDest,"15minTemplate.sqlite");

                // Region 1 is every row addLocalData did not mark "US"; region 2 rows stay only in
                // mStoreArray.
                if ((currentObj.getBookRegion() == 1))
                {
                    mStoreFilteredArray.add(currentObj);
                }

                mCursor.moveToNext();
            }
        }
        mCursor.close();
        mDataBaseHelper.close();
        return mStoreFilteredArray;
    }

    /**
     * Puts purchased books first and then the rest, with each group keeping the filtered list's
     * order. For example, with A, B, C where only C is purchased, the result is C, A, B.
     */
    public ArrayList<BookObj> getSortedBooks()
    {
        ArrayList<BookObj> sortedBooks = new ArrayList<>();
        ArrayList<BookObj> unPurchasedBooks = new ArrayList<>();

        for (int i = 0;i<mStoreFilteredArray.size();i++)
        {
            BookObj obj = this.mStoreFilteredArray.get(i);
            BookObj libraryBookObj = isDictionaryPurchased(obj);
            if (libraryBookObj != null)
            {
                sortedBooks.add(obj);
            }
            else {
                unPurchasedBooks.add(obj);
            }
        }
        sortedBooks.addAll(unPurchasedBooks);
        return sortedBooks;
    }

    /**
     * Lists every purchased filtered book, then adds unpurchased ones only for a second language
     * not yet seen, compared ignoring case. For example, if purchased books cover "French", the
     * unpurchased "french", "German" and "GERMAN" add only the first German book.
     */
    public ArrayList<BookObj> getLibraryBooks()
    {
        ArrayList<BookObj> libraryBooks = new ArrayList<>();
        ArrayList<BookObj> unPurchasedBooks = new ArrayList<>();
        ArrayList<String> purchasedLang2 = new ArrayList<>();
        for (int i = 0;i<mStoreFilteredArray.size();i++)
        {
            BookObj obj = this.mStoreFilteredArray.get(i);
            BookObj libraryBookObj = isDictionaryPurchased(obj);
            if (libraryBookObj != null)
            {
                libraryBooks.add(obj);
                purchasedLang2.add(obj.getBookLanguageTwo());
            }
            else {
                unPurchasedBooks.add(obj);
            }
        }

        for (int i = 0; i<unPurchasedBooks.size();i++)
        {
            BookObj obj = unPurchasedBooks.get(i);
            Boolean isLang2Found = false;
            for (int j = 0; j< purchasedLang2.size(); j++)
            {
                String language2= purchasedLang2.get(j);
                if (obj.getBookLanguageTwo().equalsIgnoreCase(language2))
                {
                    isLang2Found = true;
                    break;
                }

            }
            if (isLang2Found == false)
            {
                libraryBooks.add(obj);
                // Recording the added book's language makes later unpurchased books with the same
                // second language get skipped.
                purchasedLang2.add(obj.getBookLanguageTwo());
            }

        }
        return  libraryBooks;
    }

    /**
     * Walks all store books of every region and keeps the first book for each second language,
     * ignoring case; order follows mStoreArray, so the earliest row wins.
     */
    public ArrayList<BookObj> getCarouselBooks()
    {
        ArrayList<BookObj> carouselBooks = new ArrayList<>();
        ArrayList<String> carouselLang2 = new ArrayList<>();
        for (int i = 0; i<mStoreArray.size();i++)
        {
            BookObj obj = mStoreArray.get(i);
            Boolean isLang2Found = false;
            for (int j = 0; j< carouselLang2.size(); j++)
            {
                String language2= carouselLang2.get(j);
                if (obj.getBookLanguageTwo().equalsIgnoreCase(language2))
                {
                    isLang2Found = true;
                    break;
                }
            }
            if (isLang2Found == false)
            {
                carouselBooks.add(obj);
                carouselLang2.add(obj.getBookLanguageTwo());
            }

        }
        return carouselBooks;
    }

    /**
     * Gives the same order as getSortedBooks: purchased filtered books first, then unpurchased
     * ones.
     */
    public ArrayList<BookObj> getAllFilteredStoreBooks()
    {
        return getSortedBooks();
    }

    /**
     * Keeps only filtered books whose title matches a library book, in filtered order.
     */
    public ArrayList<BookObj> getAllPurchasedStoreBooks()
    {
        ArrayList<BookObj> purchasedBooks = new ArrayList<>();
        for (int i = 0; i<mStoreFilteredArray.size();i++)
        {
            BookObj obj = mStoreFilteredArray.get(i);
            BookObj libraryBookObj = isDictionaryPurchased(obj);
            if (libraryBookObj != null)
            {
                purchasedBooks.add(obj);
            }
        }
        return purchasedBooks;
    }

    /**
     * Matches by exact, case-sensitive title against LibraryManager's books. It returns the
     * library's own object for the first match, or null when none matches, and callers use that
     * null test as not purchased.
     */
    public BookObj isDictionaryPurchased(BookObj currentBookObj)
    {
        for (int i = 0; i < LibraryManager.getInstance().getLibraryBooks().size();i++)
        {
            BookObj bookObj = LibraryManager.getInstance().getLibraryBooks().get(i);
            if (bookObj.getBookTitle().equals(currentBookObj.getBookTitle()))
            {
                return bookObj;
            }
        }
        return null;
    }

    /**
     * Replaces the contents of mStoreArray in place. mStoreFilteredArray is not changed, and the
     * next getAllStoreData call overwrites this list from the database.
     */
    public void updateStoreObjectWhileDownloading(ArrayList<BookObj> bookObjArrayList)
    {
        mStoreArray.clear();
        mStoreArray.addAll(bookObjArrayList);
    }

    /**
     * Runs a select for the given barcode and builds a book for each row only to count them.
     * Exactly one matching row gives true, while zero or two or more rows give false. The helper
     * is closed before returning.
     */
    public boolean isBookInStore(String barCode)
    {
        boolean isBookPresent = false;
        ArrayList<BookObj> mStoreList = new ArrayList<>();
        try {

            mDataBaseHelper.openDataBase();
        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        Cursor mCursor =  db.rawQuery(AppUtils.getInstance().kQuerySelectStoreDataWithBarcode(barCode), null);
        if (mCursor.moveToFirst())
        {
            while (!mCursor.isAfterLast())
            {
                BookObj currentObj = new BookObj();
                currentObj.setBookTitle(mCursor.getString(mCursor.getColumnIndex("dictionaryname")));
                currentObj.setBookCoverImagePath(mCursor.getString(mCursor.getColumnIndex("coverpath")));
                currentObj.setBookBarcodeImagePath(mCursor.getString(mCursor.getColumnIndex("barcodepath")));
                currentObj.setBookLanguageOne(mCursor.getString(mCursor.getColumnIndex("language1")));
                currentObj.setBookLanguageTwo(mCursor.getString(mCursor.getColumnIndex("language2")));
                currentObj.setBookBarcode(mCursor.getString(mCursor.getColumnIndex("barcode")));
                currentObj.setBookDataBasePath(mCursor.getString(mCursor.getColumnIndex("xmlpath")));
                currentObj.setBookOrder(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("orderid"))));
                currentObj.setBookRegion(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("region"))));

                mStoreList.add(currentObj);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        mDataBaseHelper.close();
        if (mStoreList.size() == 1)
        {
            isBookPresent = true;
        }
        return isBookPresent;
    }
}
