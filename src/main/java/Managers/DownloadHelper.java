/*
 * Downloads per-language audio zip archives through the system DownloadManager and extracts them.
 * init must run first: it obtains the manager, creates the per-language Decompress map, and
 * registers a receiver for finished downloads. The receiver matches a finished id against each
 * language's stored download info in ApplicationManager, updates the status flags, and starts a
 * ZipDownloadFile task on that language's zip. unzipwithprogress records a Decompress for each
 * language so getZipExtractProgress can poll it. The remaining methods cancel, look up or measure
 * downloads by id, some taking the id from a map stored in Prefs.
 */
package Managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.dk.dk15minutesapp.MSApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadHelper {

    private static DownloadHelper ourInstance = new DownloadHelper();

    private DownloadManager mDm;
    private Context mContext;
    public boolean[] isextracting= new boolean[]{false,false};
    /**
     * Keyed by language; a new extraction for the same language replaces the earlier entry.
     */
    private HashMap<String, Decompress> mDecompressByLanguage;

    /**
     * The id from the most recent enqueue, or -1 before any download has started.
     */
    long download_id = -1;

    private DownloadHelper()
    {

    }
    public static DownloadHelper getInstance()
    {
        return ourInstance;
    }

    public void init()
    {
        Context context = MSApplication.getContext();
        mDecompressByLanguage = new HashMap<String, Decompress>();
        // mDm stays null until this line runs, so every method that uses it depends on init having
        // been called.
        mDm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        mContext = context;
        // A finished download marks its language downloaded and extracts the zip into that language's model audio folder.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id is turned into a string so it can be compared with the DOWNLOADID string
                // kept in each language's info map; a missing extra gives "-1".
                String id = String.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
                for (String language : ApplicationManager.getInstance().getAllLanguages()) {
                    HashMap<String, String> downloadInfo = ApplicationManager.getInstance().getDownloadDictionaryForLanguage(language);
                    // Every language is checked, so any language whose stored id equals the
                    // finished one is marked and extracted.
                    if (id.equals(downloadInfo.get("DOWNLOADID"))) {
                        // The flags move from downloading to downloaded and extracting before
                        // extraction begins, and the map is written back through
                        // ApplicationManager.
                        downloadInfo.put("DOWNLOADING", "0");
                        downloadInfo.put("DOWNLOADED", "1");
                        downloadInfo.put("EXTRACTING", "1");
                        ApplicationManager.getInstance().setDownloadDictionaryForLanguage(language, downloadInfo);
                        // For a language code such as fr this gives the audio directory plus
                        // /fr/PreAudioFiles/fr/. The trailing slash matters because Decompress
                        // joins entry names directly onto the folder.
                        String folder = ApplicationManager.getInstance().getAudioDirectory() + "/" + language + "/PreAudioFiles/" + language + "/";
                        // The zip path is built the same way as the path startdownload deletes
                        // before enqueueing.
                        new ZipDownloadFile(context, language).execute(ApplicationManager.getInstance().getAppDirectory() + File.separator + language + ".zip", folder, language);
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    public long startdownload(String lang,int region){
        try {
            String outputZipFile = ApplicationManager.getInstance().getAppDirectory() + File.separator + lang + ".zip";
            File f = new File(outputZipFile);
            // Any zip left at the path the completion receiver later extracts is removed first.
            if(f.exists())
            {
                f.delete();
            }
            // The language and region are converted by getlangugageFromLanguage into the id query
            // parameter; startdownloadForLang sends the language text unchanged.
            String url = String.format("http://api.publisher.example/15minapp/sound.php?id=%s", ApplicationManager.getInstance().getlangugageFromLanguage(lang,region));

            Uri uri = Uri.parse(url);
            DownloadManager.Request r = new DownloadManager.Request(uri);
            // The returned id is what the completion receiver compares against, so the caller has
            // to store it as DOWNLOADID in the language's info map.
            download_id = mDm.enqueue(r.setDestinationInExternalPublicDir(ApplicationManager.APP_TEMP_DIRECTORY_SHORTPATH,lang + ".zip"));
            return download_id;
        } catch (Exception e) {
            // Any failure returns 0 rather than -1.
            return 0;
        }
    }

    public long startdownloadForLang(String lang){
        try {

            String outputZipFile = ApplicationManager.getInstance().getAppDirectory() + File.separator + lang + ".zip";
            File f = new File(outputZipFile);
            if(f.exists())
            {
                f.delete();
            }
            String url = String.format("http://api.publisher.example/15minapp/sound.php?id=%s", lang);

            Uri uri = Uri.parse(url);
            DownloadManager.Request r = new DownloadManager.Request(uri);
            download_id = mDm.enqueue(r.setDestinationInExternalPublicDir(ApplicationManager.APP_TEMP_DIRECTORY_SHORTPATH,lang + ".zip"));
            return download_id;
        } catch (Exception e) {
            return 0;
        }
    }

    public void killdownload(long _id){
        // DownloadManager.remove cancels the download if it is still running and removes its
        // record.
        mDm.remove(_id);
    }

    public void killDowloadWithKey(String key){
        DownloadManager.Query query;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The id is stored as a string under DOWNLOADID in the map saved for this key, with -1
        // meaning no download.
        hashMap = Prefs.getHashMap(MSApplication.getContext(), key,"");
        String idStr = hashMap.get("DOWNLOADID");

        if (idStr != null) {
            // The id is parsed as an int, so a stored value that is not a number throws
            // NumberFormatException here.
            if(Integer.parseInt(idStr) != -1) {
                int id = Integer.parseInt(idStr);
                query = new DownloadManager.Query();
                query.setFilterById(id);
                mDm.remove(id);
            }
        }
    }
    public DownloadManager getDownloadManager()
    {
        return mDm;
    }

    public void killifrequired(String key) {

        DownloadManager.Query query;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap = Prefs.getHashMap(MSApplication.getContext(), key,"");

        String idStr = hashMap.get("DOWNLOADID");
        if (idStr != null) {
            if(Integer.parseInt(idStr) != -1) {
                int id = Integer.parseInt(idStr);
                query = new DownloadManager.Query();
                query.setFilterById(id);

                // Only the first matching row is read; an empty cursor means the download record
                // is gone and nothing is removed.
                Cursor cursor = mDm.query(query);
                if (cursor.moveToFirst())
                {
                    int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int bytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                    long size = cursor.getInt(sizeIndex);
                    long bytes = cursor.getInt(bytesIndex);

                    // An unknown total size means the download never started properly
                    if (size == -1) {
                        mDm.remove(id);
                    }
                }
                cursor.close();
            }
        }
    }

    public Boolean checkifIDExists(int id) {

        DownloadManager.Query query;

        query = new DownloadManager.Query();
        query.setFilterById(id);

        Cursor c = mDm.query(query);
        // A non-zero count means DownloadManager still holds a record for this id, whatever its
        // status.
        int count = c.getCount();
        c.close();
        if (count != 0) {
            return true;
        }
        return false;
    }

    public double getProgress(long id)
    {
        LibraryManager.getInstance().getLibraryBooks();
        double dl_progress = 0;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = mDm.query(query);
        if (cursor != null){
            try {
                if (cursor.moveToFirst()) {

                    int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int bytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);


                    long size = cursor.getInt(sizeIndex);
                    long bytes = cursor.getInt(bytesIndex);

                    // For example, 2,500,000 of 10,000,000 bytes gives 25.0. An unknown total size
                    // of -1 leaves the result at 0.
                    if (size != -1) dl_progress = bytes * 100.0 / size;
                }
            }
            catch (Exception e){

            }
            finally {
                cursor.close();
            }
        }
        return dl_progress;
    }

    public void unzip(String zipFilePath, String destDirectory) throws IOException {
        List<String> zips = new ArrayList();
        File sourceZipFile = new File(zipFilePath);
        File destinationDirectory = new File(destDirectory);
        // mkdir creates only the last folder level, so the parent of destDirectory must already
        // exist.
        destinationDirectory.mkdir();
        // The trailing separator keeps a sibling folder whose name starts with the same text from
        // passing the check below.
        String destinationRoot = destinationDirectory.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
        Enumeration zipFileEntries = zipFile.entries();
        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            File destFile = new File(destinationDirectory, currentEntry);
            // skip entries that would be written outside the destination directory
            if (!destFile.getCanonicalPath().startsWith(destinationRoot)) {
                continue;
            }
            // Nested archives are extracted like any other entry and noted here for a second pass
            // after the outer zip is closed.
            if (currentEntry.endsWith(".zip")) {
                zips.add(destFile.getAbsolutePath());
            }
            File destinationParent = destFile.getParentFile();
            // Parent folders are created for every entry. A directory entry writes nothing itself,
            // so an empty directory in the archive appears only if a file lies under it.
            destinationParent.mkdirs();
            if (!entry.isDirectory()) {
                BufferedInputStream is = new BufferedInputStream(zipFile
                        .getInputStream(entry));
                int bytesRead;
                // establish buffer for writing file
                byte data[] = new byte[2048];
                // write the current file to disk
                FileOutputStream fos = new FileOutputStream(destFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos,
                        2048);
                // read and write until last byte is encountered
                while ((bytesRead = is.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, bytesRead);
                }
                dest.flush();
                dest.close();
                is.close();
            }
        }
        zipFile.close();
        for (String zip : zips) {
            // Each nested zip is extracted into a folder with its own name minus .zip, for example
            // sounds/a.zip into sounds/a, and this recurses for deeper levels. The nested zip file
            // itself stays in place.
            unzip(zip, zip.substring(0, zip.lastIndexOf(".zip")));
        }
    }

    public void unzipwithprogress(String _zipFile, String _location, String language) throws IOException {

        // The Decompress is registered before unzip starts, so progress polls made during the
        // blocking extraction can find it.
        Decompress d = new Decompress(_zipFile, _location, language);
        mDecompressByLanguage.put(language, d);
        d.unzip();
    }

    public int getZipExtractProgress(String language) {

        Decompress d = mDecompressByLanguage.get(language);
        if (d != null) {
            return d.getProgress();
        } else {
            // -1 means no extraction has been started for this language, which sets it apart from
            // a real 0 percent.
            return -1;
        }
    }
}
