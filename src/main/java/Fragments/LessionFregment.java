/*
 * Shows the lesson list for the week currently selected in ApplicationManager, loading its lessons
 * from DatabaseAccess each time the view is created and storing the list and its size back in
 * ApplicationManager. The header shows the week number and title, and its back button swaps in a
 * fresh WeekFragment. The footer Previous and Next layouts call moveToAdjacentWeek, which changes
 * the selected week and then replaces this fragment with a new one for that week.
 * moveToFragementWithIndex records the lesson at a list position and opens a SectionFragment for
 * it. The week index set by the factories is static, so every instance shares the value from the
 * most recent factory call.
 */
package Fragments;

import Adaptors.LessionAdaptors;

import DatabaseUtils.DatabaseAccess;

import Managers.ApplicationManager;

import Models.LessionObj;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.util.ArrayList;

public class LessionFregment extends Fragment {

    /**
     * Set by both factories and read only by moveToFragementWithIndex. Because it is static, a
     * fragment that the system recreates without a factory call keeps the last value written.
     */
    private static int indexValueOfWeek;
    /**
     * Only InstanceNew assigns this. It starts empty, so the split in onCreateView also works for
     * a fragment made by newInstance or recreated by the system.
     */
    private static String navTitle = "";
    /**
     * Holds the last fragment built by the back button or by moveToFragementWithIndex, just before
     * it replaces this one.
     */
    Fragment fragment = null;
    FragmentManager fragmentManager ;
    FragmentTransaction fragmentTransaction;

    private Button mPrevButton;
    private Button mNextButton;
    private ListView listView;
    private LessionAdaptors mLessionAdaptor;
    private Toast toast;

    private DatabaseAccess databaseAccess;
    private boolean consumingBackPress = true;

    private String[] titlesArray;
    private RelativeLayout mPrevButtonLayout, mNextButtonLayout;
    private ArrayList<LessionObj> lessionObjs;
    private ArrayAdapter<String> adapterArray;

    private OnFragmentInteractionListener mListener;

    public LessionFregment() {

    }
    /**
     * Sets only the shared week index and leaves navTitle at whatever an earlier InstanceNew call
     * stored.
     */
    public static LessionFregment newInstance(int indexValueOfWeek) {
        LessionFregment fragment = new LessionFregment();
        LessionFregment.indexValueOfWeek=indexValueOfWeek;
        Log.d(String.valueOf(indexValueOfWeek),"LessionFregment: indexValueOfWeek");
        return fragment;
    }


    /**
     * Writes both static fields. moveToAdjacentWeek calls this with an empty title.
     */
    public static LessionFregment InstanceNew(int indexValueOfWeek,String navTitle) {
        LessionFregment fragment = new LessionFregment();
        LessionFregment.indexValueOfWeek=indexValueOfWeek;
        LessionFregment.navTitle=navTitle;

        Log.d(String.valueOf(indexValueOfWeek),"onItemClick:setOnItemClickListener ");
        Log.d(String.valueOf(LessionFregment.navTitle),"navTitle:navTitle ");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_lession_list_main, container, false);

        // The week comes from the selected week's reference ID, not from indexValueOfWeek, so the
        // ID must be a numeric string or parseInt throws.
        int weekNumber = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        // The database is opened only for this one query and closed right after the results are
        // published.
        databaseAccess.open();

        lessionObjs = databaseAccess.getLessionObjects(weekNumber);
        ApplicationManager.getInstance().setLessonObjects(lessionObjs);

        // The total is the size of the list just loaded, so it always matches the lessons this
        // fragment shows.
        ApplicationManager.getInstance().setmTotalLessons(lessionObjs.size());

        databaseAccess.close();

        listView = (ListView) rootView.findViewById(R.id.listView_lession);

        // The adapter gets this fragment along with the lesson list.
        mLessionAdaptor = new LessionAdaptors(this,lessionObjs);
        listView.setAdapter(mLessionAdaptor);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            }
        });


        navTitle.split(":");

        TextView backButtonText = (TextView) rootView.findViewById(R.id.back_button_text);

        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);

        TextView headerSubtitle = (TextView) rootView.findViewById(R.id.header_subtitle);

        backButtonText.setTypeface(MSApplication.getRobotoLight());
        headerTitle.setTypeface(MSApplication.getRobotoMedium());
        headerSubtitle.setTypeface(MSApplication.getRobotoBold());

        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        headerSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        headerTitle.setTextColor(getResources().getColor(R.color.colorBlack));
        headerSubtitle.setTextColor(getResources().getColor(R.color.colorGrey155));

        // For a selected week whose reference ID is "3", the title reads the Week string followed
        // by " 3:".
        headerTitle.setText(getText(R.string.Week)+ " " + ApplicationManager.getInstance().getSelectedWeek().getReferenceID() + ":");
        headerSubtitle.setText(ApplicationManager.getInstance().getSelectedWeek().getWeekTitle());

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.header_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Each press builds a new WeekFragment instead of reusing one.
                fragment = new WeekFragment();
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // These are the mirror of the forward animations: the incoming week list
                    // enters from the left.
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,
                            R.anim.exit_to_right,
                            R.anim.enter_from_right,
                            R.anim.exit_to_left);

                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }

            }
        });

        // Footer
        mPrevButton = (Button) rootView.findViewById(R.id.prev_button);
        mNextButton = (Button) rootView.findViewById(R.id.next_button);

        mPrevButton.setTypeface(MSApplication.getRobotoMedium());
        mNextButton.setTypeface(MSApplication.getRobotoMedium());
        mPrevButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mNextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        mPrevButtonLayout = (RelativeLayout) rootView.findViewById(R.id.prev_button_layout);
        mNextButtonLayout = (RelativeLayout) rootView.findViewById(R.id.next_button_layout);

        mPrevButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToAdjacentWeek(false);
            }
        });

        mNextButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToAdjacentWeek(true);
            }
        });

        // Uses the same weekNumber parsed above, so the footer agrees with the header.
        configurePreviousNextButton(weekNumber);



        return rootView;
    }

    /**
     * Week 1 hides Previous and the last week hides Next. When the total is 1, both are hidden.
     */
    private void configurePreviousNextButton(int weekNumber) {

        if (weekNumber == 1) {
            mPrevButtonLayout.setVisibility(View.GONE);
            mNextButtonLayout.setVisibility(weekNumber == ApplicationManager.getInstance().getTotalWeeks() ? View.GONE : View.VISIBLE);
        } else if (weekNumber == ApplicationManager.getInstance().getTotalWeeks()) {
            mNextButtonLayout.setVisibility(View.GONE);
            mPrevButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mPrevButtonLayout.setVisibility(View.VISIBLE);
            mNextButtonLayout.setVisibility(View.VISIBLE);
        }

        // Both labels are set even when hidden. For week 4 of 10, both layouts are visible and the
        // labels end in 3 and 5. For week 1, the Previous label would end in 0, but that layout is
        // gone.
        mPrevButton.setText((CharSequence) (getText(R.string.Week) + " " + (weekNumber - 1)));
        mNextButton.setText((CharSequence) (getText(R.string.Week) + " " + (weekNumber + 1)));
    }

    private void moveToAdjacentWeek(Boolean next) {

        // The week is read again from ApplicationManager rather than kept in a field, so it
        // reflects any earlier change to the selected week.
        int  weekNumber = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());

        if (next) {
            weekNumber++;
            // Week objects are stored in week order, with week n at position n - 1. From week 3,
            // Next gives 4 and reads get(3). This stays in range only because
            // configurePreviousNextButton hides Next on the last week.
            ApplicationManager.getInstance().setmSelectedWeek(ApplicationManager.getInstance().getWeekObjects().get(weekNumber - 1));


            LessionFregment lessonListFragment = new LessionFregment();
            // The new fragment reads the just-updated selected week in its own onCreateView, so
            // the selected week must be set before this commit.
            lessonListFragment = LessionFregment.InstanceNew(weekNumber, "");
            if (lessonListFragment != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.mainFrame, lessonListFragment);
                fragmentTransaction.commit();
            }


        } else {
            weekNumber--;
            // From week 3, Previous gives 2 and reads get(1). Week 1 never reaches here because
            // its Previous layout is hidden.
            ApplicationManager.getInstance().setmSelectedWeek(ApplicationManager.getInstance().getWeekObjects().get(weekNumber - 1));


            LessionFregment lessonListFragment = new LessionFregment();
            lessonListFragment = LessionFregment.InstanceNew(weekNumber, "");
            if (lessonListFragment != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,
                        R.anim.exit_to_right,
                        R.anim.enter_from_right,
                        R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.mainFrame, lessonListFragment);
                fragmentTransaction.commit();
            }

        }

        // This updates the footer of the outgoing fragment. The replacement configures its own
        // footer when its view is created.
        configurePreviousNextButton(weekNumber);
    }


    /**
     * index is a position in the lesson list. It must be within the adapter's range, because the
     * same index selects the lesson and is passed to SectionFragment.
     */
    public void moveToFragementWithIndex(int index){


        new SectionFragment();
        // The week passed along is the shared static index from the factories, not the reference
        // ID that onCreateView parses.
        fragment = SectionFragment.newInstance(index, indexValueOfWeek, "","");

        // The lesson is stored before the commit, so the SectionFragment can read it from
        // ApplicationManager when its view is built.
        ApplicationManager.getInstance().setmSelectedLesson((LessionObj) mLessionAdaptor.getItem(index));


        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            // These match the Next-week animations: the section screen slides in from the right.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right);

            fragmentTransaction.replace(R.id.mainFrame, fragment);
            fragmentTransaction.commit();
        }

        Log.d("KD","onItemClick:onListItemSelected ");
    }

    protected String getTitle() {
        return null;
    }



    /**
     * Callback type through which a host can receive a single string value from this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String value);
    }
}
