/*
 * Shows the list of weeks and opens the lesson list for the tapped week. onCreateView updates the
 * database, reads the week list, and publishes both the list and its size to ApplicationManager
 * while binding the rows through WeekAdaptors. A row tap stores the tapped week as the selected
 * week and replaces mainFrame with a LessionFregment for the matching 1-based week number.
 */
package Fragments;

import Adaptors.WeekAdaptors;

import DatabaseUtils.DatabaseAccess;

import Managers.ApplicationManager;

import Models.WeekObj;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dk.dk15minutesapp.R;

import java.util.ArrayList;

public class WeekFragment extends Fragment{
    private OnFragmentInteractionListener mListener;

    private ArrayAdapter<String> adapterArray;
    private ListView listView;

    private Toast toast;
    private static int weekIndex;

    private ArrayList<WeekObj> weekObjs;
    private WeekAdaptors mWeekAdaptor;

    private DatabaseAccess databaseAccess;

    Fragment fragment = null;

    public WeekFragment() {

    }

    @SuppressWarnings("unused")
    public static WeekFragment newInstance() {
        WeekFragment fragment = new WeekFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_list_main, container, false);

        this.databaseAccess = DatabaseAccess.getInstance(getActivity());
        // updateDatabase is called before the connection is opened for reading.
        this.databaseAccess.updateDatabase();
        this.databaseAccess.open();
        this.weekObjs = this.databaseAccess.getWeekObjects();
        // The list is handed to ApplicationManager before the connection closes.
        ApplicationManager.getInstance().setWeekObjects(this.weekObjs);
        this.databaseAccess.close();

        listView = view.findViewById(R.id.listView);
        this.mWeekAdaptor = new WeekAdaptors(WeekFragment.this, this.weekObjs);
        listView.setAdapter(this.mWeekAdaptor);
        // The week count becomes the manager's total, derived from the list just loaded.
        ApplicationManager.getInstance().setmTotalWeeks(weekObjs.size());

        // Set listener for the ListView
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View v, int position, long id) {
                moveToFragementWithIndex(position);
                Log.d("KD", "onItemClick:onListItemSelected ");
            }
        });

        return view;
    }


    /**
     * Marks a row as selected in the adaptor, then sets the same adaptor again so the ListView
     * rebuilds its rows with the new selection.
     */
    private void highlightListItem(int position) {
        WeekAdaptors adaptor_lcl = (WeekAdaptors)listView.getAdapter();
        adaptor_lcl.setSelectedItem(position);
        listView.setAdapter(adaptor_lcl);
    }

    public void moveToFragementWithIndex(int index) {
        // Reads the week from the adaptor at the tapped position. The position is 0-based, so the
        // lesson list gets index + 1; for example, the first row opens week 1.
        ApplicationManager.getInstance().setmSelectedWeek((WeekObj) this.mWeekAdaptor.getItem(index));
        new LessionFregment();
        fragment = LessionFregment.InstanceNew(index + 1,"");
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            fragmentTransaction.replace(R.id.mainFrame, fragment);
            fragmentTransaction.commit();
        }
    }

    protected String getTitle() {
        return null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
    }
}
