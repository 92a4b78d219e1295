/*
 * Shows one row per language code, with the language's display name and a button whose image and
 * action follow that language's download state. getView reads numeric flags stored in Prefs under
 * the code and picks one of three states: in progress with a live download ID, downloaded and
 * extracted, or anything else. Progress text comes from getProgressForLanguage, which combines
 * DownloadHelper's download and extraction progress with ApplicationManager's download dictionary.
 * Taps and progress refreshes go to the fragment in R.id.mainFrame, which is cast to
 * LibraryFragment, so that fragment must be the one shown there.
 */
package Adaptors;

import Fragments.LibraryFragment;

import Managers.ApplicationManager;
import Managers.DownloadHelper;
import Managers.Prefs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguagesListViewAdaptor extends BaseAdapter {

    private FragmentActivity fragmentActivity;
    private ArrayList<String> languagesList;
    /**
     * Created on the first getView call and reused for every later row.
     */
    private LayoutInflater inflater;

    public LanguagesListViewAdaptor(FragmentActivity activity,ArrayList<String> data){
        fragmentActivity = activity;
        languagesList = data;
    }

    @Override
    public int getCount() {
        return languagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return languagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = ( LayoutInflater )fragmentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.language_row, null);
        // lTitle is the raw language code. It keys the Prefs map, the progress lookup and the
        // fragment callbacks, while only the title text shows the translated name.
        final String lTitle =languagesList.get(position);
        final ImageView deleteImg = (ImageView) convertView.findViewById(R.id.download_delete_button);
        // The download image is set at the start of every bind so a recycled row does not keep a
        // previous image. The two lower branches then set it again for their own state.
        Drawable deleteImgRes = fragmentActivity.getApplicationContext().getResources().getDrawable(R.drawable.download_button_library);
        deleteImg.setImageDrawable(deleteImgRes);
        TextView title = (TextView) convertView.findViewById(R.id.language_title);
        TextView downloadStatus = (TextView) convertView.findViewById(R.id.downloadstatus);

        String actualLanguage =  ApplicationManager.getInstance().getActualLanguageTextForLanguage(lTitle);
        title.setText(actualLanguage);


        // The values are numeric strings, and a flag counts as set when it is 1. If the map lacks
        // any of the five keys read below, get returns null and Integer.parseInt throws
        // NumberFormatException.
        HashMap<String,String> hashMap =Prefs.getHashMap(MSApplication.getContext(),lTitle,"");

        title.setTypeface(MSApplication.getRobotoRegular());
        downloadStatus.setTypeface(MSApplication.getRobotoRegular());

        int isDownloading = Integer.parseInt(hashMap.get("DOWNLOADING"));
        int isDownloaded = Integer.parseInt(hashMap.get("DOWNLOADED"));

        int isUnzipping = Integer.parseInt(hashMap.get("EXTRACTING"));
        int isUnzipped = Integer.parseInt(hashMap.get("EXTRACTED"));

        int downloadID = Integer.parseInt(hashMap.get("DOWNLOADID"));

        // The in-progress state needs both a set flag and an ID that DownloadHelper still
        // recognises. A stale flag with an unknown ID falls through to the other branches: for
        // example, DOWNLOADING=1, DOWNLOADED=0 and an unknown ID shows the download button.
        if((isDownloading==1||isUnzipping==1) && DownloadHelper.getInstance().checkifIDExists(downloadID)){


            downloadStatus.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the button's space in the layout while the progress
            // text is shown.
            deleteImg.setVisibility(View.INVISIBLE);
            // The text is computed once per bind. The row then asks the fragment to create a
            // download timer task, and it does so again on every bind for as long as the row stays
            // in progress.
            String progressText = getProgressForLanguage(lTitle);
            downloadStatus.setText(progressText);
            ((LibraryFragment) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.mainFrame)).createNewDownloadTimerTask();



        }else  if(isDownloaded==1 && isUnzipped==1){
            // When both downloaded and extracted are set, the button becomes a delete button, and
            // a tap asks the fragment to confirm deletion of this language code.
            downloadStatus.setVisibility(View.GONE);
            deleteImg.setVisibility(View.VISIBLE);

            deleteImgRes = fragmentActivity.getApplicationContext().getResources().getDrawable(R.drawable.delete_button_library);
            deleteImg.setImageDrawable(deleteImgRes);
            deleteImg.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LibraryFragment) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.mainFrame)).showDialogToDelete(lTitle);
                        }
                    }
            );
            // A black title marks an installed language, in contrast to the locked colour used in
            // the fallback branch.
            int color = fragmentActivity.getResources().getColor(R.color.colorBlack);
            title.setTextColor(color);

        }
        else{
            // Every other combination shows the download button, including downloaded but not yet
            // extracted. A tap asks the fragment to confirm a download of this code.
            downloadStatus.setVisibility(View.GONE);
            deleteImg.setVisibility(View.VISIBLE);
            deleteImgRes = fragmentActivity.getApplicationContext().getResources().getDrawable(R.drawable.download_button_library);
            deleteImg.setImageDrawable(deleteImgRes);
            deleteImg.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LibraryFragment) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.mainFrame)).showDialogToDownload(lTitle);

                        }
                    }
            );
            int color = fragmentActivity.getResources().getColor(R.color.lib_title_locked);
            title.setTextColor(color);

        }




        return convertView;
    }


    /**
     * Builds the status text from ApplicationManager's download dictionary rather than from Prefs.
     * At download progress 100 it reports extraction: a running extraction at 0 to 99 gives, for
     * "French_UK" at 40, "40% French audio installing". Otherwise it reads "installed" when
     * extracted and "Please wait" when not. Below 100 it says "download complete" when both flags
     * are set, and otherwise something like "42% French audio downloading ". Every shown name has
     * its _UK and _US suffixes removed.
     */
    private String getProgressForLanguage(String audioName){
        HashMap<String, String> downloadDictionary = ApplicationManager.getInstance().getDownloadDictionaryForLanguage(audioName);
        String downloadID = downloadDictionary.get("DOWNLOADID");

        // Only a value that equals exactly 100 after the cast to int selects the extraction
        // branch.
        int progress = (int)DownloadHelper.getInstance().getProgress(Integer.parseInt(downloadID));
        String progressText = "";
        if(progress==100){
            progressText = String.format("%s %s",audioName.replace("_UK","").replace("_US",""),"audio downloaded");
            int progressUnzip = DownloadHelper.getInstance().getZipExtractProgress(audioName);
            HashMap<String, String> destinationDictionary = ApplicationManager.getInstance().getDownloadDictionaryForLanguage(audioName);
            int isUnzipping = Integer.parseInt(destinationDictionary.get("EXTRACTING"));
            int isUnzipped = Integer.parseInt(destinationDictionary.get("EXTRACTED"));
            // A result of -1 from getZipExtractProgress is excluded here, so it falls through to
            // the installed or please-wait check.
            if(isUnzipping ==1 && (progressUnzip!=-1 && progressUnzip<100) ){
                progressText = String.format("%d%% %s audio installing",progressUnzip,audioName.replace("_UK","").replace("_US",""));
                if(progressUnzip ==100){
                    progressText = String.format("%s %s",audioName.replace("_UK","").replace("_US",""),"audio installed");
                }
            }else{
                if(isUnzipped==1){
                    progressText = String.format("%s %s",audioName.replace("_UK","").replace("_US",""),"audio installed");
                }else{
                    progressText = String.format("Please wait");
                }
            }

        }else{
            int isUnzipped = Integer.parseInt(downloadDictionary.get("EXTRACTED"));
            int isDownloaded = Integer.parseInt(downloadDictionary.get("DOWNLOADED"));
            if(isUnzipped==1 && isDownloaded==1){
                progressText = String.format("%s download complete ",audioName.replace("_UK","").replace("_US",""));
            }else{
                progressText = String.format("%d%% %s audio downloading ",progress,audioName.replace("_UK","").replace("_US",""));
            }

        }
        return progressText;
    }

    /**
     * Clears the adapter's own list and refills it. languages must not be that same list, or the clear
     * empties it before the copy.
     */
    public void updateLanguageList(ArrayList<String> languages) {
        languagesList.clear();
        ArrayList<String> al = new ArrayList<String>();
        al.addAll(languages);
        languagesList.addAll(al);
        // The list view then rebinds its visible rows, so each row runs the state checks again
        // against the current flags.
        notifyDataSetChanged();
    }
}
