/*
 * Feeds a list of sections into an Android list with one row per SectionObj, and reuses rows
 * through a ViewHolder stored in each view's tag. getView gives a row one of three looks. A
 * section with no words gets a no-audio icon and label. A completed section gets a tick, a
 * week-coloured background and white text. An open section gets a chevron and a separator.
 * Drawables are found by name at run time through getImage, so names built from zero-padded ids
 * must match drawable resources. Each row's touch listener shows a pressed look on down and, on
 * release, asks the owning SectionFragment to open that row's index.
 */
package Adaptors;

import Fragments.SectionFragment;

import Managers.ApplicationManager;
import Managers.CustomTypefaceSpan;

import Models.SectionObj;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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

public class SectionAdaptor extends BaseAdapter {
    /**
     * Held by reference, not copied, so rows always reflect what the caller's list holds when they
     * are bound, and positions index straight into it.
     */
    private ArrayList<SectionObj> sectionObjs;
    /**
     * Supplies the localized minute strings and the no-audio label, and receives the navigation
     * call when a row is released.
     */
    private SectionFragment mFragment;

    public SectionAdaptor(SectionFragment mFragment, ArrayList<SectionObj> sectionObjs) {
        this.mFragment = mFragment;
        this.sectionObjs = sectionObjs;
    }

    @Override
    public int getCount() {
        return sectionObjs.size();
    }

    @Override
    public Object getItem(int i) {
        return sectionObjs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids move if the list's order changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SectionObj obj = sectionObjs.get(position);
        final ViewHolder viewHolder;
        // A null view means there is no row to reuse, so a new one is inflated and the ViewHolder
        // tags it; otherwise the tag set by the ViewHolder constructor is read back.
        if (view == null) {
            view = View.inflate(MSApplication.getContext(), R.layout.section_list_item_layout, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The bullet drawable name uses zero-padded ids: section "3" in week "12" gives
        // "ui_03_bullet_week_12". Both ids must parse as integers, or parseInt throws
        // NumberFormatException. A null id gives an empty name, so no bullet is set.
        String imageName = obj.getSectionRefID() == null || obj.getWeekRefID() == null ? "" : "ui_"+String.format("%02d",Integer.parseInt(obj.getSectionRefID()))+"_bullet_"+"week_"+String.format("%02d",Integer.parseInt(obj.getWeekRefID()));
        // getImage returns 0 when no drawable has that name, and the guard then skips
        // setImageResource.
        if(getImage(imageName) != 0){
            viewHolder.leftImageView.setImageResource(getImage(imageName));
        }
        String timeMin = "";
        // A time span of "1" gives "(1 " plus MIN_S plus ")", and "15" uses MIN_P instead; a span
        // containing any non-digit leaves timeMin empty, so the title shows without a time.
        if(TextUtils.isDigitsOnly(obj.getTimeSpan())) {
            Integer min = Integer.parseInt(obj.getTimeSpan());
            if (min == 1)
                timeMin = "(" + min + " " + mFragment.getText(R.string.MIN_S) + ")";
            else
                timeMin = "(" + min + " " + mFragment.getText(R.string.MIN_P) + ")";
        }
        // Font and size are reapplied on every bind so each row starts from the same base before
        // one of the states below restyles it.
        viewHolder.titleText.setTypeface(MSApplication.getRobotoMedium());
        viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // A recycled completed or pressed row left its title white.
        viewHolder.titleText.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorBlack));

        // With any of the three ids null, no state-specific icon, background or styled title is
        // set here.
        if(obj.getWeekRefID() != null && obj.getLessonRefID() != null && obj.getSectionRefID() != null) {
            // A section counts as having audio when the manager returns at least one word for its
            // week, lesson and section numbers; each id must parse as an integer or parseInt
            // throws.
            if (ApplicationManager.getInstance().getWordList(Integer.parseInt(obj.getWeekRefID()),
                    Integer.parseInt(obj.getLessonRefID()), Integer.parseInt(obj.getSectionRefID())).size() == 0) {
                viewHolder.rightImageView.setImageResource(R.drawable.ui_no_audio_icon);
                // Layout params are changed in place with dimension resources rounded to whole
                // pixels; each branch sets both width and height so an icon does not keep another
                // state's size on a reused row.
                viewHolder.rightImageView.getLayoutParams().width = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp34));
                viewHolder.rightImageView.getLayoutParams().height = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp27));
                viewHolder.mainLayout.setBackground(MSApplication.getContext().getResources().getDrawable(R.drawable.transparent_row));
                String mainStr = obj.getSectionTitle();
                String noAudio = (String) mFragment.getText(R.string.Section_Title_0);
                // The static variant also takes the no-audio label from Section_Title_0, shown
                // with the title and time.
                SpannableString completedString = ApplicationManager.getInstance().getArabicSpannableStringForSectionStatic(mainStr, timeMin, noAudio);
                viewHolder.titleText.setText(completedString);
            } else {
                viewHolder.rightImageView.setImageResource(R.drawable.ui_list_entry_chevron);
                viewHolder.rightImageView.getLayoutParams().width = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp20));
                viewHolder.rightImageView.getLayoutParams().height = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp20));

                viewHolder.mainLayout.setBackground(MSApplication.getContext().getResources().getDrawable(R.drawable.separator_line));
                String mainStr = obj.getSectionTitle();
                // This open-state title is set first and is replaced below when the section is
                // completed.
                SpannableString completedString = ApplicationManager.getInstance().getArabicSpannableStringForSection(mainStr, timeMin, false);
                viewHolder.titleText.setText(completedString);
                if (ApplicationManager.getInstance().isSectionCompleted(obj)) {
                    viewHolder.rightImageView.setImageResource(R.drawable.ui_tick_icon);
                    viewHolder.rightImageView.getLayoutParams().width = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp28));
                    viewHolder.rightImageView.getLayoutParams().height = Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp28));
                    // The background follows the week currently selected in the manager, not the
                    // section's own week id: selected week reference "2" gives "row_bg_w2". A name
                    // with no drawable yields 0, and setBackgroundResource(0) clears the
                    // background.
                    String bImagName = "row_bg_w" + ApplicationManager.getInstance().getSelectedWeek().getReferenceID();
                    viewHolder.mainLayout.setBackgroundResource(getImage(bImagName));
                    // Completed rows use the "over" bullet, which depends only on the section id:
                    // "3" gives "ui_03_bullet_over".
                    imageName = "ui_" + String.format("%02d", Integer.parseInt(obj.getSectionRefID())) + "_bullet_" + "over";
                    if (getImage(imageName) != 0) {
                        viewHolder.leftImageView.setImageResource(getImage(imageName));
                    }
                    Typeface robotoLightItalic = MSApplication.getRobotoLightItalic();
                    int textColor = MSApplication.getContext().getResources().getColor(R.color.colorWhite);
                    viewHolder.titleText.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorWhite));
                    float relativeSize = 0.95f;

                    String mainStrCom = mainStr + " " + timeMin;
                    SpannableString s = new SpannableString(mainStrCom);
                    // Both spans start at the end of the title, so they cover the joining space
                    // and the time: "Intro" with "(15 min)" gives "Intro (15 min)", with spans
                    // from 5 to 14 that shrink that part to 95% and draw it light italic white.
                    s.setSpan(new RelativeSizeSpan(relativeSize), mainStr.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new CustomTypefaceSpan(robotoLightItalic, textColor), mainStr.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.titleText.setText(s);
                }
            }
        }
        // A new listener is set on every bind so it captures this row's position and holder, not
        // those of the section the reused view showed before.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The normal look is restored before navigating so the row is not left drawn
                    // as pressed.
                    changeAppearance(viewHolder,position,false);
                    mFragment.moveToFragementWithIndex(position);
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeAppearance(viewHolder,position,true);
                }
                else {
                    // Any other action, such as a move or a cancel, also restores the normal look,
                    // so sliding off a row clears its pressed state.
                    changeAppearance(viewHolder,position,false);
                }
                // Every action is reported as handled, so the row keeps receiving the rest of the
                // gesture after ACTION_DOWN.
                return true;
            }
        });
        return view;
    }

    /**
     * Caches the four child views so rebinding skips the findViewById lookups; the constructor
     * stores itself as the view's tag, which getView reads back.
     */
    class ViewHolder {
        ImageView leftImageView;
        TextView titleText;
        ImageView rightImageView;
        LinearLayout mainLayout;


        public ViewHolder(View view) {
            leftImageView = (ImageView) view.findViewById(R.id.sectionnumber);
            titleText = (TextView) view.findViewById(R.id.sectionTitle);
            rightImageView = (ImageView) view.findViewById(R.id.arrowimage);
            mainLayout = (LinearLayout) view.findViewById(R.id.main_section_row);
            view.setTag(this);
        }
    }
    /**
     * Looks up a drawable by name in the app's own package; Resources.getIdentifier returns 0 when
     * no such drawable exists, which the bullet code tests before use.
     */
    public int getImage(String imageName) {
        int drawableResourceId = MSApplication.getContext().getResources().getIdentifier(imageName, "drawable",  MSApplication.getContext().getPackageName());
        return drawableResourceId;
    }

    /**
     * Draws the pressed look (pressed true) or the normal look, but only for a section that is not
     * completed. Completed rows keep the look getView gave them.
     */
    private void changeAppearance(ViewHolder viewHolder, int position,boolean pressed){
        SectionObj obj = sectionObjs.get(position);
        if(ApplicationManager.getInstance().isSectionCompleted(obj) == false){
            String timeMin = "";
            // The pressed look borrows the completed style of a week background, the "over" bullet
            // and white text, while the manager builds the title with pressed set to true.
            if(pressed == true){
                String mainStr = obj.getSectionTitle();
                // The time text is rebuilt the same way as in getView, because only the position
                // is passed in.
                if(TextUtils.isDigitsOnly(obj.getTimeSpan())) {
                    Integer min = Integer.parseInt(obj.getTimeSpan());
                    if (min == 1)
                        timeMin = "(" + min + " " + mFragment.getText(R.string.MIN_S) + ")";
                    else
                        timeMin = "(" + min + " " + mFragment.getText(R.string.MIN_P) + ")";
                }
                // A selected week reference of "2" gives "row_bg_w2", the same background a
                // completed row uses.
                String bImagName = "row_bg_w"+ApplicationManager.getInstance().getSelectedWeek().getReferenceID();
                viewHolder.mainLayout.setBackgroundResource(getImage(bImagName));
                String imageName = "ui_"+String.format("%02d",Integer.parseInt(obj.getSectionRefID()))+"_bullet_"+"over";
                if(getImage(imageName) != 0){
                    viewHolder.leftImageView.setImageResource(getImage(imageName));
                }
                viewHolder.titleText.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorWhite));
                SpannableString completedString = ApplicationManager.getInstance().getArabicSpannableStringForSection(mainStr,timeMin,pressed);
                viewHolder.titleText.setText(completedString);
            }
            else{
                // The normal look mirrors getView's open state, with the manager building the
                // title with pressed set to false.
                String mainStr = obj.getSectionTitle();
                if(TextUtils.isDigitsOnly(obj.getTimeSpan())){
                    Integer min = Integer.parseInt(obj.getTimeSpan());
                    if(min == 1)
                        timeMin = "("+min+" "+mFragment.getText(R.string.MIN_S)+")";
                    else
                        timeMin = "("+min+" "+mFragment.getText(R.string.MIN_P)+")";
                }
                viewHolder.mainLayout.setBackgroundResource(R.drawable.separator_line);
                // This is the default bullet name, for example "ui_03_bullet_week_12"; both ids
                // must parse as integers here too.
                String imageName = "ui_"+String.format("%02d",Integer.parseInt(obj.getSectionRefID()))+"_bullet_"+"week_"+String.format("%02d",Integer.parseInt(obj.getWeekRefID()));
                if(getImage(imageName) != 0){
                    viewHolder.leftImageView.setImageResource(getImage(imageName));
                }
                viewHolder.titleText.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorBlack));
                SpannableString completedString = ApplicationManager.getInstance().getArabicSpannableStringForSection(mainStr,timeMin,pressed);
                viewHolder.titleText.setText(completedString);
            }

        }
    }
}
