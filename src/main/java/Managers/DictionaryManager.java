/*
 * Holds the word lists for the selected book, read from that book's SQLite file named
 * barcode_BVDTemplate.sqlite under the store directory. setWordObjectsForPageNumber loads a page
 * or a two-page spread, appends any "you may hear" words after a header entry, and keeps a copy as
 * the native list. setFavouriteWords loads the favourites and builds two copies sorted by
 * SortingHelper. The constructor opens the database only when a book is already selected, so
 * changeSelectedDataBase has to run before the page methods whenever the selection is set or
 * changes.
 */
package Managers;

import DatabaseUtils.DatabaseProvider;

import Models.BookObj;
import Models.WordObj;

import com.dk.dk15minutesapp.MSApplication;

import java.util.ArrayList;

public class DictionaryManager {
    private static DictionaryManager ourInstance = new DictionaryManager();

    ArrayList<WordObj>mWordObjsTrans;
    ArrayList<WordObj>mWordObjsNative;

    /**
     * A second provider used only to read sample words from another book, so the selected book's
     * provider is left untouched.
     */
    ArrayList<WordObj>mWordObjNative2;

    /**
     * mWordObjs is the working page list. mYMHWords is a buffer that getYMHWordsForPageNumber
     * fills and applyYMHWordsToList empties.
     */
    ArrayList<WordObj>mWordObjs = new ArrayList<>();
    ArrayList<WordObj>mYMHWords = new ArrayList<>();

    ArrayList<WordObj>mFavouriteWords;
    ArrayList<WordObj>mFavouriteWordsN;
    ArrayList<WordObj>mFavouriteWordsT;

    DatabaseProvider mDatabaseProvider;
    DatabaseProvider mDatabaseProvider2;

    public static DictionaryManager getInstance()
    {
        return ourInstance;
    }

    private DictionaryManager()
    {
        // When no book is selected on first access, mDatabaseProvider stays null until
        // changeSelectedDataBase runs.
        if(LibraryManager.getInstance().getSelectedBookObj() != null) {
            mDatabaseProvider = new DatabaseProvider(MSApplication.getContext(),ApplicationManager.getInstance().getStoreDirectory()+"/"+
                    LibraryManager.getInstance().getSelectedBookObj().getBookBarcode(),
                    LibraryManager.getInstance().getSelectedBookObj().getBookBarcode()+ "_BVDTemplate.sqlite");
        }
    }

    public void changeSelectedDataBase()
    {
        //Remove the previously saved Database
        if(mDatabaseProvider != null ) mDatabaseProvider = null;

        //Initialize it again
        mDatabaseProvider = new DatabaseProvider(MSApplication.getContext(),ApplicationManager.getInstance().getStoreDirectory()+"/"+
                LibraryManager.getInstance().getSelectedBookObj().getBookBarcode(),
                LibraryManager.getInstance().getSelectedBookObj().getBookBarcode()+ "_BVDTemplate.sqlite");
    }

    public ArrayList<WordObj> getArticles(int page,boolean isSinglePage)
    {
        ArrayList<WordObj> mDataForPage = new  ArrayList<>();
        if(isSinglePage)
        {
            // The provider's result is copied, so callers get their own list.
            mDataForPage = new ArrayList<>(mDatabaseProvider.getArticlesForPage(page));
        }
        else
        {
            mDataForPage = new ArrayList<>(mDatabaseProvider.getArticlesForSpread(page));
        }
        return mDataForPage;
    }

    public ArrayList<WordObj> getOriginalWords(){
        return mWordObjs;
    }
    public void setWordObjectsForPageNumber(int page,boolean isSinglePage)
    {
        if(isSinglePage)
        {
            mWordObjs = new ArrayList<>(mDatabaseProvider.getDataforSinglePage(page));
            // A single page is passed as its plain number, for example "7", which
            // getYMHWordsForPageNumber treats as one page.
            getYMHWordsForPageNumber(String.valueOf(page));
            // The header and the extra words are added only when the buffer is non-empty.
            if(mYMHWords.size() > 0)applyYMHWordsToList();
            // The native list is a separate copy taken after the extra words are appended, so
            // later changes to mWordObjs do not alter it.
            mWordObjsNative = new ArrayList<>(mWordObjs);

        }else{
            mWordObjs = new ArrayList<>(mDatabaseProvider.getDataforPage(page));
            StringBuilder sb = new StringBuilder();
            String pageNumber1 = String.valueOf(page);
            String pageNumber2 = String.valueOf(page+1);
            // A spread starting at page 7 becomes "7-8", which getYMHWordsForPageNumber splits
            // back into two pages.
            sb.append(pageNumber1).append("-").append(pageNumber2);
            getYMHWordsForPageNumber(sb.toString());
            if(mYMHWords.size() > 0)applyYMHWordsToList();
            mWordObjsNative = new ArrayList<>(mWordObjs);
        }
    }

    public ArrayList<WordObj> getWordsNative()
    {
        return mWordObjsNative;
    }

    public ArrayList<WordObj> getWordsTrans()
    {
        return mWordObjsTrans;
    }

    public void updateFavouriteForWord(int orderID,int isFavourite)
    {
        mDatabaseProvider.updateWordObjectForFavourite(orderID,isFavourite);
    }
    public void updateAllFavourite(int isFavourite)
    {
        mDatabaseProvider.updateAllFavouriteData(isFavourite);
    }


    public void setFavouriteWords()
    {
        mFavouriteWords = mDatabaseProvider.getDataforFavouriteStart();

        mFavouriteWordsN = new ArrayList<>(mFavouriteWords);
        // Each sort works on its own copy of the favourites, so mFavouriteWords keeps the database
        // order.
        mFavouriteWordsN = SortingHelper.getInstance().sortNativeNew(mFavouriteWordsN, LibraryManager.getInstance().getSelectedBookObj());
        mFavouriteWordsT = new ArrayList<>(mFavouriteWords);
        mFavouriteWordsT  = SortingHelper.getInstance().sortF(mFavouriteWordsT, LibraryManager.getInstance().getSelectedBookObj());
    }
    public ArrayList<WordObj> getAllFavouriteWords()
    {
        return mFavouriteWords;
    }
    public ArrayList<WordObj> getAllFavouriteWordsN()
    {
        return mFavouriteWordsN;
    }
    public ArrayList<WordObj> getAllFavouriteWordsT()
    {
        return mFavouriteWordsT;
    }

    public ArrayList<WordObj> getSampleObjectsForBookObject(BookObj obj)
    {
        if(mDatabaseProvider2 != null ) mDatabaseProvider2 = null;
        mDatabaseProvider2 = new DatabaseProvider(MSApplication.getContext(),ApplicationManager.getInstance().getStoreDirectory()+"/"+
                obj.getBookBarcode(),
                obj.getBookBarcode()+ "_BVDTemplate.sqlite");
        mWordObjNative2 = new ArrayList<>(mDatabaseProvider2.getDataforPage(44));
        // The sample list is sorted for the book that was passed in, not for the selected book.
        mWordObjNative2 = SortingHelper.getInstance().sortNativeNew(mWordObjNative2, obj);
        return mWordObjNative2;
    }
    public ArrayList<WordObj> getSectionForPageNumber(int pageNumber)
    {
        return new ArrayList<>(mDatabaseProvider.getSectionsForPage(pageNumber));
    }

    public void getYMHWordsForPageNumber(String pageNumber)
    {
        // "7" splits into one part and "7-8" into two; any other number of parts loads nothing.
        String[] pageNumbers = pageNumber.split("-");

        if(pageNumbers.length == 1)
        {
            int page = Integer.parseInt(pageNumber);

            ArrayList<WordObj> list = getSectionForPageNumber(page);
            // Words are fetched only for pages that have sections. Otherwise mYMHWords keeps its
            // earlier content, which is empty once applyYMHWordsToList has cleared it.
            if(list.size() != 0 )
            {
                mYMHWords = mDatabaseProvider.getYMHWordsForPage(page);
            }
        }
        else if(pageNumbers.length == 2)
        {
            int page = Integer.parseInt(pageNumbers[0]);

            ArrayList<WordObj> list = getSectionForPageNumber(page);
            if(list.size() != 0 )
            {
                mYMHWords = mDatabaseProvider.getYMHWordsForPage(page);
            }

            page = Integer.parseInt(pageNumbers[1]);

            list = getSectionForPageNumber(page);
            if(list.size() != 0)
            {
                // The second page's words are appended to the list the first page produced, or to
                // the existing buffer when the first page had no sections.
                mYMHWords.addAll(mDatabaseProvider.getYMHWordsForPage(page));
            }
        }
    }
    public void applyYMHWordsToList()
    {
        // The header entry carries only a translated title and an empty native title, and it comes
        // right before the extra words.
        WordObj ymhWord = new WordObj();
        ymhWord.setWordTitleTrans("YOU MAY HEAR");
        ymhWord.setWordTitle("");
        mWordObjs.add(ymhWord);

        mWordObjs.addAll(mYMHWords);
        // Clearing the buffer means the next page starts with no leftover words; mWordObjs already
        // holds the added objects.
        mYMHWords.clear();

    }
}
