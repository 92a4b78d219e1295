/*
 * Lists a week's lessons, one row each, styled in the selected week's colour. getView binds the
 * texts and fonts and resets every colour, size and image to the default look. It then switches a
 * completed lesson to a highlighted look: white text, a tick icon and a row background chosen for
 * the week. A touch listener shows the same highlight through changeAppearance while a row is
 * pressed, and on release tells the fragment to open that row's index. The selected week from
 * ApplicationManager is read on every bind and every touch, so it must be set before the list
 * draws.
 */
package Adaptors;

import Fragments.LessionFregment;

import Managers.ApplicationManager;
import Managers.LocalizationManager;

import Models.LessionObj;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.util.ArrayList;

public class LessionAdaptors extends  BaseAdapter{
    private LessionFregment mFragment;
    /**
     * Lessons are kept in display order. A row's position is also the index passed to the fragment
     * when the row is released.
     */
    private ArrayList<LessionObj> lessionObjs;


    public LessionAdaptors(LessionFregment fragment, ArrayList<LessionObj> lObjs){
        mFragment = fragment;
        lessionObjs = lObjs;
    }
    @Override
    public int getCount() {
        return this.lessionObjs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lessionObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates lession_list_item_layout only when no view is recycled. The holder is always read
     * back from the tag, so any view passed in must have been created here.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final LessionObj lObj = this.lessionObjs.get(position);
        if (view == null) {
            view = View.inflate(MSApplication.getContext(), R.layout.lession_list_item_layout, null);
            // the holder registers itself as the view's tag
            new ViewHolder(view);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        // A new rounded shape is built on every bind, filled and given a 1 px stroke in the week
        // colour. Color.parseColor throws IllegalArgumentException if getWeekColor returns a
        // string it cannot parse.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 15 );
        shape.setColor(Color.parseColor(ApplicationManager.getInstance().getSelectedWeek().getWeekColor()));
        shape.setStroke(1, Color.parseColor(ApplicationManager.getInstance().getSelectedWeek().getWeekColor()));
        holder.colorView.setBackgroundDrawable(shape);
        // Rows are numbered from 1, so position 0 shows the Lesson string followed by " 1".
        holder.lessonNumber.setText(mFragment.getText(R.string.Lesson)+" "+(position+1));
        holder.lessonNumber.setTypeface(MSApplication.getRobotoLight());
        // When pronunciation is required, Arabic uses ApplicationManager's spannable text and
        // other languages are shown in capitals. When it is not required, the plain title is used.
        if(ApplicationManager.getInstance().isPronRequired()){
            if(ApplicationManager.getInstance().isArabic()){
                holder.lessonTitle.setText(ApplicationManager.getInstance().getArabicSpannableString(lObj.getFlessionTitle()));
            }else {
                holder.lessonTitle.setAllCaps(true);
                holder.lessonTitle.setText(lObj.getFlessionTitle());
            }
        }else {
            holder.lessonTitle.setText(lObj.getFlessionTitle());
        }
        holder.lessonTitle.setTypeface(MSApplication.getRobotoMedium());
        holder.lessonSubTitle.setText(lObj.getLessionTitle());
        holder.lessonSubTitle.setTypeface(MSApplication.getRobotoRegular());
        holder.lessonPageNumber.setText(mFragment.getText(R.string.Page)+" "+lObj.getLessonPageNum());
        holder.lessonPageNumber.setTypeface(MSApplication.getRobotoRegular());


        // Text colours and sizes, the line, the row background and the chevron are reset on every
        // bind. A recycled row that was drawn pressed or completed returns to the default look
        // before the completion check below.
        holder.lineView.setBackgroundColor(mFragment.getResources().getColor(R.color.colorGray));
        holder.mainLayout.setBackgroundResource(R.drawable.separator_line);
        // The dp20 dimension, rounded to whole pixels, sizes the chevron. The completed branch
        // below changes the size to dp28 for the tick.
        holder.rightImageView.getLayoutParams().width = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp20));
        holder.rightImageView.getLayoutParams().height = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp20));
        holder.rightImageView.setImageResource(R.drawable.ui_list_entry_chevron);
        holder.lessonNumber.setTextColor(mFragment.getResources().getColor(R.color.colorGrey155));
        holder.lessonNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        holder.lessonTitle.setTextColor(Color.parseColor(ApplicationManager.getInstance().getSelectedWeek().getWeekColor()));
        holder.lessonTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holder.lessonSubTitle.setTextColor(mFragment.getResources().getColor(R.color.colorGrey155));
        holder.lessonSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.lessonPageNumber.setTextColor(mFragment.getResources().getColor(R.color.colorGrey155));
        holder.lessonPageNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Non-English versions shrink the page number from 16 sp to 12 sp. This comes after the
        // reset above so that it takes effect.
        if(!LocalizationManager.shared().isEnglighVersion()){
            holder.lessonPageNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        }

        // A new listener is set on every bind so it captures this row's holder and position.
        // Returning true for every action consumes the whole gesture, which lets the view keep
        // receiving events through ACTION_UP.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // On release the normal look is restored first, and then the fragment
                    // navigates by position.
                    changeAppearance(holder,position,false);
                    mFragment.moveToFragementWithIndex(position);
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeAppearance(holder,position,true);
                    return true;
                }else {
                    // Any other action, such as a move or a cancel, restores the unpressed look
                    // without navigating, so a cancelled press leaves no highlight behind.
                    changeAppearance(holder,position,false);
                }
                return true;
            }
        });



        // Completion is checked against the selected week. A completed row gets the tick sized at
        // dp28, a white title, and half-transparent white secondary text and line (alpha 127 of
        // 255). Its background is the image named row_bg_w plus the week's reference ID, so ID 3
        // gives row_bg_w3.
        boolean isLcompleted = ApplicationManager.getInstance().isLessonCompleted(lObj,ApplicationManager.getInstance().getSelectedWeek());
        if(isLcompleted){
            holder.rightImageView.getLayoutParams().width = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp28));
            holder.rightImageView.getLayoutParams().height = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp28));
            holder.rightImageView.setImageResource(R.drawable.ui_tick_icon);
            holder.lessonTitle.setTextColor(Color.argb(255,255,255,255));
            holder.lessonNumber.setTextColor(Color.argb(127,255,255,255));
            holder.lessonSubTitle.setTextColor(Color.argb(127,255,255,255));
            holder.lessonPageNumber.setTextColor(Color.argb(127,255,255,255));
            holder.lineView.setBackgroundColor(Color.argb(127,255,255,255));
            String imageName = "row_bg_w" +ApplicationManager.getInstance().getSelectedWeek().getReferenceID();
            holder.mainLayout.setBackgroundResource(ApplicationManager.getInstance().getImage(imageName));
        }


        return view;
    }

    /**
     * Caches the row's eight child views, found by id, so that rebinding skips the lookups.
     */
    class ViewHolder{
        TextView lessonNumber, lessonTitle, lessonSubTitle, lessonPageNumber;
        ImageView rightImageView;
        View colorView;
        View lineView;
        LinearLayout mainLayout;

        public ViewHolder(View view) {

            lessonNumber = (TextView)view.findViewById(R.id.lession_number);
            lessonTitle = (TextView)view.findViewById(R.id.flessionTitle);
            lessonSubTitle = (TextView)view.findViewById(R.id.lessionTitle);
            lessonPageNumber = (TextView)view.findViewById(R.id.lessonPageNumber);
            rightImageView = (ImageView)view.findViewById(R.id.arrowimage);
            mainLayout = (LinearLayout)view.findViewById(R.id.main_section_row);
            lineView = view.findViewById(R.id.lessonlineview);
            colorView = view.findViewById(R.id.thumbnaillessonColor);
            view.setTag(this);
        }
    }


    /**
     * Toggles the pressed look for a lesson that is not completed. Selected applies the same white
     * text and week background as a completed row, and unselected restores the defaults set in
     * getView. Completed lessons are skipped because they already show the highlighted look and
     * keep it after release.
     */
    private void changeAppearance(ViewHolder holder,int index,boolean selected){

        final LessionObj lObj = this.lessionObjs.get(index);
        // ApplicationManager.getImage resolves this name to the resource ID used for the pressed
        // background.
        String imageName = "row_bg_w" +ApplicationManager.getInstance().getSelectedWeek().getReferenceID();

        boolean isLcompleted = ApplicationManager.getInstance().isLessonCompleted(lObj,ApplicationManager.getInstance().getSelectedWeek());
        if(!isLcompleted) {
            if (selected) {

                holder.lessonTitle.setTextColor(Color.argb(255, 255, 255, 255));
                holder.lessonNumber.setTextColor(Color.argb(127, 255, 255, 255));
                holder.lessonSubTitle.setTextColor(Color.argb(127, 255, 255, 255));
                holder.lessonPageNumber.setTextColor(Color.argb(127, 255, 255, 255));
                holder.lineView.setBackgroundColor(Color.argb(127, 255, 255, 255));
                holder.mainLayout.setBackgroundResource(ApplicationManager.getInstance().getImage(imageName));
            } else {
                holder.mainLayout.setBackgroundResource(R.drawable.separator_line);
                holder.lessonTitle.setTextColor(Color.parseColor(ApplicationManager.getInstance().getSelectedWeek().getWeekColor()));
                holder.lessonNumber.setTextColor(mFragment.getResources().getColor(R.color.colorGrey155));
                holder.lessonSubTitle.setTextColor(mFragment.getResources().getColor(R.color.colorGrey155));
                holder.lessonPageNumber.setTextColor(mFragment.getResources().getColor(R.color.colorGrey155));
                holder.lineView.setBackgroundColor(mFragment.getResources().getColor(R.color.colorGray));
            }
        }
    }
}
