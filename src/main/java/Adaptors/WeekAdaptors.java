/*
 * Lists the course's weeks as rows, each with a rounded colour swatch, a "Week N: title" label
 * numbered from the row position, and a chevron or tick. getView first applies a default look.
 * highlightItem then applies the pressed or normal style depending on selectedItem. A completed
 * week finally overrides both with a tick, its own background and a white label. changeAppearance
 * ignores completed weeks, so touches restyle only open ones, and releasing a row asks
 * WeekFragment to open that index.
 */
package Adaptors;

import Fragments.WeekFragment;

import Managers.ApplicationManager;
import Managers.CustomTypefaceSpan;

import Models.WeekObj;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.util.ArrayList;

public class WeekAdaptors extends BaseAdapter {

    private ArrayList<WeekObj> weekObjs;
    /**
     * Position of the highlighted row; -1 matches no row because positions start at 0.
     */
    private int selectedItem = -1;
    private WeekFragment mFragment;
    public WeekAdaptors(WeekFragment mFragment,ArrayList<WeekObj> weekObjs) {
        this.mFragment = mFragment;
        this.weekObjs = weekObjs;
    }

    @Override
    public int getCount() {
        return weekObjs.size();
    }

    @Override
    public Object getItem(int i) {
        return weekObjs.get(i);
    }

    @Override
    public long getItemId(int i) {
        Log.d(String.valueOf(i), "getItemId: position");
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
        WeekObj obj = weekObjs.get(position);
        // Displayed week numbers are 1-based and come from the position, not the reference id:
        // position 0 is labelled week 1.
        int weekCount = position + 1;
        Log.d(String.valueOf(position), "getView:::::String.valueOf:::");
        final ViewHolder viewHolder;
        if(view == null) {
            view = View.inflate(MSApplication.getContext(), R.layout.list_item_layout, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // A fresh rounded drawable fills the swatch on every bind; Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot read, and the stroke uses the
        // fill colour so the edge blends in.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius (15);
        drawable.setColor(Color.parseColor(obj.getWeekColor()));
        drawable.setStroke(1,Color.parseColor(obj.getWeekColor()));
        viewHolder.colorView.setBackgroundDrawable(drawable);

        String mainStr = " " + mFragment.getText(R.string.Week)+" "+weekCount;
        // colonEnd points just past the colon. If the Week string is "Week", row 3 gives mainStr "
        // Week 3" (length 7) and colonEnd 8, so the bold span covers " Week 3:", the regular span
        // starts at 9, and the space at index 8 gets neither span.
        int colonEnd = mainStr.length() + ":".length();
        String mainStrVal = mainStr + ": " +obj.getWeekTitle();

        SpannableString completedString = new SpannableString(mainStrVal);
        completedString.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoBold(), mFragment.getResources().getColor(R.color.colorGrey155)), 0, colonEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        completedString.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoRegular(), mFragment.getResources().getColor(R.color.colorGrey155)),colonEnd + 1, completedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        viewHolder.titleText.setText(completedString);
        // The listener is replaced on each bind so it captures this row's position and holder
        // rather than those of the week the reused view showed before.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("ACTION_UP","UP");
                    // The normal look is restored before asking the fragment to open the week.
                    changeAppearance(viewHolder,position,false);
                    mFragment.moveToFragementWithIndex(position);
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("ACTION_DOWN","DOWN");
                    changeAppearance(viewHolder,position,true);
                    return true;
                }
                else{
                    Log.d("ACTION_ELSE","ELSE");
                    changeAppearance(viewHolder,position,false);
                }
                // Actions other than down and up restore the normal look and are reported as not
                // handled.
                return false;
            }
        });
        // Default open-week look of a separator background and a chevron sized from the dp20
        // dimension; the highlight and completed steps below may replace it.
        viewHolder.mainLayout.setBackgroundResource(R.drawable.separator_line);

        viewHolder.rightImageView.getLayoutParams().width = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp20));
        viewHolder.rightImageView.getLayoutParams().height = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp20));
        viewHolder.rightImageView.setImageResource(R.drawable.ui_list_entry_chevron);
        // This runs after the default styling above, so the selected row keeps its selected look.
        highlightItem(position,viewHolder);

        // Because this runs last, a completed week keeps its tick, its "row_bg_w" plus reference
        // id background and its white label even when it is the selected row.
        if(ApplicationManager.getInstance().isWeekCompleted(obj) == true){
            viewHolder.rightImageView.getLayoutParams().width = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp28));
            viewHolder.rightImageView.getLayoutParams().height = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp28));
            viewHolder.rightImageView.setImageResource(R.drawable.ui_tick_icon);
            String bImagName = "row_bg_w"+obj.getReferenceID();
            // This lookup goes through ApplicationManager.getImage, not a method of this class.
            viewHolder.mainLayout.setBackgroundResource(ApplicationManager.getInstance().getImage(bImagName));
            viewHolder.titleText.setTextColor(Color.WHITE);
            SpannableString completedStringCom = new SpannableString(mainStrVal);
            completedStringCom.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoBold(), mFragment.getResources().getColor(R.color.colorWhite)), 0, colonEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            completedStringCom.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoRegular(), mFragment.getResources().getColor(R.color.colorWhite)),colonEnd + 1, completedStringCom.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            viewHolder.titleText.setText(completedStringCom);
        }
        return view;
    }

    class ViewHolder {
        View colorView;
        TextView titleText;
        ImageView rightImageView;
        LinearLayout mainLayout;

        public ViewHolder(View view){

            colorView = view.findViewById(R.id.thumbnailColor);
            titleText = (TextView)view.findViewById(R.id.weekTitle);
            rightImageView = (ImageView)view.findViewById(R.id.arrowimage);
            mainLayout =  (LinearLayout)view.findViewById(R.id.main_section_row);
            view.setTag(this);
        }
    }
    /**
     * Draws the pressed look (pressed true) or the normal look, only for weeks that are not
     * completed. The background name comes from the reference id, e.g. "row_bg_w" + "2".
     */
    private void changeAppearance(ViewHolder viewHolder, int position,boolean pressed){
        WeekObj obj = weekObjs.get(position);
        int weekCount = position + 1;
        // A week with reference id "2" gives "row_bg_w2", the same background a completed week
        // gets in getView.
        String weekImageName = "row_bg_w"+obj.getReferenceID();
        if(ApplicationManager.getInstance().isWeekCompleted(obj) == false) {
            if (pressed == true) {
                // A pressed open week takes the completed week's background and white label.
                viewHolder.mainLayout.setBackgroundResource(ApplicationManager.getInstance().getImage(weekImageName));
                String mainStr = " " + mFragment.getText(R.string.Week) + " " + weekCount;
                int colonEnd = mainStr.length() + ":".length();
                String mainStrVal = mainStr + ": " + obj.getWeekTitle();
                viewHolder.titleText.setTextColor(Color.WHITE);
                SpannableString completedStringCom = new SpannableString(mainStrVal);
                completedStringCom.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoBold(), mFragment.getResources().getColor(R.color.colorWhite)), 0, colonEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                completedStringCom.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoRegular(), mFragment.getResources().getColor(R.color.colorWhite)), colonEnd + 1, completedStringCom.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                viewHolder.titleText.setText(completedStringCom);
            } else {
                // Normal restores the separator and grey label that getView sets by default.
                viewHolder.mainLayout.setBackgroundResource(R.drawable.separator_line);
                String mainStr = " " + mFragment.getText(R.string.Week) + " " + weekCount;
                int colonEnd = mainStr.length() + ":".length();
                String mainStrVal = mainStr + ": " + obj.getWeekTitle();
                viewHolder.titleText.setTextColor(mFragment.getResources().getColor(R.color.colorGrey155));
                SpannableString completedStringCom = new SpannableString(mainStrVal);
                completedStringCom.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoBold(), mFragment.getResources().getColor(R.color.colorGrey155)), 0, colonEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                completedStringCom.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoRegular(), mFragment.getResources().getColor(R.color.colorGrey155)), colonEnd + 1, completedStringCom.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                viewHolder.titleText.setText(completedStringCom);
            }
        }
    }
    /**
     * Runs on every bind, so the selected row is redrawn pressed and every other open row is reset
     * to normal, which also clears a pressed look left on a reused view.
     */
    private void highlightItem(int position,ViewHolder viewHolder) {
        if(position == selectedItem) {
            changeAppearance(viewHolder,position,true);
        }
        else {
            changeAppearance(viewHolder,position,false);
        }
    }

    /**
     * Only stores the position; rows show it the next time the list binds them, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
    }
}
