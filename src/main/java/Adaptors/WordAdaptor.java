/*
 * Shows a list of words, each row with the word, its translation (plus pronunciation when the
 * manager requires it) and a recording button. Row state comes from the WordObj and from
 * WordFragment. The playing word's translation turns blue. The fragment's selected segment,
 * play-all visibility and mRecordingIndex decide whether the button shows and which icon it
 * carries. Tapping the button passes the row position back through recordingButtonPressed, and
 * updateWords swaps in a new list and triggers a redraw.
 */
package Adaptors;

import Fragments.WordFragment;

import Managers.ApplicationManager;

import Models.WordObj;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.util.ArrayList;

public class WordAdaptor extends BaseAdapter{

    boolean isPressed = false;
    /**
     * Held by reference from the constructor, and updateWords edits this same list in place.
     */
    private ArrayList<WordObj> wordObjs;
    private WordFragment mFragment;
    public WordAdaptor(WordFragment mFragment,ArrayList<WordObj> wordObjs) {
        this.wordObjs = wordObjs;
        this.mFragment = mFragment;
    }

    @Override
    public int getCount() {
        return wordObjs.size();
    }

    @Override
    public Object getItem(int i) {
        return wordObjs.get(i);
    }

    @Override
    public long getItemId(int i) {
        AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("KD", "onItemClick: ");
            }
        };
        // Row ids are simply positions.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A null view means there is no row to reuse, so a new one is inflated and the ViewHolder
        // tags it; otherwise the tag is read back.
        if(view == null) {
            view = View.inflate(MSApplication.getContext(), R.layout.word_list_item_layout, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }
        WordObj obj = wordObjs.get(position);

        viewHolder.txtName.setText(obj.getWordTitle());
        viewHolder.txtNameF.setText(obj.getWordTitleTrans());
        boolean isPronRequired = ApplicationManager.getInstance().isPronRequired();
        // With pronunciation required, the translation gets the pronunciation on a second line;
        // for Arabic the text is left-aligned and styled through the manager's spannable.
        if(isPronRequired){
            boolean isArab = ApplicationManager.getInstance().isArabic();
            if(isArab) {
                String pronunciation = obj.getWordTitlePron();
                viewHolder.txtNameF.setGravity(Gravity.LEFT);
                SpannableString completedString = ApplicationManager.getInstance().getArabicSpannableString(obj.getWordTitleTrans() + "\n" + pronunciation);
                viewHolder.txtNameF.setText(completedString);
            }
            else{
                viewHolder.txtNameF.setText(obj.getWordTitleTrans()+"\n"+obj.getWordTitlePron());
            }
        }
        viewHolder.txtName.setTypeface(MSApplication.getRobotoRegular());
        viewHolder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        viewHolder.txtNameF.setTypeface(MSApplication.getRobotoBold());
        viewHolder.txtNameF.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The word currently playing gets a blue translation, RGB 74, 144, 226, and every other
        // word is black.
        if(obj.getPlayingStatus()){
            viewHolder.txtNameF.setTextColor(Color.rgb(74,144,226));
        }else{
            viewHolder.txtNameF.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorBlack));
        }

        viewHolder.txtName.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));

        // The button is hidden in segment 0 and also while the play-all control is visible; it
        // shows only in another segment with play-all hidden.
        if(mFragment.getSelectedSegmentIndex() == 0){
            viewHolder.recordingListBtn.setVisibility(View.INVISIBLE);
        }
        else{
            if(mFragment.getPlayAllVisiblity() == true){
                viewHolder.recordingListBtn.setVisibility(View.INVISIBLE);
            }
            else{
                viewHolder.recordingListBtn.setVisibility(View.VISIBLE);
            }
        }

        // A recorded word shows the play icon even if its position equals mRecordingIndex;
        // otherwise the row at mRecordingIndex shows stop and the rest show add.
        if(obj.isWordIsRecorded()){
            viewHolder.recordingListBtn.setBackgroundResource(R.drawable.ui_play_button_list_entry_recording);
        }
        else if(mFragment.mRecordingIndex == position){
            viewHolder.recordingListBtn.setBackgroundResource(R.drawable.ui_stop_recording_icon_list_entry);
        }
        else{
            viewHolder.recordingListBtn.setBackgroundResource(R.drawable.ui_add_recording_icon);
        }
        // Replaced on each bind so the click reports this row's position, not the one the reused
        // view last showed.
        viewHolder.recordingListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(String.valueOf(position), "onClick: Position");
                mFragment.recordingButtonPressed(position);
            }
        });
        return view;
    }

    /**
     * This replaces the contents of the list shared with the caller. If words is that same
     * list, clear() empties it before the copy and no rows remain.
     */
    public void updateWords(ArrayList<WordObj> words) {
        this.wordObjs.clear();
        this.wordObjs.addAll(new ArrayList<WordObj>(words));
        // Tells the list to rebind its rows from the refilled list.
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView txtName;
        TextView txtNameF;
        Button recordingListBtn;

        public ViewHolder(View view){
            txtName = (TextView)view.findViewById(R.id.wordTitle);
            txtNameF = (TextView)view.findViewById(R.id.wordTitleF);
            recordingListBtn = (Button) view.findViewById(R.id.recording_btn_list);
            view.setTag(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a recorded word while a segment other than 0 is selected; every other row
        // is type 1.
        if((mFragment.getSelectedSegmentIndex() != 0))
        {
            WordObj obj = wordObjs.get(position);
            if(obj.isWordIsRecorded()){
                return 0;
            }
        }
        return 1;
    }
}
