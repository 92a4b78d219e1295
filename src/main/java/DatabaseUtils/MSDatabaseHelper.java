package DatabaseUtils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Copies the database file shipped in assets to DB_PATH on first use. The schema comes only from
 * that copy, so onCreate and onUpgrade stay empty and the version stays 1.
 */
public class MSDatabaseHelper  extends SQLiteOpenHelper{
 
    private static final int DATABASE_VERSION = 1;
 
    private String DB_PATH;
 
    private String DB_NAME;
 
    private SQLiteDatabase mDataBase;
 
    /**
     * This is static, so each new helper replaces the context that copyDataBase uses.
     */
    static Context ctx;
 
    public MSDatabaseHelper( Context context, String databasePath, String databaseName) {
 
        // SQLiteOpenHelper finds its file by databaseName in the context's default database
        // location. The existence check, the copy and openDataBase all use DB_PATH instead.
        super(context, databaseName, null, DATABASE_VERSION);
        this.DB_PATH = databasePath;
        this.DB_NAME = databaseName;
        ctx = context;
 
        try {
 
            createDataBase();
 
        } catch (IOException e) {
 
            e.printStackTrace();
 
        }
 
    }


 
    private String getDatabasePath() {
 
        // The path is DB_PATH joined to DB_NAME with "/". For example, "dir" and "words.db" give
        // "dir/words.db", so DB_PATH should not end in a slash.
        return DB_PATH + "/" + DB_NAME;
 
    }
 
   public boolean openDataBase() throws SQLException {
 
        // CREATE_IF_NECESSARY makes an absent file open as a new empty database rather than fail.
        mDataBase = SQLiteDatabase.openDatabase(getDatabasePath(), null,SQLiteDatabase.CREATE_IF_NECESSARY);
 
        return mDataBase != null;
 
    }
 
    @Override
 
    public synchronized void close() {
 
        // Closes the handle opened by openDataBase as well as the helper's own.
        if (mDataBase != null)
            mDataBase.close();
        super.close();
 
    }
 
 
 
    @Override
 
    public void onCreate(SQLiteDatabase db) {
 
    }
 
    @Override
 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
    }
 
    public void createDataBase() throws IOException {
 
        boolean dbExist = checkDataBase();
 
        // An existing file is never replaced, so a changed asset does not reach an installed copy.
        if (dbExist) {
 
            //do nothing - database already exist
 
        } else {
 
            //By calling this method and empty database will be created into the default system path
 
            //of your application so we are going to be able to overwrite that database with our database.
 
            this.getWritableDatabase();
            // The database is closed before the copy overwrites the file.
            this.close();
 
            try {
 
                copyDataBase();
                Log.e("Database Created", "createDatabase database created");
 
            } catch (IOException mIOException) {
 
                throw new Error("ErrorCopyingDataBase");
 
            }
 
        }
 
    }
 
 
 
    //Check that the database file exists
 
    private boolean checkDataBase() {
 
        File dbFile = new File(DB_PATH + "/" + DB_NAME);

        return dbFile.exists();
 
    }
 
    /**
     * A failure inside this method is logged, the partial file is removed and the error is thrown
     * to the caller.
     */
    private void copyDataBase() throws IOException {
 
        //Open your local db as the input stream
 
        AssetManager mAssets = ctx.getAssets();
        InputStream mInput = null;
        OutputStream mOutput = null;
 
        try {
 
            mInput = mAssets.open(DB_NAME);
 
            //Open the empty db as the output stream
 
            String outFileName = DB_PATH + "/" + DB_NAME;
 
            mOutput = new FileOutputStream(outFileName);
 
            //transfer bytes from the inputfile to the outputfile
 
            byte[] mBuffer = new byte[1024];
 
            int mLength;
 
            while ((mLength = mInput.read(mBuffer)) != -1) {
 
                // Only mLength bytes are written, because the last read can return fewer than
                // 1024.
                mOutput.write(mBuffer, 0, mLength);
 
            }
 
            //Close the streams
 
            mInput.close();
 
            mOutput.flush();
 
            mOutput.close();
 
        } catch (Exception e) {
 
            Log.e("tag", e.getMessage());
            if (mInput != null) mInput.close();
            if (mOutput != null) mOutput.close();
            new File(getDatabasePath()).delete();
            throw e;
        }
    }

}
