/*
 * Displays the sections of the lesson and week currently selected in ApplicationManager, with a
 * header naming them, a back button to the lesson list and buttons to step to the neighbouring
 * lesson. onCreateView parses the selected week's and lesson's reference IDs as integers, loads
 * the matching SectionObj list from the database and hands it to a SectionAdaptor together with
 * this fragment. Lesson stepping first changes the selected lesson in ApplicationManager, then
 * installs a new SectionFragment that rebuilds itself from that selection.
 * moveToFragementWithIndex opens a word screen for one section and passes on titles kept in static
 * fields written by newInstance.
 */
package Fragments;

import Adaptors.SectionAdaptor;

import DatabaseUtils.DatabaseAccess;

import Managers.ApplicationManager;
import Managers.CustomTypefaceSpan;

import Models.SectionObj;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.util.ArrayList;

public class SectionFragment extends Fragment {

    /**
     * Target of the header back button; it is assigned just before its transaction is committed.
     */
    Fragment fragment = null;

    private ArrayAdapter<String> adapterArray;
    private ListView listView;

    /**
     * Static, so every SectionFragment shares the titles from the last newInstance call, and
     * moveToFragementWithIndex forwards them to the word screens. Lesson stepping calls
     * newInstance with empty strings, which clears both titles.
     */
    private static String lessionListTitle;
    private static String lessionListTitleF;

    private DatabaseAccess databaseAccess;

    private ArrayList<SectionObj> sectionObjs;
    private SectionAdaptor mSectionAdaptor;

    Button mPrevButton,mNextButton;
    private RelativeLayout mPrevButtonLayout,mNextButtonLayout;

    public SectionFragment() { }

    /**
     * Only logs indexValueOfLesson and currWeek. The fragment's content comes from
     * ApplicationManager's selected week and lesson, so those must be set before its view is
     * created.
     */
    public static SectionFragment newInstance(int indexValueOfLesson, int currWeek,
                                              String lessonListTitleF, String lessonListTitle) {

        Log.d(String.valueOf(indexValueOfLesson), "Section: indexValueOfLesson");
        Log.d(String.valueOf(currWeek), "Section: currWeek");

        lessionListTitleF = lessonListTitleF;
        lessionListTitle = lessonListTitle;

        SectionFragment fragment = new SectionFragment();

        return fragment;
    }

    protected String getTitle() {
        return null;
    }
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_section_list_main, container, false);

        this.databaseAccess = DatabaseAccess.getInstance(getActivity());
        this.databaseAccess.open();

        // Both reference IDs must be numeric strings, or Integer.parseInt throws
        // NumberFormatException. lessonID also serves as the 1-based lesson number that the
        // previous and next buttons use.
        int lessonID = Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID());
        int weekID = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());

        // The connection stays open until the section list has been read.
        sectionObjs = databaseAccess.getSectionObjects(weekID, lessonID);
        databaseAccess.close();



        listView = (ListView) view.findViewById(R.id.listView_section);
        this.mSectionAdaptor = new SectionAdaptor(SectionFragment.this, this.sectionObjs);
        listView.setAdapter(this.mSectionAdaptor);

        // Set listener for the ListView
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View v, int position, long id) {
            }
        });
        TextView previousTextTitle = (TextView) view.findViewById(R.id.back_button_text);
        TextView headerTitle = view.findViewById(R.id.header_title);
        TextView headerSubTitle = view.findViewById(R.id.header_subtitle);

        // Three cases. With pronunciation on and Arabic active, the subtitle uses the manager's
        // Arabic spannable. With pronunciation on otherwise, it shows the lesson's F title in
        // capitals. With pronunciation off, it shows that title as given.
        if (ApplicationManager.getInstance().isPronRequired()) {
            if (ApplicationManager.getInstance().isArabic()) {
                headerSubTitle.setText(ApplicationManager.getInstance().getArabicSpannableString(ApplicationManager.getInstance().getSelectedLesson().getFlessionTitle()));
            } else {
                headerSubTitle.setAllCaps(true);
                headerSubTitle.setText(ApplicationManager.getInstance().getSelectedLesson().getFlessionTitle());
            }
        } else {
            headerSubTitle.setText(ApplicationManager.getInstance().getSelectedLesson().getFlessionTitle());
        }

        TextView headerSubTitleSub = view.findViewById(R.id.header_subsubtitle);

        previousTextTitle.setTypeface(MSApplication.getRobotoLight());
        headerTitle.setTypeface(MSApplication.getRobotoMedium());
        headerSubTitle.setTypeface(MSApplication.getRobotoBold());
        headerSubTitleSub.setTypeface(MSApplication.getRobotoRegular());

        // Sizes are in scale-independent pixels, so they follow the user's font-size setting.
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        headerSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        headerSubTitleSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The third header line shows the lesson's own title under its F title.
        headerSubTitleSub.setText(ApplicationManager.getInstance().getSelectedLesson().getLessionTitle());

        headerSubTitle.setTextColor(getResources().getColor(R.color.colorGrey155));
        headerTitle.setTextColor(getResources().getColor(R.color.colorBlack));


        if (ApplicationManager.getInstance().getSelectedWeek().getReferenceID() != null ||
                ApplicationManager.getInstance().getSelectedLesson().getReferenceID() != null) {

            // Example: for week 2 and lesson 3, the text is the Week string plus " 2:", then a
            // space, the Lesson string and " 3:". The span starts at weekText.length(), so only
            // the lesson part gets the light face and grey colour, while the week part keeps the
            // medium face and black set above.
            String weekText = getText(R.string.Week) + " " + ApplicationManager.getInstance().getSelectedWeek().getReferenceID() + ":";
            String lessonText = " " + getText(R.string.Lesson) + " " + ApplicationManager.getInstance().getSelectedLesson().getReferenceID() + ":";

            SpannableString spannableString = new SpannableString(weekText + lessonText);
            spannableString.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoLight(), getResources().getColor(R.color.colorGrey155)), weekText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTitle.setText(spannableString);

        }
        // Set listener for the header back button
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.header_back_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Returns to a new LessionFregment; the left-to-right animation pair mirrors the
                // one used for moving forward.
                fragment =  new LessionFregment();
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction =  getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }
            }
        });

        mPrevButton = (Button)view.findViewById(R.id.prev_button);
        mNextButton = (Button)view.findViewById(R.id.next_button);
        mPrevButton.setTypeface(MSApplication.getRobotoMedium());
        mNextButton.setTypeface(MSApplication.getRobotoMedium());

        mPrevButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        mNextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        mPrevButtonLayout = (RelativeLayout)view.findViewById(R.id.prev_button_layout);
        mNextButtonLayout = (RelativeLayout)view.findViewById(R.id.next_button_layout);

        // The buttons carry the labels, but taps are handled by their surrounding layouts.
        mPrevButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                moveToNextLesson(false);
            }
        });
        mNextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                moveToNextLesson(true);
            }
        });
        // Runs last, after both layouts have been looked up, because it sets their visibility.
        configurePreviousNextButton(lessonID);
        return view;
    }


    /**
     * Styles one section row; only a completed section is changed. Its arrow becomes a tick, its
     * bullet switches to the over image, and its title turns white with a smaller light-italic
     * time suffix.
     */
    private void changeAppearance(View v, int position) {
        SectionObj selectedSection = sectionObjs.get(position);
        TextView sectionTitle = v.findViewById(R.id.sectionTitle);
        ImageView imageView = v.findViewById(R.id.sectionnumber);
        ImageView arrowImage = v.findViewById(R.id.arrowimage);
        String accElemTime = "";
        String title = selectedSection.getSectionTitle();
        // Example: a timeSpan of "1" gives "(1 " plus MIN_S plus ")", and "5" gives the MIN_P
        // form. A non-numeric time span leaves the suffix empty.
        if (TextUtils.isDigitsOnly(selectedSection.getTimeSpan())) {
            Integer timeInMinutes = Integer.parseInt(selectedSection.getTimeSpan());
            if (timeInMinutes == 1) {
                accElemTime = "(" + timeInMinutes + " " + getText(R.string.MIN_S) + ")";
            } else {
                accElemTime = "(" + timeInMinutes + " " + getText(R.string.MIN_P) + ")";
            }
        }
        boolean isSectionCompleted = ApplicationManager.getInstance().isSectionCompleted(selectedSection);
        if(isSectionCompleted) {
            arrowImage.setImageResource(R.drawable.ui_tick_icon);
            // The section reference ID is zero-padded to two digits, so "7" becomes
            // ui_07_bullet_over. The image is applied only when getImage returns a non-zero id.
            String imageNameOver = "ui_" + String.format("%02d", Integer.parseInt(selectedSection.getSectionRefID())) + "_bullet_over";
            if (ApplicationManager.getInstance().getImage(imageNameOver) != 0) {
                imageView.setImageResource(ApplicationManager.getInstance().getImage(imageNameOver));
            }
            sectionTitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorWhite));
            // Both spans start at title.length(), so they cover the space and the time suffix but
            // not the title. With an empty suffix they cover only the space.
            SpannableString spannable = new SpannableString((title + " " + accElemTime));
            spannable.setSpan(new RelativeSizeSpan(0.95f), title.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoLightItalic(), MSApplication.getContext().getResources().getColor(R.color.colorWhite)), title.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sectionTitle.setText(spannable);
        }
    }

    /**
     * Lesson 1 hides Previous. A lesson equal to the total hides Next. Any other lesson shows
     * both. When the total is 1, both are hidden.
     */
    private void configurePreviousNextButton(int indexValueOfLesson) {
        if (indexValueOfLesson == 1) {
            mPrevButtonLayout.setVisibility(View.GONE);
            mNextButtonLayout.setVisibility(indexValueOfLesson == ApplicationManager.getInstance().getTotalLessons() ? View.GONE : View.VISIBLE);
        } else if (indexValueOfLesson == ApplicationManager.getInstance().getTotalLessons()) {
            mNextButtonLayout.setVisibility(View.GONE);
            mPrevButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mPrevButtonLayout.setVisibility(View.VISIBLE);
            mNextButtonLayout.setVisibility(View.VISIBLE);
        }
        // Labels are set even on hidden buttons. For lesson 3 they read Lesson 2 and Lesson 4; on
        // lesson 1 the hidden Previous label reads Lesson 0.
        mPrevButton.setText(getText(R.string.Lesson) + " " + (indexValueOfLesson - 1));
        mNextButton.setText(getText(R.string.Lesson) + " " + (indexValueOfLesson + 1));
    }
    /**
     * Moves the selection one lesson forward or back and shows it. The lesson reference ID is
     * treated as a 1-based position in getLessonObjects(): from lesson 3, next picks index 3
     * (lesson 4) and previous picks index 1 (lesson 2). The selection is updated before the commit
     * because the new fragment reads it when its view is created.
     */
    private void moveToNextLesson(Boolean isNextLesson) {
        int weekID = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());
        int lessonID = Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID());
        if (isNextLesson) {
            lessonID = lessonID + 1;
            ApplicationManager.getInstance().setmSelectedLesson(ApplicationManager.getInstance().getLessonObjects().get(lessonID - 1 ));
            SectionFragment fragment = new SectionFragment();
            // Empty titles are passed, so the shared static titles become empty strings.
            fragment = SectionFragment.newInstance(lessonID,weekID,"","");
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The next lesson slides in from the right; the previous branch uses the mirrored
                // pair.
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

                fragmentTransaction.replace(R.id.mainFrame, fragment);
                fragmentTransaction.commit();
            }
        } else {
            lessonID = lessonID - 1;
            ApplicationManager.getInstance().setmSelectedLesson(ApplicationManager.getInstance().getLessonObjects().get(lessonID - 1 ));
            SectionFragment fragment = new SectionFragment();
            fragment = SectionFragment.newInstance(lessonID,weekID,"","");
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.mainFrame, fragment);
                fragmentTransaction.commit();
            }
        }
        // Updates this instance's buttons for the new lesson number; the incoming fragment sets
        // its own buttons in onCreateView.
        configurePreviousNextButton(lessonID);
    }

    /**
     * Opens the word screen for the section at list position index. The section becomes the
     * selected section first, because the word-list lookup below reads its reference ID back from
     * ApplicationManager. Nothing happens when that week, lesson and section have no words.
     */
    public void moveToFragementWithIndex(int index) {
        SectionObj selectedSection = this.sectionObjs.get(index);

        int lessonID = Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID());
        int weekID = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());

        ApplicationManager.getInstance().setmSelectedSection(selectedSection);
        if (ApplicationManager.getInstance().getWordList(weekID, lessonID,
                Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID())).size() > 0) {

            // sType picks the screen: 1 opens WordFragment1, 2 opens WordFragment2, and any other
            // value opens WordFragment. Each one receives the list position, week, lesson and the
            // static titles.
            if (selectedSection.getsType() == 1) {
                WordFragment1 fragment = new WordFragment1();
                fragment = WordFragment1.newInstance(index, weekID, lessonID, lessionListTitle, lessionListTitleF, "");
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }
            } else if (selectedSection.getsType() == 2) {
                WordFragment2 fragment = new WordFragment2();
                fragment = WordFragment2.newInstance(index, weekID, lessonID, lessionListTitle, lessionListTitleF, "");
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }
            } else {
                WordFragment fragment = new WordFragment();
                fragment =  WordFragment.newInstance(index, weekID, lessonID, lessionListTitle, lessionListTitleF, "");
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }
    /**
     * Callback contract with a single method that takes a string.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
    }
}
