package DatabaseUtils;

import Managers.ApplicationManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Open helper that, when first constructed, copies a template file from DB_PATH into
 * dataStoragePath()/databases. The version is fixed at 1, and onCreate and onUpgrade do nothing.
 */
public class DatabaseHandler extends SQLiteOpenHelper{


    private static final int DATABASE_VERSION = 1;
    private String DB_PATH ;
    private String DB_NAME;
    static Context ctx;
    /**database object*/
    public SQLiteDatabase mDataBase;


    public DatabaseHandler(Context context,String dbPath,String dbFileName) {

        super(context, dbFileName, null, DATABASE_VERSION);
        DB_PATH = dbPath;
        DB_NAME = dbFileName;
        ctx = context;



        // Construction performs the copy check immediately, so building the helper touches the
        // file system.
        try {
            createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Same location that checkDataBase tests and copyDataBase writes to.
     */
    private String getDatabasePath() {
        return ApplicationManager.dataStoragePath()+"/databases/"+DB_NAME;
    }

    /**
     * This method opens the database
     * @return true if database opened successfully
     * @throws SQLException
     */
    public boolean openDataBase() throws SQLException {
        mDataBase = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {

        if (mDataBase != null)
            mDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {


    }

    public void createDataBase() throws IOException {
        //If database not exists copy the template file into place
        boolean mDataBaseExist = checkDataBase();
        // The copy runs only when the target file is absent, so an existing file is never
        // refreshed from the template.
        if(!mDataBaseExist) {


            // The helper's own database is created and closed before the template is written.
            this.getWritableDatabase();
            this.close();
            try {
                //Copy the database from the template file
                copyDataBase();
            }
            catch (IOException mIOException) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    //Check that the database file exists in the databases folder of the data storage path
    private boolean checkDataBase() {
        File dbFile = new File( ApplicationManager.dataStoragePath() +"/databases/"+DB_NAME);
         return dbFile.exists();
    }

    //Copy the template database from DB_PATH into the databases folder
    private void copyDataBase() throws IOException {


        ctx.getAssets();

        InputStream in = null;
        OutputStream out = null;
        // The template is always read as DB_PATH + "/15minTemplate.sqlite", without the barcode
        // prefix carried by DB_NAME. For example, DB_PATH ".../11" is read and written to
        // ".../databases/11_15minTemplate.sqlite".
        try {

            in = new FileInputStream(new File(DB_PATH+"/15minTemplate.sqlite"));
            String outFileName = ApplicationManager.dataStoragePath() +"/databases/"
                   + DB_NAME;

            out = new FileOutputStream(outFileName);

            // Copies in chunks of up to 1024 bytes until read returns -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();
        } catch (Exception e) {
            // A failed copy closes the streams, removes the empty or partial file, so that the next
            // build copies again, and is rethrown.
            Log.e("tag", e.getMessage());
            if (in != null) in.close();
            if (out != null) out.close();
            new File(getDatabasePath()).delete();
            throw e;
        }
        }


}
