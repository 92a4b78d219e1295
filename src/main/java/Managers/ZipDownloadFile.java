package Managers;

import Models.BookObj;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

/**
 * Unzips in the background. It broadcasts "dk_zip_extracting" before the unzip and
 * "dk_zip_extracted" after it has succeeded.
 */
public class ZipDownloadFile  extends AsyncTask<String, String, String>
{
    Context context;
    String extractingLang;
    BookObj mBookObj;

    public ZipDownloadFile(Context context, String extractingLang)
    {
        this.context = context;
        this.extractingLang = extractingLang;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        context.sendBroadcast(new Intent(ApplicationManager.INTENT_ACTION_ZIP).putExtra(ApplicationManager.EXTRA_ZIP_STATUS, ApplicationManager.ZIP_EXTACTING));
    }

    @Override
    protected String doInBackground(String... params)
    {
            try
            {
                // Needs three params; fewer throws inside this try and counts as a failed unzip.
                DownloadHelper.getInstance().unzipwithprogress(params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                return String.valueOf(e);
            } finally
            {
                // The index is reset to -1 on success and on failure alike.
                Prefs.saveInt(context, ApplicationManager.PREF_CURRENT_DOWNLOAD_INDEX, -1);
            }
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);

        // A failed unzip (error holds its description) marks the language neither downloaded nor
        // extracted, so that its audio can be downloaded again.
        boolean extracted = error == null;
        if (extracted) {
            context.sendBroadcast(new Intent(ApplicationManager.INTENT_ACTION_ZIP).putExtra(ApplicationManager.EXTRA_ZIP_STATUS, ApplicationManager.ZIP_EXTACTED));
        }

        HashMap<String, String> downloadDictionary= new HashMap<>();
        downloadDictionary.put("DOWNLOADID","-1" );
        downloadDictionary.put("DOWNLOADING","0");
        downloadDictionary.put("DOWNLOADED",extracted ? "1" : "0");
        downloadDictionary.put("EXTRACTING","0");
        downloadDictionary.put("EXTRACTED",extracted ? "1" : "0");
        ApplicationManager.getInstance().setDownloadDictionaryForLanguage(extractingLang,downloadDictionary);

        Log.d("ZipLog","extraction done");
    }
}
