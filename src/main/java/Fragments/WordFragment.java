/*
 * Lists the words of the section selected in ApplicationManager, loaded from the database by week,
 * lesson and section reference IDs, and lets the user hear the exercise audio, record a voice clip
 * per word, play it back and delete it with a left swipe. Two segments, exercise audio (0) and
 * your recordings (1), are switched by switchButton, which stops playback and swaps the swipe menu
 * creator and the subtitle text. Play all is a chain: in segment 0 playInstructions runs first and
 * its completion calls playAllAudios, which plays the word at mCounter. Each completion then posts
 * mNextStep on mHandler 2000 ms later, and updateUIWithPosition moves the playing flag to that
 * word. mCounter, the mIs… flags and the recorder fields are shared by these callbacks, and
 * stopAudioPlayer clears the completion listener and pending steps so a chain cannot advance after
 * a stop.
 */
package Fragments;

import Adaptors.WordAdaptor;

import DatabaseUtils.DatabaseAccess;

import Managers.ApplicationManager;
import Managers.AudioHelper;
import Managers.CustomTypefaceSpan;
import Managers.LibraryManager;

import Models.SectionObj;
import Models.WordObj;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.R;

import java.io.IOException;
import java.util.ArrayList;

public class WordFragment extends Fragment {

    public ListView listView;

    Fragment fragment = null;

    /**
     * Static, so newInstance and newInstance11 write values that every WordFragment instance sees,
     * and the last call wins.
     */
    private static String lessionListTitleF;
    private static String lessionListTitle;
    private static String currentListViewitem;
    private static int lessionIndex;
    private static int wordIndex;
    private static int weekIndex;
    private static int lessonIndex1;
    private static int count;
    /**
     * Words of the selected section, loaded in onCreateView. A list position is also the index
     * used by the swipe, recording, playback and play-all callbacks, and the adapter shares the
     * same WordObj objects.
     */
    private ArrayList<WordObj> wordObjs;
    private SwipeMenuListView mListView;
    private WordAdaptor mWordAdaptor;
    /**
     * 0 is the exercise audio segment and 1 is your recordings. The value picks the play-all
     * source and whether the play all button is enabled.
     */
    private int mSelectedSegment = 0;
    Button mPlayAllButton;
    /**
     * True while the play-all chain is running and not paused. playAllAudios starts a chain only
     * when this is false and pauses the player when it is true.
     */
    private boolean mIsPlayingAll = false;
    /**
     * Set when pausing if the player is silent, meaning the pause fell in the 2000 ms gap between
     * words. Resuming then reposts mNextStep instead of resuming the player.
     */
    private boolean mIsPaused = false;
    private boolean mIsRecording = false;
    /**
     * Recomputed by checkPlayAllVisibility and true only when every word has a recording. It
     * enables play all in segment 1 and makes that segment play the user's files.
     */
    private boolean mIsAllRecorded = false;
    private boolean mIsInstructions = false;
    /**
     * Decides what a play all tap does. When false the tap starts a new chain; when true it
     * toggles pause and resume. The flag is cleared when the chain finishes or the segment
     * changes.
     */
    private boolean mIsAudioStarted = false;
    /**
     * Position being recorded, or -1. Stopping uses this value rather than the tapped row, so the
     * clip is always saved for the word it was started on.
     */
    public int mRecordingIndex = -1;
    /**
     * Index of the word play all is on, from 0 up to wordObjs.size(). stopAudioPlayer sets it to
     * -1 when it stops a playing chain, and switchButton resets it to 0 afterwards.
     */
    private int mCounter = 0;
    private DatabaseAccess databaseAccess;
    /**
     * Mirrors the segment button last tapped: false after the exercise button and true after the
     * recordings button.
     */
    public boolean checkBtnPressed;
    public boolean isCheckMediaPlayer;

    Button mYourRecordingButton;
    Button mExerciseAudioButton;


    private TextView mHeaderSubtitle;
    private ArrayAdapter<String> adapterArray;

    /**
     * List scroll state saved when a recording starts and restored and cleared when it stops, so
     * the list returns to the same place.
     */
    Parcelable mListViewState;

    /**
     * Example: index 0 stores wordIndex 1. Every argument goes into a static field, not an
     * arguments Bundle, before a new fragment is returned.
     */
    public static WordFragment newInstance(int index, int indexOfWeek, int lessonIndex, String lessionListTitleF, String newListViewItem,String currentListViewitem) {
        wordIndex = index + 1;
        weekIndex = indexOfWeek;
        lessonIndex1 = lessonIndex;
        Log.d(String.valueOf(wordIndex), "LessionFregment: indexValueOfWeek");
        WordFragment.lessionListTitleF = lessionListTitleF;
        WordFragment.lessionListTitle = newListViewItem;
        WordFragment.currentListViewitem = currentListViewitem;

        return new WordFragment();

    }

    /**
     * Stores index + 1 in the static lessionIndex, for example 4 becomes 5.
     */
    public static WordFragment newInstance11(int index) {
        lessionIndex = index + 1;
        Log.d(String.valueOf(lessionIndex), "LessionFregment: indexValueOfWeek");

        return new WordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("KD", "onItemClick:SecondFragmentbundle ");
        super.onCreate(savedInstanceState);


        // Runtime permissions exist only from API 23. Request code 200 is also used when
        // recordingButtonPressed finds the microphone permission missing.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M))
            requestPermissions(permissions, 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_word_list_main, container, false);


        databaseAccess = DatabaseAccess.getInstance(getActivity());
        //open the database connection.
        databaseAccess.open();
        // Reference IDs are held as strings. Integer.parseInt throws NumberFormatException on a
        // non-numeric value, so the selected week, lesson and section must carry numeric IDs
        // before this view is created.
        int weekRefID = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());
        int lessonRefID = Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID());
        int sectionRefID = Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID());
        // The query runs between open and close, so the word list is read once each time the view
        // is created.
        wordObjs = databaseAccess.getTwoWordsObjects(weekRefID,lessonRefID,sectionRefID);
        databaseAccess.close();

        mListView = view.findViewById(R.id.listView_word);
        // Overwritten by DIRECTION_LEFT further down before the view is returned.
        mListView.setSwipeDirection(0);
        // The adapter receives this fragment and the same list object that the callbacks below
        // index by position.
        mWordAdaptor = new WordAdaptor(this, wordObjs);
        mListView.setAdapter(mWordAdaptor);
        // Singleton. Its getCorrectPlayer is the player used for instructions, play all and
        // playback of a recorded word.
        mAudioHelper = AudioHelper.getInstance();

//set up swipe menu item 1
        mNoActionMenuCreator = new SwipeMenuCreator() {

            // In the exercise segment every row gets one red item of width 0, so a swipe reveals
            // no visible action.
            @Override
            public void create(SwipeMenu menu) {


                createMenu2(menu);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item4 = new SwipeMenuItem(MSApplication.getContext());
                item4.setBackground(new ColorDrawable(Color.RED));

                item4.setTitle("");

                item4.setTitleColor(Color.WHITE);
                item4.setTitleSize(10);
                item4.setWidth(0);
                menu.addMenuItem(item4);

            }
        };


        //set up swipe menu item 2
        mDeleteMenuCreator = new SwipeMenuCreator() {

            // menu.getViewType() is the row's adapter view type. Type 0 gets a visible Delete
            // item; type 1 and any other type get the zero-width item.
            @Override
            public void create(SwipeMenu menu) {
                // create "Audio Delete" item
                int itemType = menu.getViewType();


                switch (itemType) {
                    case 0:
                        createMenu1(menu);
                        break;
                    case 1:
                        createMenu2(menu);
                        break;
                    default:
                        createMenu2(menu);
                        break;
                }
            }

            private void createMenu1(SwipeMenu menu) {

                SwipeMenuItem item1 = new SwipeMenuItem(MSApplication.getContext());
                item1.setBackground(new ColorDrawable(android.graphics.Color.RED));

                item1.setTitle((String) getText(R.string.Delete));

                item1.setTitleColor(Color.WHITE);
                item1.setTitleSize(10);
                // The dp55 dimension is returned in pixels as a float and rounded to an int width.
                item1.setWidth(Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp55)));
                menu.addMenuItem(item1);

            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(MSApplication.getContext());
                item2.setBackground(new ColorDrawable(Color.RED));

                item2.setTitle("");

                item2.setTitleColor(Color.WHITE);
                item2.setTitleSize(10);
                item2.setWidth(0);
                menu.addMenuItem(item2);

            }

        };

        // The view opens in the exercise segment, so it starts with the no-action menu.
        // switchButton and updateAdaptorAfterRecording swap creators later.
        mListView.setMenuCreator(mNoActionMenuCreator);
        mListView.setSwipeDirection(mListView.DIRECTION_LEFT);
        // set menu item click listener
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Each creator adds a single item, so a tap on it arrives as index 0.
                switch (index) {

                    case 0:

                        Log.d("Audio file deleted", "onMenuItemClick: ");

                        // The clip is removed in three places: the file on disk, the database flag
                        // and the in-memory flag. Keeping all three in step lets
                        // recordingButtonPressed treat the row as unrecorded again.
                        ApplicationManager.getInstance().deleteAudioFile(wordObjs.get(position));
                        databaseAccess.updateWordAudioStatus(false, wordObjs.get(position));
                        wordObjs.get(position).setWordIsRecorded(false);
                        // Recomputes mIsAllRecorded, so play all becomes disabled in segment 1 as
                        // soon as any word loses its clip. The adapter is then reattached with the
                        // delete menu.
                        updateListAfterRecording();
                        updateAdaptorAfterRecording();


                        break;

                    case 1:

                        return false;

                }

                return true;
            }
        });


        // Row taps only log. Recording and playback start from the adapter's own controls through
        // recordingButtonPressed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d(String.valueOf(position), "onItemClick:setOnItemClickListener ");
                Log.d("KD", "onItemClick:onListItemSelected ");
            }
        });

        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {

            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) { // swipe end


            }
        });


        TextView backButtonText = view.findViewById(R.id.back_button_text);
        TextView headerTitle = view.findViewById(R.id.header_title);
        TextView headerSubtitle = view.findViewById(R.id.header_subtitle);

        if (ApplicationManager.getInstance().isPronRequired()) {

            // When pronunciation is required, Arabic titles get the spannable built by
            // ApplicationManager, and other titles are shown in capitals. Otherwise the plain
            // title is used.
            if (ApplicationManager.getInstance().isPronRequired()) {

                if (ApplicationManager.getInstance().isArabic()) {
                    headerSubtitle.setText(ApplicationManager.getInstance().getArabicSpannableString(ApplicationManager.getInstance().getSelectedLesson().getFlessionTitle()));
                } else {
                    headerSubtitle.setAllCaps(true);
                    headerSubtitle.setText(ApplicationManager.getInstance().getSelectedLesson().getFlessionTitle());
                }

            }
        } else {
            headerSubtitle.setText(ApplicationManager.getInstance().getSelectedLesson().getFlessionTitle());

        }
        TextView headerSubsubtitle = view.findViewById(R.id.header_subsubtitle);

        backButtonText.setTypeface(MSApplication.getRobotoLight());
        headerTitle.setTypeface(MSApplication.getRobotoMedium());
        headerSubtitle.setTypeface(MSApplication.getRobotoBold());
        headerSubsubtitle.setTypeface(MSApplication.getRobotoRegular());

        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        headerSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        headerSubsubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        headerSubsubtitle.setText(ApplicationManager.getInstance().getSelectedLesson().getLessionTitle());


        headerSubtitle.setTextColor(getResources().getColor(R.color.colorGrey155));
        headerTitle.setTextColor(getResources().getColor(R.color.colorBlack));

        // The header reads, for example, "Week 3: Lesson 2:" and is built only when at least one
        // of the two IDs is non-null.
        if (ApplicationManager.getInstance().getSelectedWeek().getReferenceID() != null || ApplicationManager.getInstance().getSelectedLesson().getReferenceID() != null) {
            // Week title
            String week = getText(R.string.Week) + " " + ApplicationManager.getInstance().getSelectedWeek().getReferenceID() + ":";
            String lesson = " " + getText(R.string.Lesson) + " " + ApplicationManager.getInstance().getSelectedLesson().getReferenceID() + ":";

            SpannableString spannableString = new SpannableString(week + lesson);
            // The span starts after the week part, so
            // for "Week 3:" + " Lesson 2:" only " Lesson 2:" is drawn light and grey.
            spannableString.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoLight(), getResources().getColor(R.color.colorGrey155)), week.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            headerTitle.setText(spannableString);
        }

        ImageButton backButton = view.findViewById(R.id.header_back_button);
        // Stops audio before leaving, so no completion or delayed step runs against this fragment.
        // The SectionFragment then replaces it in mainFrame with a left-to-right slide.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment = new SectionFragment();

                if (fragment != null) {
                    stopAudioPlayer();

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    transaction.replace(R.id.mainFrame, fragment);
                    transaction.commit();
                }
            }
        });

        // Add title and subtitle and Your Recording subtitle
        String title;
        // Stays empty unless the section's time span holds only digits. Example: "1" gives "(1
        // <MIN_S>)" and "5" gives "(5 <MIN_P>)".
        String timeSpan = "";

        SectionObj sectionObj = ApplicationManager.getInstance().getSelectedSection();

        if (TextUtils.isDigitsOnly(sectionObj.getTimeSpan())) {
            Integer timespan = Integer.parseInt(sectionObj.getTimeSpan());

            if (timespan == 1) {
                timeSpan = "(" + timespan + " " + getText(R.string.MIN_S) + ")";
            } else {
                timeSpan = "(" + timespan + " " + getText(R.string.MIN_P) + ")";
            }
        }

        TextView headerTitleTextView = view.findViewById(R.id.word_header_title);
        headerTitleTextView.setTypeface(MSApplication.getRobotoMedium());
        headerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        headerTitleTextView.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorBlack));

        title = sectionObj.getSectionTitle();
        // Section title and time span are combined into one styled string by ApplicationManager.
        headerTitleTextView.setText(ApplicationManager.getInstance().getArabicSpannableStringForSection(title, timeSpan, false));

        mHeaderSubtitle = view.findViewById(R.id.word_header_subtitle);
        mHeaderSubtitle.setTypeface(MSApplication.getRobotoRegular());
        mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
        mHeaderSubtitle.setVisibility(View.VISIBLE);

        // Initial text for segment 0. In segment 1, applyRecordingAdvice replaces it with the
        // tap-to-record or tap-to-play advice.
        mHeaderSubtitle.setText(getText(R.string.Section_Title));


        // Exercise Audio Button
        mExerciseAudioButton = view.findViewById(R.id.simple_phrases);
        mExerciseAudioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mExerciseAudioButton.setTypeface(MSApplication.getRobotoRegular());
        mExerciseAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is cleared before switching, and switchButton does nothing if segment 0
                // is already selected.
                checkBtnPressed =false;
                switchButton(0);
                Log.d("simple Phrase Btn", "onClick: ");
            }
        });


        // Your Recordings Button
        mYourRecordingButton = view.findViewById(R.id.your_recordings);
        mYourRecordingButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mYourRecordingButton.setTypeface(MSApplication.getRobotoRegular());
        mYourRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("Your Recordings", "onClick:");
                switchButton(1);
                checkBtnPressed =true;
            }
        });


        // Play All Button
        mPlayAllButton = view.findViewById(R.id.word_play_btn);
        // getImage turns the drawable name into a resource id. false is passed whenever playback
        // is idle or paused, and true while it runs.
        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
        mPlayAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First tap starts a chain; later taps toggle pause and resume until the chain
                // ends or the segment changes.
                if (mIsAudioStarted) {
                    if (mIsPlayingAll == true) {

                        mIsPlayingAll = false;
                        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
                        // Paused in the pause between words: the next word is held until resumed.
                        mIsPaused = !mAudioHelper.getCorrectPlayer().isPlaying();
                        // Dropping the pending step holds the chain on the current word. A resume
                        // from the gap reposts mNextStep, which plays the word at mCounter.
                        mHandler.removeCallbacksAndMessages(null);
                        mAudioHelper.pauseMediaPlayer();

                    } else {

                        mIsPlayingAll = true;
                        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(true)));
                        if (mIsPaused) {
                            mHandler.postDelayed(mNextStep, 2000);
                        } else {
                            mAudioHelper.resumeMediaPlayer();
                        }


                    }
                } else {

                    mIsAudioStarted = true;
                    mIsInstructions = true;

                    // Segment 0 plays the instructions first, and their completion calls
                    // playAllAudios. Segment 1 goes straight to the words, and mIsPlayingAll must
                    // be false there or playAllAudios would pause instead of start.
                    if (getSelectedSegmentIndex() == 0) {
                        playInstructions();

                    } else {
                        mIsPlayingAll = false;
                        playAllAudios();

                    }
                    mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(true)));


                }
            }
        });


        return view;
    }



    /**
     * Starts the chain at mCounter when idle, or pauses the player when already playing. Segment 1
     * with every word recorded plays the user's files; otherwise it plays the exercise audio under
     * the book's second-language folder. The file name comes from getAudioFileName of the word in
     * both cases.
     */
    public void playAllAudios() {

        if (mIsPlayingAll == false) {

            mIsPlayingAll = true;
            mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(true)));

            // Start playing when play all is selected forst time
            mAudioHelper.getCorrectPlayer().start();
            if (mIsAllRecorded && mSelectedSegment == 1)
                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
            else
                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));

            // Marks the first word of this run as playing so its row is highlighted.
            updateUIWithPosition(mCounter);

            // The row of the word at mCounter, when it is on screen.
            View playingRow = mListView.getChildAt(mCounter - mListView.getFirstVisiblePosition());
            if (playingRow != null) ((TextView) playingRow.findViewById(R.id.wordTitleF)).setTextColor(Color.BLUE);

            if (mAudioHelper.getCorrectPlayer() != null) {
                // One listener drives the whole chain. Each completion advances mCounter and
                // either schedules the next word or ends the run.
                mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        // Example with 3 words: completing word 0 gives mCounter 1 and schedules
                        // word 1 after 2000 ms. Completing word 2 gives mCounter 3, which equals
                        // the size and ends the run.
                        mCounter++;


                        if (mCounter < wordObjs.size()) {
                            try {
                                // The Handler is bound to the Looper of the thread that made this
                                // fragment; stopAudioPlayer drops what is pending on it.
                                mHandler.postDelayed(mNextStep = new Runnable() {

                                    @Override
                                    public void run() {
                                        updateUIWithPosition(mCounter);

                                        if (mIsAllRecorded && mSelectedSegment == 1)
                                            mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                        else
                                            mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));


                                    }
                                }, 2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else if (mCounter == wordObjs.size()) {

                            updateUIWithPosition(mCounter);

                            mCounter = 0;
                            mIsPlayingAll = false;
                            mIsAudioStarted = false;
                            mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));

                        }
                    }
                });
            }
        } else {

            // Second call while playing: pauses the player directly and shows the play icon.
            // mIsPaused is not set on this path.
            mIsPlayingAll = false;
            mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
            mAudioHelper.getCorrectPlayer().pause();

        }


    }

    // for Setting Color accordingly when change from simple phrases & your recording

    private void switchButton(int type) {

        // Tapping the segment that is already selected is ignored, so playback and state are not
        // reset.
        if (type == mSelectedSegment) {
            return;
        }

        // Playback is stopped and mCounter is reset before the segment changes. stopAudioPlayer
        // can leave mCounter at -1, and without the reset to 0 playAllAudios would read
        // wordObjs.get(-1).
        stopAudioPlayer();
        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
        mIsAudioStarted = false;
        mCounter = 0;

        if (type == 0) {
            mSelectedSegment = 0;

            mHeaderSubtitle.setVisibility(View.VISIBLE);

            mExerciseAudioButton.setBackgroundColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));
            mExerciseAudioButton.setTextColor(Color.WHITE);

            mYourRecordingButton.setBackgroundColor(Color.TRANSPARENT);
            mYourRecordingButton.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));

            // Exercise segment: plain list with the no-action swipe menu and the section title as
            // subtitle.
            mListView.setAdapter(mWordAdaptor);
            mListView.setMenuCreator(mNoActionMenuCreator);
            mListView.setSwipeDirection(mListView.DIRECTION_LEFT);

            mHeaderSubtitle.setText(getText(R.string.Section_Title));


        } else if (type == 1) {

            mSelectedSegment = 1;
            mHeaderSubtitle.setVisibility(View.VISIBLE);

            mYourRecordingButton.setBackgroundColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));
            mYourRecordingButton.setTextColor(Color.WHITE);

            mExerciseAudioButton.setBackgroundColor(Color.TRANSPARENT);
            mExerciseAudioButton.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));
            // Recordings segment: delete swipe menu and the recording advice in the subtitle.
            updateAdaptorAfterRecording();
            applyRecordingAdvice(false);
        }

        // Re-evaluates play all enablement for the new segment and refreshes the rows.
        updateListAfterRecording();
    }

    /**
     * Reattaching the adapter redraws every row. The delete creator is set and the subtitle is
     * reset to the idle advice. It is called after a delete, after a recording is saved, from
     * stopAudioPlayer, and when entering segment 1.
     */
    public void updateAdaptorAfterRecording() {
        mListView.setAdapter(mWordAdaptor);
        mListView.setMenuCreator(mDeleteMenuCreator);
        mListView.setSwipeDirection(mListView.DIRECTION_LEFT);
        applyRecordingAdvice(false);
    }

    AudioHelper mAudioHelper;
    /**
     * Created when the fragment object is built. It carries the 2000 ms next-word steps that pause
     * and stop remove.
     */
    Handler mHandler = new Handler();
    /** The last delayed step of play-all, posted again when it is resumed from a pause between words. */
    Runnable mNextStep;

    /**
     * The output path is the recorded directory plus the word's audio file name, the same path
     * used for playback, deletion and the play-all source in segment 1. MediaRecorder requires the
     * source before the output format and the format before the encoder and output file, which is
     * the order used here.
     */
    public void startAudioRecording(int position) {


        OUTPUT_FILE = ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(position));

        // Any previous recorder reference is dropped, so a fresh recorder is always built for this
        // word.
        mediaRecorder = null;
        // The subtitle switches to the stop-recording advice before the recorder starts.
        applyRecordingAdvice(true);
        Log.d("Temp_Method", "tempFunction: ");
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(OUTPUT_FILE);
            System.out.println("Recording OutPut file :: " + OUTPUT_FILE);
            Log.d(String.valueOf(position), "tempFunction: position");

        }
        recordFile(position);
    }

    /**
     * prepare must succeed before start; a failure is logged, the recorder is released and
     * mediaRecorder is left null, so the caller does not enter the recording state.
     */
    public void recordFile(int position) {
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    /**
     * Non-null only from a successful start until stop or release. recordingButtonPressed reads
     * this to decide whether recording actually began.
     */
    public MediaRecorder mediaRecorder = null;
    /**
     * A player separate from AudioHelper's, used only by mediaPlayerPlaying.
     */
    public MediaPlayer myPlayer;
    public String OUTPUT_FILE = null;
    /**
     * Requested on API 23+ in onCreate and again when the microphone permission is found missing.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String[] recordingID = {"/storage/emulated/0/0voice.m4a", "/storage/emulated/0/1voice.m4a", "/storage/emulated/0/2voice.m4a", "/storage/emulated/0/3voice.m4a"};

    /**
     * Plays the word's recorded file on myPlayer. An existing player is reset first because
     * MediaPlayer accepts setDataSource only in its idle state. Any failure is printed and skips
     * the toast.
     */
    public void mediaPlayerPlaying(int position) {

        OUTPUT_FILE = ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(position));
        try {
            if (myPlayer == null) {
                myPlayer = new MediaPlayer();
            } else {
                myPlayer.reset();

            }
            myPlayer.setDataSource(OUTPUT_FILE);
            myPlayer.prepare();
            myPlayer.start();
            Toast.makeText(getActivity().getApplicationContext(), "Start play the recording...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAudioRecording(int position) {
        try {
            isCheckMediaPlayer = false;
            applyRecordingAdvice(false);
            // If stop is called too soon after start, MediaRecorder throws a RuntimeException; the
            // catch then releases the recorder and skips the lines below, so the word stays marked
            // unrecorded in memory and in the database.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            // Only reached when stop succeeded. The in-memory flag and the database are both set,
            // and the list and adapter are then refreshed.
            wordObjs.get(position).setWordIsRecorded(true);
            databaseAccess.updateWordAudioStatus(true, wordObjs.get(position));
            updateListAfterRecording();
            updateAdaptorAfterRecording();
            Toast.makeText(getActivity().getApplicationContext(), "Saving....", Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (mediaRecorder != null) mediaRecorder.release();
            mediaRecorder = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (mediaRecorder != null) mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    /**
     * Example: 10 dp at a density of 2.0 gives 20 px. The cast truncates any fraction.
     */
    private int dp2px(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Looks up a drawable by name in the app package. getIdentifier returns 0 when no drawable has
     * that name.
     */
    public int getImage(String imageName) {

        return MSApplication.getContext().getResources().getIdentifier(imageName, "drawable", MSApplication.getContext().getPackageName());
    }

    /**
     * Moves the playing flag. Index 0 marks the first word; an index equal to the size only clears
     * the last word; any other index clears index - 1 and marks index. Example with 3 words: index
     * 1 clears word 0 and marks word 1, and index 3 clears word 2. The adapter gets a new list
     * holding the same word objects.
     */
    public void updateUIWithPosition(int index) {  // called when word is started all the play audio

        {
            if (index == 0) {
                wordObjs.get(index).setWordPlaying(true);
                mWordAdaptor.updateWords(new ArrayList<WordObj>(wordObjs));

                return;
            } else if (index == wordObjs.size()) {
                wordObjs.get(index - 1).setWordPlaying(false);
                mWordAdaptor.updateWords(new ArrayList<WordObj>(wordObjs));
                mWordAdaptor.notifyDataSetChanged();
                return;
            } else {
                wordObjs.get(index - 1).setWordPlaying(false);
                wordObjs.get(index).setWordPlaying(true);
                mWordAdaptor.updateWords(new ArrayList<WordObj>(wordObjs));
            }

        }

    }


    /**
     * Recomputes mIsAllRecorded first. Segment 0 always enables play all. Segment 1 enables it
     * only when every word is recorded, and otherwise disables it at half opacity. The rows are
     * refreshed in both cases.
     */
    public void updateListAfterRecording() {
        {
            checkPlayAllVisibility();

            if (mSelectedSegment == 0) {
                mPlayAllButton.setEnabled(true);
                mPlayAllButton.setAlpha(Float.parseFloat("1"));

            } else {
                if (mIsAllRecorded) {
                    mPlayAllButton.setEnabled(true);
                    mPlayAllButton.setAlpha(Float.parseFloat("1"));
                } else {

                    mPlayAllButton.setEnabled(false);
                    mPlayAllButton.setAlpha(Float.parseFloat("0.5"));
                }
            }

            mWordAdaptor.updateWords(new ArrayList<WordObj>(wordObjs));
        }
    }

    //Helper method
    public int getSelectedSegmentIndex() {
        return mSelectedSegment;
    }

    /**
     * A recorded word plays its clip through AudioHelper. An unrecorded word toggles recording:
     * the first tap starts it and the next tap on any unrecorded row stops and saves the clip at
     * mRecordingIndex.
     */
    public void recordingButtonPressed(int position) {
        WordObj wordObj = wordObjs.get(position);
        if (wordObj.isWordIsRecorded()) {
            // Playing user's recording
            mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObj));
        } else {

            // Start recording implementation here
            if (mIsRecording == false) {
                // Without the microphone right the recorder cannot start; it is asked for again.
                if (ContextCompat.checkSelfPermission(MSApplication.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 200);
                    return;
                }
                startAudioRecording(position);
                // A recorder that could not start is left null, and nothing is being recorded.
                mIsRecording = mediaRecorder != null;
                mRecordingIndex = mIsRecording ? position : -1;
                applyRecordingAdvice(mIsRecording);
                // Saved so the list can be put back at the same scroll place when the recording is
                // stopped.
                mListViewState = mListView.onSaveInstanceState();
            } else {
                mIsRecording = false;
                stopAudioRecording(mRecordingIndex);

                // Restores the scroll state saved when this recording started, then clears it and
                // the recording index.
                mListView.onRestoreInstanceState(mListViewState);
                mListViewState = null;
                mRecordingIndex = -1;
            }
        }
        updateListAfterRecording();
    }

    /**
     * Stops at the first unrecorded word. An empty list leaves the result true.
     */
    private void checkPlayAllVisibility() {
        mIsAllRecorded = true;
        for (int i = 0; i < wordObjs.size(); i++) {
            WordObj wordObj = wordObjs.get(i);
            if (wordObj.isWordIsRecorded() == false) {
                mIsAllRecorded = false;
                break;
            }
        }
    }

    public Boolean getPlayAllVisiblity() {
        return mIsAllRecorded;
    }


    /**
     * Both are built in onCreateView. switchButton and updateAdaptorAfterRecording choose which
     * one the list uses.
     */
    public SwipeMenuCreator mNoActionMenuCreator;
    public SwipeMenuCreator mDeleteMenuCreator;


    private void stopAudioPlayer() {

        // The null check covers calls before onCreateView has set mAudioHelper. When the player
        // was playing it is stopped, every word's playing flag is cleared and mCounter becomes -1.
        if (mAudioHelper != null) {
            if (mAudioHelper.getCorrectPlayer().isPlaying()) {
                mAudioHelper.getCorrectPlayer().stop();
                if (mCounter != -1) {

                    for (int i = 0; i < wordObjs.size(); i++) {
                        WordObj wordObj = wordObjs.get(i);
                        wordObj.setWordPlaying(false);
                    }

                    mCounter = -1;
                }
            }
            // reset runs whether or not audio was playing, so the shared player is left idle for
            // the next playCustom.
            mAudioHelper.getCorrectPlayer().reset();
            // Clearing the completion listener and the delayed steps stops a play-all or
            // instructions chain from advancing after the stop.
            mAudioHelper.getCorrectPlayer().setOnCompletionListener(null);
            mHandler.removeCallbacksAndMessages(null);
            mWordAdaptor.updateWords(new ArrayList<WordObj>(wordObjs));
            updateAdaptorAfterRecording();
        }
    }

    /**
     * Builds HTML whose img tags are resolved by ImageGetter. When idle it shows "Tap [add icon]
     * To_Record", or "Tap [play icon] To_Play" once the section is completed. While recording it
     * shows the stop icon with To_Save_Recording.
     */
    private void applyRecordingAdvice(Boolean isRecordingStarted) {

        if (isRecordingStarted == false) {

            String adviceText = getText(R.string.Tap) + " <img src='ui_add_recording_icon_advice_note.png' /> " + getText(R.string.To_Record);

            if (ApplicationManager.getInstance().isSectionCompleted(ApplicationManager.getInstance().getSelectedSection())) {
                // The play icon's name comes from ApplicationManager and must be one of the week
                // 01 to 12 names that ImageGetter maps, or no icon is drawn.
                adviceText = getText(R.string.Tap) + " <img src='" + ApplicationManager.getInstance().getPlayAllAdviceImageNameAndIsPause(false) + ".png' /> " + getText(R.string.To_Play);
            }

            mHeaderSubtitle.setText(Html.fromHtml(adviceText, new ImageGetter(), null));
        } else {
            String adviceText = getText(R.string.Tap) + " <img src='ui_stop_recording_icon_advice_note.png' /> " + getText(R.string.To_Save_Recording);
            mHeaderSubtitle.setText(Html.fromHtml(adviceText, new ImageGetter(), null));
        }
    }

    /**
     * Maps each known img source name to its drawable, and returns null for any other name. Every
     * icon is sized to a 12 dp square so it sits within the line of text.
     */
    private class ImageGetter implements Html.ImageGetter {


        @Override
        public Drawable getDrawable(String source) {

            int id;

            if (source.equals("ui_add_recording_icon_advice_note.png")) {
                id = R.drawable.ui_add_recording_icon_advice_note;
            } else if (source.equals("ui_stop_recording_icon_advice_note.png")) {
                id = R.drawable.ui_stop_recording_icon_advice_note;
            } else if (source.equals("ui_play_button_advice_week_01.png")) {
                id = R.drawable.ui_play_button_advice_week_01;
            } else if (source.equals("ui_play_button_advice_week_02.png")) {
                id = R.drawable.ui_play_button_advice_week_02;
            } else if (source.equals("ui_play_button_advice_week_03.png")) {
                id = R.drawable.ui_play_button_advice_week_03;
            } else if (source.equals("ui_play_button_advice_week_04.png")) {
                id = R.drawable.ui_play_button_advice_week_04;
            } else if (source.equals("ui_play_button_advice_week_05.png")) {
                id = R.drawable.ui_play_button_advice_week_05;
            } else if (source.equals("ui_play_button_advice_week_06.png")) {
                id = R.drawable.ui_play_button_advice_week_06;
            } else if (source.equals("ui_play_button_advice_week_07.png")) {
                id = R.drawable.ui_play_button_advice_week_07;
            } else if (source.equals("ui_play_button_advice_week_08.png")) {
                id = R.drawable.ui_play_button_advice_week_08;
            } else if (source.equals("ui_play_button_advice_week_09.png")) {
                id = R.drawable.ui_play_button_advice_week_09;
            } else if (source.equals("ui_play_button_advice_week_10.png")) {
                id = R.drawable.ui_play_button_advice_week_10;
            } else if (source.equals("ui_play_button_advice_week_11.png")) {
                id = R.drawable.ui_play_button_advice_week_11;
            } else if (source.equals("ui_play_button_advice_week_12.png")) {
                id = R.drawable.ui_play_button_advice_week_12;
            } else {
                return null;
            }

            Drawable d = getResources().getDrawable(id);
            // Html.fromHtml draws an image only if its bounds are set, so the width and height are
            // fixed here from the dp12 dimension.
            d.setBounds(0, 0, Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp12)), Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp12)));
            return d;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Playback is stopped when the view goes away, so completion callbacks no longer update
        // this fragment's list or button; a recording in progress and the own player are released.
        stopAudioPlayer();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (myPlayer != null) {
            myPlayer.release();
            myPlayer = null;
        }

        Log.d("Tag", "FragmentA.onDestroyView() has been called.");
    }


    /**
     * Sets the same playing flag on every word, then refreshes play all enablement and the rows.
     */
    public void applyPlayAllStatus(Boolean isPlaying) {

        for (int i = 0; i < wordObjs.size(); i++) {
            if (isPlaying) {
                wordObjs.get(i).setWordPlaying(true);
            } else {
                wordObjs.get(i).setWordPlaying(false);
            }
        }
        updateListAfterRecording();
    }

    /**
     * Plays the instructions file from the exercise audio folder and colours the subtitle blue
     * (74, 144, 226) while it sounds. The completion restores grey, clears the listener so it
     * cannot fire again, and calls playAllAudios. mIsPlayingAll is false at that point, so
     * playAllAudios starts the words at mCounter and installs its own listener.
     */
    public void playInstructions() {
        mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileNameForInstructions(true));
        mHeaderSubtitle.setTextColor(Color.rgb(74, 144, 226));

        mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
                mIsInstructions = false;
                mIsPlayingAll = false;
                mAudioHelper.getCorrectPlayer().setOnCompletionListener(null);
                playAllAudios();

            }
        });
    }
}
