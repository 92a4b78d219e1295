/*
 * Reads and updates a content database of four tables (Chapter, Article, section, Word) and turns
 * rows into WordObj items. Each public entry point calls open(), hands a new list to a recursive
 * worker that queries one table and then calls itself for the next table with the same list, and
 * finally calls close(). Page lookups go from Chapter to Word; favourite lookups and the
 * page-count search go Chapter, Article, section, Word. Every worker also closes the helper in its
 * finally block, after any recursive call, so each query runs on the mDb handle set by the latest
 * open().
 */
package DatabaseUtils;

import Managers.AppUtils;

import Models.WordObj;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseProvider {

	protected static final String TAG = "DatabaseProvider";


	/**
	 * Source of the database handle; open() stores its writable database in mDb, and
	 * updateAllFavouriteData uses it directly.
	 */
	private DatabaseHandler mDbHelper;
	private final Context mContext;
	/**
	 * Stays null until open() reaches getWritableDatabase; if a worker runs before that, or on a
	 * closed handle, rawQuery throws and the worker's catch returns the list as it was passed in.
	 */
	private SQLiteDatabase mDb;

    private static final String CHAPTER_TABLE = "Chapter";
    private static final String ARTICLE_TABLE = "Article";
    private static final String SECTION_TABLE = "section";
    private static final String WORD_TABLE = "Word";

    /**
     * Column-name prefixes: workers join one to each suffix below, so "chapter" with ORTH reads
     * column "chaptername".
     */
    private static final String CHAPTER = "chapter";
    private static final String ARTICLE = "article";
    private static final String SECTION = "section";
    private static final String WORD = "word";

	private static final String ID = "refid";
	private static final String ORTH = "name";
	private static final String PRONS = "pron";
	private static final String ORDERID = "orderid";
    /**
     * Chapter rows read their order from "orderID" and all other tables from "orderid"; workers
     * pick between them by checking whether the prefix equals CHAPTER.
     */
    private static final String CORDERID = "orderID";
	private static final String TRANS = "trans";
	private static final String ORTH_AUDIO = "audioref";
	private static final String IS_FAV = "isfav";
    private static final String TRAN_AUDIO = "audiotranref";
    /**
     * Two spellings of the translation-audio suffix: workers try TRANS_AUDIO first, then
     * TRAN_AUDIO, and leave the field unset when neither column exists.
     */
    private static  final String TRANS_AUDIO = "audiotransref";
	/**
	 * Page-number column of each table, passed to the workers as the column argument and used in
	 * their WHERE text.
	 */
	private static final String CHAPTER_NO = "chapterpagenumber";
	private static final String ARTICLE_NO = "articlepagenumber";
	private static final String SECTION_NO = "sectionpagenumber";
	private static final String WORD_NO = "wordpagenumber";

	/**
	 * Only builds the helper; no database is opened here, so mDb is still null afterwards.
	 */
	public DatabaseProvider(Context context, String databasePath, String databaseName){
		this.mContext = context;
        mDbHelper = new DatabaseHandler(this.mContext, databasePath, databaseName);
	}

	/**
	 * A SQLException is only logged; this is still returned and mDb keeps its previous value, so
	 * callers cannot tell that opening failed.
	 */
	public DatabaseProvider open(){

		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>"+ mSQLException.toString());
		}		
		return this;
	}

	/**
	 * Closes through the helper only; mDb keeps its reference, so a later query without a new
	 * open() works on a closed handle.
	 */
	public void close(){
		mDbHelper.close();
	}

	//Get number of pages in DB
	public int getNumberofPages(){

		open();
		// Starting from 0 makes 0 the floor: with table maxima 12, 15, 9 and 20 the chain returns
		// 20.
		int pages = this.getMaxPageNumber(CHAPTER_TABLE,CHAPTER_NO,0);
		close();
		return pages;
	}

	//Get WordObj list for SinglePage View Controller
	public ArrayList<WordObj> getDataforSinglePage(int page_no)
	{
		open();
		// Starts at Chapter so the worker also adds Word rows for the same page.
		ArrayList<WordObj> wordObjArrayList = getDataforSinglePage(page_no, CHAPTER, CHAPTER_TABLE, CHAPTER_NO, new ArrayList<WordObj>());
		close();
		return wordObjArrayList;
	}

	/**
	 * tableName is the table queried, columnPrefix starts each column name, and column is the
	 * page-number column. With "word", "refid" is read from column "wordrefid".
	 */
	public ArrayList<WordObj> getDataforSinglePage(int page_no,String columnPrefix,String tableName,String column,ArrayList<WordObj> wordObjArrayList)
	{
		String wherecond = "";
		// Word rows must also have isarticle==1; the page number is joined into the SQL text, so
		// page 3 on Chapter gives " where chapterpagenumber=3".
		if (tableName.equals(WORD_TABLE)) {
			wherecond = " where isarticle==1 AND "+column+"="+page_no;
		}
		else {
			wherecond = " where "+column+"="+page_no;
		}

		try {
			String query = "SELECT * FROM "+tableName+"  "+wherecond;
			Cursor c = mDb.rawQuery(query, null);

			// An empty result makes moveToFirst false, so no rows are added, but the
			// Chapter-to-Word step below still runs.
			if (c != null && c.moveToFirst()) {
				do 
				{
					WordObj wordObject = new WordObj();
					wordObject.setWordRefID(c.getString(c.getColumnIndex(columnPrefix + ID)));
					wordObject.setWordTitle(c.getString(c.getColumnIndex(columnPrefix + ORTH)));
					wordObject.setWordTitlePron(c.getString(c.getColumnIndex(columnPrefix+PRONS)));
					if (columnPrefix.equals(CHAPTER))
					{
						// parseInt throws on a null or non-numeric value; the catch then returns
						// only the rows collected so far and skips the Word step.
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(CORDERID)))); 
					}
					else
					{
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(ORDERID)))); 
					}

					wordObject.setWordTitleTrans(c.getString(c.getColumnIndex(columnPrefix + TRANS)));
					wordObject.setWordAudioReference(c.getString(c.getColumnIndex(columnPrefix+ORTH_AUDIO)));
					// isfav has no prefix; any nonzero number sets the recorded flag.
					wordObject.setWordIsRecorded(Integer.parseInt(c.getString(c.getColumnIndex(IS_FAV))) != 0);

					if (c.getColumnIndex(columnPrefix + TRANS_AUDIO) != -1)		{
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix + TRANS_AUDIO)));
					}
					else if (c.getColumnIndex(columnPrefix + TRAN_AUDIO) != -1)	{
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix + TRAN_AUDIO)));
					}

					// List.contains skips rows equal to one already collected, including rows
					// gathered by an earlier table in the chain.
					if (!(wordObjArrayList.contains(wordObject))) {
						wordObjArrayList.add(wordObject);
					}	
				} while (c.moveToNext());
			}
			c.close();

			// Only a Chapter call chains to Word; Article and section calls stop after one table.
			// The nested call fills the same list, so its return value is not needed.
			if (tableName.equals(CHAPTER_TABLE))
			{
				getDataforSinglePage(page_no, WORD, WORD_TABLE, WORD_NO, wordObjArrayList);
			}
			else if (tableName.equals(WORD_TABLE))
			{
				return wordObjArrayList;
			}			
		}	
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// Runs after the nested Word query, so that query still had an open handle.
			close();
		}
		return wordObjArrayList;
	}

	//Get max page number in DB
	public int getMaxPageNumber(String table, String column, int fromPage)	{
		// fromPage is the running maximum from the previous table and is returned unchanged if
		// this table's query throws.
		int finalPage = fromPage;
		try {
			// MAX yields a single row, so the loop reads just one value into temp.
			String query = "SELECT MAX("+column+") FROM "+table;
			Cursor c= mDb.rawQuery(query, null);
			int temp = 0;
			if (c != null && c.moveToFirst()) {
				do 
				{
					temp = c.getInt(0);
				} while (c.moveToNext());
			}
			c.close();

			// Each table passes its running maximum to the next: Chapter 12 gives temp 12, Article
			// 15 raises it to 15, section 9 leaves 15, Word 20 returns 20, and that value rises
			// back through each level.
			if (table.equals(CHAPTER_TABLE)){
				temp = (temp > finalPage) ? temp : finalPage;
				int temp2 = getMaxPageNumber(ARTICLE_TABLE, ARTICLE_NO, temp);
				finalPage = 	  (temp2 > temp) ? temp2 : temp;
			}
			else if (table.equals(ARTICLE_TABLE)) {
				temp = (temp > finalPage) ? temp : finalPage;
				int temp2 = getMaxPageNumber(SECTION_TABLE, SECTION_NO, temp);
				finalPage = (temp2 > temp) ? temp2 : temp;
			}
			else if (table.equals(SECTION_TABLE)) {
				temp = (temp > finalPage) ? temp : finalPage;
				int temp2 = getMaxPageNumber(WORD_TABLE, WORD_NO, temp);
				finalPage = (temp2 > temp) ? temp2 : temp;
			}
			else if (table.equals(WORD_TABLE))
			{
				finalPage = (temp > finalPage) ? temp : finalPage;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return finalPage;
	}


	//Get WordObj list for a page and the page after it

	public ArrayList<WordObj> getDataforPage(int page_no)	{
		// Fetches rows on page_no and page_no+1, such as the two pages of a spread.
		open();
		ArrayList<WordObj> wordObjArrayList = getDataforPage(page_no, CHAPTER, CHAPTER_TABLE, CHAPTER_NO, new ArrayList<WordObj>());
		close();
		return wordObjArrayList;
	}

	public ArrayList<WordObj> getArticlesForSpread(int tableOrderID) {
		open();
		// Starts at Article, so only Article rows are returned; there is no chain to Word.
		ArrayList<WordObj> wordObjArrayList = getDataforPage(tableOrderID, ARTICLE, ARTICLE_TABLE, ARTICLE_NO, new ArrayList<WordObj>());
		close();
		return wordObjArrayList;
	}

	public ArrayList<WordObj> getArticlesForPage(int tableOrderID) {

		open();
		// Single-page lookup on the Article table only.
		ArrayList<WordObj> wordObjArrayList = getDataforSinglePage(tableOrderID, ARTICLE, ARTICLE_TABLE, ARTICLE_NO, new ArrayList<WordObj>());
		close();
		return wordObjArrayList;
	}
	public ArrayList<WordObj> getDataforPage(int page_no,String columnPrefix,String tableName,String column,ArrayList<WordObj> wordObjArrayList)
	{
		String wherecond = "";
		if (tableName.equals(WORD_TABLE)) {
			// The parentheses keep isarticle==1 applied to both pages; page 4 on Word becomes
			// "isarticle==1 AND (wordpagenumber=4 OR wordpagenumber=5)".
			wherecond = " where isarticle==1 AND ("+column+"="+page_no+" OR "+column+"="+(page_no+1)+")";
		}
		else {
			// Without a Word filter no parentheses are needed: page 4 on Article gives
			// "articlepagenumber=4 OR articlepagenumber=5".
			wherecond = " where "+column+"="+page_no+" OR "+column+"="+(page_no+1);
		}

		try {
			String query = "SELECT * FROM "+tableName+"  "+wherecond;

			Cursor c = mDb.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do 
				{
					WordObj wordObject = new WordObj();
					wordObject.setWordRefID(c.getString(c.getColumnIndex(columnPrefix+ID)));
					wordObject.setWordTitle(c.getString(c.getColumnIndex(columnPrefix+ORTH)));
					wordObject.setWordTitlePron(c.getString(c.getColumnIndex(columnPrefix+PRONS)));
					if (columnPrefix.equals(CHAPTER)) {
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(CORDERID)))); 
					}
					else {
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(ORDERID)))); 
					}
					wordObject.setWordTitleTrans(c.getString(c.getColumnIndex(columnPrefix+TRANS)));
					wordObject.setWordAudioReference(c.getString(c.getColumnIndex(columnPrefix+ORTH_AUDIO)));
					wordObject.setWordIsRecorded(Integer.parseInt(c.getString(c.getColumnIndex(IS_FAV))) != 0);

					if(c.getColumnIndex(columnPrefix+TRANS_AUDIO) != -1)		
					{
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix+TRANS_AUDIO)));
					}
					else if (c.getColumnIndex(columnPrefix+TRAN_AUDIO) != -1) 
					{
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix+TRAN_AUDIO)));
					}

					if(!(wordObjArrayList.contains(wordObject))){
						wordObjArrayList.add(wordObject);
					}	
				} while (c.moveToNext());
			}
			c.close();

			// Same chain as the single-page worker: Chapter continues into Word with the same
			// list, other tables stop here.
			if (tableName.equals(CHAPTER_TABLE)){
				getDataforPage(page_no, WORD, WORD_TABLE, WORD_NO, wordObjArrayList);
			}
			else if (tableName.equals(WORD_TABLE)) {
				return wordObjArrayList;
			}			
		}	
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// Also runs after the nested Word call returns.
			close();
		}
		return wordObjArrayList;
	}




	//Update isfav in DB
	public void updateWordObjectForFavourite(int isfav,int orderID){

		this.open();
		try{
			Log.d("Query","Hello");
            // Logs the Article update text; the queries are built by AppUtils from orderID and
            // isfav.
            Log.d("Query", AppUtils.getInstance().kQueryUpdateFavArticleDataForOrderID(orderID, isfav));

			// The four updates run in order Chapter, Article, section, Word with no transaction;
			// if one throws, the later ones are skipped and the earlier ones stay applied.
			mDb.execSQL(AppUtils.getInstance().kQueryUpdateFavChapterDataForOrderID(orderID, isfav));
			mDb.execSQL(AppUtils.getInstance().kQueryUpdateFavArticleDataForOrderID(orderID, isfav));
			mDb.execSQL(AppUtils.getInstance().kQueryUpdateFavSectionDataForOrderID(orderID, isfav));
			mDb.execSQL(AppUtils.getInstance().kQueryUpdateFavWordDataForOrderID(orderID, isfav));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			this.close();
		}
	}
	/**
	 * Sets isfav on every row of all four tables. It does not call open() and leaves mDb alone,
	 * fetching the handle from the helper for each statement.
	 */
	public void updateAllFavouriteData(int isfav){

		try {

			// A SQLException here is only logged and the updates below are still tried.
			mDbHelper.openDataBase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>"+ mSQLException.toString());
		}


		try{

			// Same order as the per-item update; a throw stops the remaining tables.
			mDbHelper.getWritableDatabase().execSQL(AppUtils.getInstance().kQueryUpdateFavAllChapterDataForOrderID(isfav));
			mDbHelper.getWritableDatabase().execSQL(AppUtils.getInstance().kQueryUpdateFavAllArticleDataForOrderID(isfav));
			mDbHelper.getWritableDatabase().execSQL(AppUtils.getInstance().kQueryUpdateFavAllSectionDataForOrderID(isfav));
			mDbHelper.getWritableDatabase().execSQL(AppUtils.getInstance().kQueryUpdateFavAllWordDataForOrderID(isfav));

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			this.close();
		}
	}
	//Get all favourite objects
	public ArrayList<WordObj> getDataforFavouriteStart()
	{
		open();
		// No page filter: the chain collects rows with isfav = 1 from all four tables in order.
		ArrayList<WordObj> wordObjArrayList = getDataforFavorite(CHAPTER, CHAPTER_TABLE, CHAPTER_NO, new ArrayList<WordObj>());
		close();
		return wordObjArrayList;
	}
	public ArrayList<WordObj> getDataforFavorite(String columnPrefix,String tableName,String column,ArrayList<WordObj> wordObjArrayList)
	{
		// Only rows marked as favourites match; the column argument plays no part in this query.
		String wherecond = "where isfav = 1";

		try {
			String query = "SELECT * FROM "+tableName+"   "+wherecond;

			Cursor c = mDb.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do 
				{
					WordObj wordObject = new WordObj();
					wordObject.setWordRefID(c.getString(c.getColumnIndex(columnPrefix+ID)));
					wordObject.setWordTitle(c.getString(c.getColumnIndex(columnPrefix+ORTH)));
					wordObject.setWordTitlePron(c.getString(c.getColumnIndex(columnPrefix+PRONS)));
					if (columnPrefix.equals(CHAPTER)) {
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(CORDERID)))); 
					}
					else {
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(ORDERID)))); 
					}
					wordObject.setWordTitleTrans(c.getString(c.getColumnIndex(columnPrefix+TRANS)));
					wordObject.setWordAudioReference(c.getString(c.getColumnIndex(columnPrefix+ORTH_AUDIO)));
					wordObject.setWordIsRecorded(Integer.parseInt(c.getString(c.getColumnIndex(IS_FAV))) != 0);

					if(c.getColumnIndex(columnPrefix+TRANS_AUDIO) != -1)		{
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix+TRANS_AUDIO)));
					}
					else if (c.getColumnIndex(columnPrefix+TRAN_AUDIO) != -1) {
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix+TRAN_AUDIO)));
					}

					if(!(wordObjArrayList.contains(wordObject))){
						wordObjArrayList.add(wordObject);
					}	
				} while (c.moveToNext());
			}
			c.close();

			// Walks Chapter, Article, section, Word; each level adds its rows to the shared list
			// before the next table is read.
			if (tableName.equals(CHAPTER_TABLE)){
				getDataforFavorite(ARTICLE, ARTICLE_TABLE, ARTICLE_NO, wordObjArrayList);
			}
			else if (tableName.equals(ARTICLE_TABLE)) {
				getDataforFavorite(SECTION, SECTION_TABLE, SECTION_NO, wordObjArrayList);
			}
			else if (tableName.equals(SECTION_TABLE)) {
				getDataforFavorite(WORD, WORD_TABLE, WORD_NO, wordObjArrayList);
			}
			else if (tableName.equals(WORD_TABLE)) {
				return wordObjArrayList;

			}			
		}	
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return wordObjArrayList;
	}

	//get section data for page
	public ArrayList<WordObj> getSectionsForPage(int tableOrderID) 
	{
		open();
		// Single-page lookup on the section table only.
		ArrayList<WordObj> wordObjArrayList = getDataforSinglePage(tableOrderID, SECTION, SECTION_TABLE, SECTION_NO, new ArrayList<WordObj>());
		close();
		return wordObjArrayList;
	}

//non-article words for a page
	public ArrayList<WordObj> getYMHWordsForPage(int tableOrderID) {
		open();
		// Starts at Word, so one query runs and the worker returns without chaining.
		ArrayList<WordObj> wordObjArrayList = getDataforYMH(tableOrderID, WORD, WORD_TABLE, WORD_NO, new ArrayList<WordObj>());
		close();
		return wordObjArrayList;
	}
	public ArrayList<WordObj> getDataforYMH(int page_no,String columnPrefix,String tableName,String column,ArrayList<WordObj> wordObjArrayList)
	{
		String wherecond = "";

			// isarticle=0 is the opposite of the isarticle==1 filter in the page lookups, so these
			// are the Word rows those lookups leave out.
			wherecond = " where "+column+"="+page_no+" AND isarticle=0";


		try {
			String query = "SELECT * FROM "+tableName+"  "+wherecond;

			Cursor c = mDb.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do
				{
					WordObj wordObject = new WordObj();
					wordObject.setWordRefID(c.getString(c.getColumnIndex(columnPrefix+ID)));
					wordObject.setWordTitle(c.getString(c.getColumnIndex(columnPrefix+ORTH)));
					wordObject.setWordTitlePron(c.getString(c.getColumnIndex(columnPrefix+PRONS)));
					if (columnPrefix.equals(CHAPTER)) {
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(CORDERID)))); 
					}
					else {
						wordObject.setWordID(Integer.parseInt(c.getString(c.getColumnIndex(ORDERID)))); 
					}
					wordObject.setWordTitleTrans(c.getString(c.getColumnIndex(columnPrefix+TRANS)));
					wordObject.setWordAudioReference(c.getString(c.getColumnIndex(columnPrefix+ORTH_AUDIO)));
					wordObject.setWordIsRecorded(Integer.parseInt(c.getString(c.getColumnIndex(IS_FAV))) != 0);

					if(c.getColumnIndex(columnPrefix+TRANS_AUDIO) != -1)		{
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix+TRANS_AUDIO)));
					}
					else if (c.getColumnIndex(columnPrefix+TRAN_AUDIO) != -1) {
						wordObject.setWordAudioTransReference(c.getString(c.getColumnIndex(columnPrefix+TRAN_AUDIO)));
					}

					if(!(wordObjArrayList.contains(wordObject))){
						wordObjArrayList.add(wordObject);
					}
				} while (c.moveToNext());
			}
			c.close();

			// A Chapter start would also read the Word rows of the same page into the list.
			if (tableName.equals(CHAPTER_TABLE)){
				getDataforYMH(page_no, WORD, WORD_TABLE, WORD_NO, wordObjArrayList);
			}
			else if (tableName.equals(WORD_TABLE)) {
				return wordObjArrayList;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return wordObjArrayList;
	}



}
