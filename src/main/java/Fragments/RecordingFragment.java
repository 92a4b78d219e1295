/*
 * Shows a word list screen with two buttons that swap the main frame's content: one opens a
 * WordFragment, the other a new RecordingFragment. Each button handler stores its new fragment in
 * the shared fragment field before committing the replacement. The list's row handler reuses
 * whatever that field holds, so a row tap navigates only after a button has set it. The database
 * handle is opened and closed without any query.
 */
package Fragments;

import Adaptors.WordAdaptor;

import DatabaseUtils.DatabaseAccess;

import Models.WordObj;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dk.dk15minutesapp.R;

import java.util.ArrayList;

public class RecordingFragment extends Fragment {
    private ArrayAdapter<String> adapterArray;
    private ListView recordingListView;
    private static int recordingIndex;

    private ArrayList<WordObj> wordObjs;
    private WordAdaptor mWordAdaptor;

    private DatabaseAccess databaseAccess;

    /**
     * Destination shared by the three click handlers: the buttons write it and the row handler
     * reads it. It starts null, so row taps do nothing until a button has been pressed.
     */
    Fragment fragment = null;

    public RecordingFragment() {

    }
    @SuppressWarnings("unused")
    public static RecordingFragment newInstance(int wordIndex) {
        RecordingFragment fragment = new RecordingFragment();

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_word_list_main, container, false);

        // The handle comes from DatabaseAccess.getInstance and is opened and closed straight away,
        // with nothing read between the two calls.
        this.databaseAccess = DatabaseAccess.getInstance(getActivity());
        this.databaseAccess.open();
        this.databaseAccess.close();

        this.recordingListView = (ListView) view.findViewById(R.id.listView_word);
        this.recordingListView.setAdapter(mWordAdaptor);

        // Set listener for the ListView
        this.recordingListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView <?> adapterView, @NonNull View v, int position, long id) {

                // The row position is passed as the log tag, with a fixed message.
                Log.d(String.valueOf(position), "onItemClick:setOnItemClickListener ");
                if (fragment != null) {
                    // getActivity() is only non-null while this fragment is attached; the stored
                    // fragment slides in from the right while this one leaves to the left.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }
                Log.d("KD", "onItemClick:onListItemSelected ");

            }
        });

        Button simplePhrasesBtn = view.findViewById(R.id.simple_phrases);

        simplePhrasesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {

                Log.d("simple Phrase Btn", "onClick: ");
                // Stored in the shared field before the swap, which also gives the row handler a
                // destination.
                fragment =  new WordFragment();

                if (fragment != null) {
                    FragmentTransaction fragmentTransaction =  getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }
            }
        });


        Button recordingBtn = view.findViewById(R.id.your_recordings);

        recordingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {

                Log.d("Your Recordings", "onClick: ");
                // Replaces this screen with a new RecordingFragment, whose own fragment field
                // starts null.
                fragment =  new RecordingFragment();

                if (fragment != null) {
                    FragmentTransaction fragmentTransaction =  getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                }
            }
        });

        return view;
    }
}
