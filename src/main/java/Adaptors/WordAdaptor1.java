/*
 * Binds a list of WordObj entries to rows for a WordFragment1, showing each word's title and
 * translation, with pronunciation added when ApplicationManager asks for it, plus a per-row
 * recording button. Each bind reads shared state: the fragment's selected segment, its play-all
 * visibility and mRecordingIndex, and ApplicationManager's language, selected week and image
 * lookup. A button click goes back to the fragment through recordingButtonPressed with the row
 * position. The adapter keeps the caller's list object, refills it in place in updateWords and
 * then asks the list to redraw.
 */
package Adaptors;

import Fragments.WordFragment1;

import Managers.ApplicationManager;

import Models.WordObj;

import android.graphics.Color;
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

public class WordAdaptor1 extends BaseAdapter {
    private WordFragment1 mFragment;
    /**
     * This is the same list object passed to the constructor, so clearing it in updateWords also
     * empties the caller's list.
     */
    private ArrayList<WordObj> wordObjs;
    boolean isPressed = false;

    public WordAdaptor1(WordFragment1 fragment, ArrayList<WordObj> wordObjs) {
        this.wordObjs = wordObjs;
        this.mFragment=fragment;
    }

    @Override
    public int getCount() {
        return wordObjs.size();
    }

    @Override
    public Object getItem(int position) {

        return wordObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Log.d("KD", "onItemClick: ");

                }
            };
        // The row position doubles as the item id, so an id names a word only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as a tag, set in the ViewHolder
        // constructor, so only a null view inflates the layout and looks up the child views.
        if (view == null) {
            view = View.inflate(MSApplication.getContext(), R.layout.word_list_item_layout, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        WordObj word = wordObjs.get(position);
        viewHolder.txtName.setText(word.getWordTitle());
        // The plain translation is set first and is replaced below when pronunciation is required.
        viewHolder.txtNameF.setText(word.getWordTitleTrans());

        // pronunciation
        if (ApplicationManager.getInstance().isPronRequired()){
            if(ApplicationManager.getInstance().isArabic()){
                String pronunciation, translation;



                pronunciation=word.getWordTitlePron();
                translation=word.getWordTitleTrans();
                // On the Arabic path the second text is left-aligned and shown as a spannable that
                // ApplicationManager builds from translation, a newline and pronunciation, so a
                // translation "a" with pronunciation "b" gives "a\nb".
                viewHolder.txtNameF.setGravity(Gravity.LEFT);
                viewHolder.txtNameF.setText(ApplicationManager.getInstance().getArabicSpannableString(translation+"\n"+pronunciation));

            }else{
                viewHolder.txtNameF.setText(word.getWordTitleTrans()+"\n"+word.getWordTitlePron());
            }
        }

        // Fonts and sizes are set on every bind: 15sp regular for the title and 16sp bold for the
        // translation.
        viewHolder.txtName.setTypeface(MSApplication.getRobotoRegular());
        viewHolder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        viewHolder.txtNameF.setTypeface(MSApplication.getRobotoBold());
        viewHolder.txtNameF.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        //Change the Text color
        if(word.getPlayingStatus()){

            // A playing word is highlighted in the selected week's colour, except type 3, which
            // uses the fixed rgb(74, 144, 226); a word that is not playing is drawn in black.
            if(word.getWordType()!=3){
                // Color.parseColor throws on a string it cannot parse; DatabaseAccess strips
                // newlines from the stored week colour before it reaches here.
                viewHolder.txtNameF.setTextColor(Color.parseColor(ApplicationManager.getInstance().getSelectedWeek().getWeekColor()));
            }
            else {
                viewHolder.txtNameF.setTextColor(Color.rgb(74, 144, 226));
            }

        }
        else{
            viewHolder.txtNameF.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorBlack));
        }
        viewHolder.txtName.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));



        // Only segment 1 shows the button, and it is hidden while the fragment reports play-all as
        // visible. The icon is chosen in order: recorded or type 2 gives a play image, with type 3
        // using its own drawable; otherwise the row at mRecordingIndex gets the stop icon; any
        // other row gets the add icon. For example, an unrecorded word at position 4 while
        // mRecordingIndex is 4 shows the stop icon.
        if (mFragment.getSelectedSegmentIndex() == 1) {
            if(mFragment.getPlayAllVisiblity()){
                viewHolder.recordingListBtn.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.recordingListBtn.setVisibility(View.VISIBLE);
            }
            if(word.isWordIsRecorded() || word.getWordType()==2){//Word was recorded
                if(word.getWordType()!=3){
                    viewHolder.recordingListBtn.setBackgroundResource
                            (ApplicationManager.getInstance()
                                    .getImage(ApplicationManager.getInstance()
                                            .getPlayIndividualImageNameAndIsPause(false)));
                }
                else{
                    viewHolder.recordingListBtn.setBackgroundResource(R.drawable.ui_play_button_list_entry_recording);
                }
            }else if(mFragment.mRecordingIndex == position) //Word was not recorded
            {
                int imageID = R.drawable.ui_stop_recording_icon_list_entry;
                viewHolder.recordingListBtn.setBackgroundResource(imageID);
            } else{
                int imageID = R.drawable.ui_add_recording_icon;
                viewHolder.recordingListBtn.setBackgroundResource(imageID);

            }


        }
        else {
            // Other segments hide the button but still reset its background, so a recycled row
            // does not keep a stop or add icon.
            viewHolder.recordingListBtn.setVisibility(View.INVISIBLE);
            viewHolder.recordingListBtn.setBackgroundResource
                    (ApplicationManager.getInstance()
                            .getImage(ApplicationManager.getInstance()
                                    .getPlayIndividualImageNameAndIsPause(false)));
        }


        // A new listener is set on every bind and captures this row's position, replacing the one
        // left by the row's previous position.
        viewHolder.recordingListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(String.valueOf(position), "onClick: Position");
                mFragment.recordingButtonPressed(position);
            }
        });


        return view;
    }

    /**
     * words must be a different list from the one held here, since clear runs before the copy and
     * would empty both.
     */
    public void updateWords(ArrayList<WordObj> words){
        wordObjs.clear();
        wordObjs.addAll(new ArrayList<WordObj>(words));
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Segment 0 reports type 1 for every row; in other segments a recorded word gives 0 and
        // any other gives 1.
        if(mFragment.getSelectedSegmentIndex()==0){
            return 1;
        }
        if(wordObjs.get(position).isWordIsRecorded()){
            return 0;
        }else{
            return 1;
        }

    }

    /**
     * Caches the three child views and stores itself as the row's tag so that getView can reuse
     * them.
     */
    class ViewHolder {
        TextView txtName;
        TextView txtNameF;
        Button recordingListBtn;

        public ViewHolder(View view) {
            txtName = (TextView) view.findViewById(R.id.wordTitle);
            txtNameF = (TextView) view.findViewById(R.id.wordTitleF);
            recordingListBtn = (Button) view.findViewById(R.id.recording_btn_list);
            view.setTag(this);
        }
    }
}
