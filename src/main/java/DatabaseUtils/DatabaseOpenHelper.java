/*
 * Opens through SQLiteAssetHelper a database with the fixed name "11_15minTemplate.sqlite" at
 * version 1, whichever book is selected.
 */
package DatabaseUtils;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper
{
    private static final String DATABASE_NAME = "11_15minTemplate.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(final Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
