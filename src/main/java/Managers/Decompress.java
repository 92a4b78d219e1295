/*
 * Extracts one zip archive into a destination folder and counts the extracted file entries so
 * getProgress can report a percentage. The constructor creates the destination folder and reads
 * the archive's entry count. unzip streams the entries, maps each file name through
 * ApplicationManager, and skips any path that resolves outside the destination. The zip is deleted
 * afterwards whether extraction succeeded or failed.
 */
package Managers;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {

    /**
     * zipCount holds the total number of entries, directories included, while progress counts only
     * file entries that have been reached.
     */
    private int zipCount = 0;
    private int progress = 0;
    private String _zipFile;
    private String _location;
    private String _language;

    public Decompress(String zipFile, String location, String language) {
        _zipFile = zipFile;
        _location = location;
        _language = language;

        _dirChecker("");

        try{
            ZipFile zf = new ZipFile(_zipFile);
            // If the archive cannot be opened here, zipCount stays 0 and getProgress reports 0
            // throughout.
            zipCount = zf.size();
            zf.close();

        }catch (Exception e){

        }
    }

    public void unzip() throws IOException {
        try (FileInputStream fin = new FileInputStream(_zipFile);
             ZipInputStream zin = new ZipInputStream(fin);
             ZipFile zipFile = new ZipFile(_zipFile)) {

            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                Log.v("Decompress", "Progress  " + getProgress()+"%");
                if(ze.isDirectory()) {
                    if (!isInsideLocation(_location + ze.getName())) {
                        continue;
                    }
                    _dirChecker(ze.getName());

                } else {
                    // The count goes up before the location check, so file entries that are later
                    // skipped still advance the progress figure.
                    progress++;
                    // _location is joined to the mapped entry name without a separator, so callers
                    // pass a location that already ends in one.
                    String outputPath = _location +ApplicationManager.getInstance().getActualLanguageTextForLanguage(ze.getName());
                    // skip entries that would be written outside the destination directory
                    if (!isInsideLocation(outputPath)) {
                        continue;
                    }
                    byte[] buffer = new byte[2048];
                    new File(outputPath).getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(outputPath)) {
                        int len = 0;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so the loop copies exactly one file.
                        while ((len = zin.read(buffer,0,2048)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                        zin.closeEntry();
                        fout.close();
                    }


                }

            }
            zin.close();

        } catch(Exception e) {
            Log.e("Decompress", "unzip", e);
            throw e;
        }
        finally {
            File file = new File(_zipFile);
            // Runs after success and after failure alike, so a failed extraction leaves no zip
            // behind to retry from.
            file.delete();
        }

    }

    private boolean isInsideLocation(String path) throws IOException {
        // Canonical paths resolve .. segments, so an entry such as ../x ends up outside the root
        // and fails the check. The trailing separator stops a sibling such as /a/bc from matching
        // the root /a/b.
        String root = new File(_location).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(root);
    }

    private void _dirChecker(String dir) {
        File f = new File(_location+dir);
        // Only logs whether the zip exists; folder creation below does not depend on it.
        if(new File(_zipFile).exists()){
            Log.d("File Exists",_zipFile);
        } else{
            Log.d("File does not Exists",_zipFile);
        }

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public int getTotalCount() {
        try (ZipFile zf = new ZipFile(_zipFile)) {
            return zf.size();

        }catch (Exception e){
            return 0;
        }
    }

    public int getProgress() {

        if (zipCount==0){
            return 0;
        }else {
            // For example, 7 files out of 10 entries gives 70. Any value of 99 or more is reported
            // as 100, so 99.5 also shows as complete.
            float val = (progress * 100.0f /zipCount) *1.0f;
            int finalVal = (int)val;
            if(finalVal >=99){
                return 100;
            }else{
                return finalVal;
            }
        }

    }
}
