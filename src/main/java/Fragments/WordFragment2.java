/*
 * Shows the words of the section selected in ApplicationManager, loaded once from the database
 * when the view is built, and lets the user hear them, record them and delete recordings from a
 * swipe menu. Two segments share one list and adapter: segment 0 plays exercise audio and spoken
 * instructions, segment 1 plays the user's recordings, and switchButton moves between them after
 * stopping any playback. Play-all walks the list with mCounter, starting each word from the
 * previous one's MediaPlayer completion listener and a 2-second Handler delay, while
 * mIsAudioStarted, mIsPlayingAll and mIsPaused drive the three-state play button. Recording
 * toggles a MediaRecorder per word and then writes the recorded flag to the word and the database.
 * onCreateView must run first, since most other methods use the list, adapter, views and
 * AudioHelper it sets up.
 */
package Fragments;

import Adaptors.WordAdaptor2;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WordFragment2 extends Fragment {

    private ArrayAdapter<String> adapterArray;
    Fragment fragment =null;
    public ListView listView;
    /**
     * These fields are static, so each call to newInstance or newInstance11 overwrites the values
     * seen by every instance of this fragment in the process.
     */
    private static int weekIndex, lessonIndex,lessonIndex1,wordIndex;
    private static String lessionListTitleF, lessionListTitle,currentListViewitem;

    private TextView mHeaderSubtitle;
    private SwipeMenuListView mListView;
    Button mExerciseAudioButton;
    Button mYourRecordingButton;
    Button mPlayAllButton;
    /**
     * Segment index: 0 is the exercise audio segment and 1 is the your-recordings segment; only
     * switchButton changes it, and getSelectedSegmentIndex reads it.
     */
    private int mSelectedSegment = 0;
    /**
     * True while play-all is running and not paused; the play button's click handler flips it to
     * pause and resume.
     */
    private boolean mIsPlayingAll = false;
    /**
     * Set on pause only when the player was not playing, meaning play-all was inside the 2-second
     * gap between words; resume then reposts mNextStep instead of resuming the player.
     */
    private boolean mIsPaused = false;
    /**
     * True between a successful recorder start and the next stop press, so the same record button
     * acts first as start and then as stop.
     */
    private boolean mIsRecording = false;
    /**
     * Result of checkPlayAllVisibility, which updateListAfterRecording uses to enable or dim the
     * play-all button in segment 1.
     */
    private boolean mIsAllRecorded = false;
    /**
     * True from the first play-all press until the list ends or the segment is switched; while it
     * is false, the next press starts from the beginning instead of pausing.
     */
    private boolean mIsAudioStarted = false;
    /**
     * Index of the word being recorded, or -1 when no recording runs; the stop path uses this
     * value, not the row that was tapped.
     */
    public int mRecordingIndex = -1;
    /**
     * Index of the current word during play-all; it reaches wordObjs.size() at the end and is then
     * reset to 0, and stopAudioPlayer sets it to -1 when it stops a playing player.
     */
    private int mCounter = 0;
    AudioHelper mAudioHelper;
    /**
     * Created on the thread that builds the fragment, so posted steps run on that thread's looper;
     * removeCallbacksAndMessages(null) cancels every pending step at once.
     */
    Handler mHandler = new Handler();
    /** The last delayed step of play-all, posted again when it is resumed from a pause between words. */
    Runnable mNextStep;

    public SwipeMenuCreator mNoActionMenuCreator;
    public SwipeMenuCreator mDeleteMenuCreator;

    private WordAdaptor2 mWordAdaptor;
    private DatabaseAccess databaseAccess;

    /**
     * Scroll state of the list, saved when a recording starts and restored when it stops, because
     * the stop path sets the adapter again and that resets the list's position.
     */
    Parcelable mListViewState;
    private ArrayList<WordObj> wordObjs;
    public MediaRecorder mediaRecorder = null;
    /**
     * Path of the last recording started or played, built from the recorded-audio directory plus
     * the word's audio file name; playAllAudios checks the same path, so a saved recording plays
     * in preference to the exercise audio.
     */
    public String OUTPUT_FILE = null;

    /**
     * A player kept apart from AudioHelper's, used only by mediaPlayerPlaying and reused through
     * reset; onDestroyView releases it.
     */
    public MediaPlayer myPlayer;
    /**
     * False after the exercise audio button is pressed and true after the your-recordings button.
     */
    public boolean checkBtnPressed;
    public boolean isCheckMediaPlayer;

    /**
     * Play-all pass marker: -1 when idle, 1 for the first pass (first instructions, then the
     * words), 2 for the second pass that plays the second instructions and the model audio;
     * applyRecordingAdvice also picks the segment-0 subtitle from it.
     */
    private int mLoopedIndex = -1;
    /**
     * Lets playInstructions run; it is set on each play-all start and cleared once the model audio
     * has finished.
     */
    private Boolean mIsInstructions = false;

    /**
     * Requested with code 200 in onCreate and again when a recording is attempted without the
     * microphone right.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final String[] recordingID = {"/storage/emulated/0/0voice.m4a", "/storage/emulated/0/1voice.m4a", "/storage/emulated/0/2voice.m4a", "/storage/emulated/0/3voice.m4a"};


    public WordFragment2(){}

    /**
     * Stores its arguments in the static fields and returns a new fragment with no arguments
     * Bundle; wordIndex becomes index plus one, so index 0 is stored as 1.
     */
    public static WordFragment2 newInstance(int index, int wId, int lId, String currentListViewItemF, String currentListViewitemT, String currentListViewItem) {
        wordIndex = index + 1;
        weekIndex = wId;
        lessonIndex1 = lId;
        Log.d(String.valueOf(wordIndex), "LessionFregment: indexValueOfWeek");

        lessionListTitleF = currentListViewItemF;
        lessionListTitle = currentListViewitemT;
        currentListViewitem = currentListViewItem;

        WordFragment2 fragment = new WordFragment2();
        return fragment;
    }
    /**
     * Same pattern for a lesson index only: index 4 is stored as lessonIndex 5.
     */
    public static WordFragment2 newInstance11(int index) {
        lessonIndex = index + 1;
        Log.d(String.valueOf(lessonIndex), "LessionFregment: indexValueOfWeek");
        WordFragment2 fragment = new WordFragment2();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("KD", "onItemClick:SecondFragmentbundle ");

        super.onCreate(savedInstanceState);

        // Runtime permissions exist from API 23, so older devices skip the request; it is made on
        // every creation of the fragment, with request code 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 200);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_word_list_main, container, false);

        // The database is open only for this query; the reference IDs are strings parsed as
        // integers, so a non-numeric ID throws NumberFormatException here before any view is set
        // up.
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        int weekID = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());
        int lessonID = Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID());
        int sectionID =  Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID());

        wordObjs = databaseAccess.getTwoWordsObjects(weekID, lessonID, sectionID);
        databaseAccess.close();

        mListView = (SwipeMenuListView) rootView.findViewById(R.id.listView_word);
        mListView.setSwipeDirection(0);

        // The adapter gets this fragment and the live list; later refreshes pass a new ArrayList
        // holding the same WordObj instances, so flag changes made on wordObjs show up after each
        // updateWords.
        mWordAdaptor = new WordAdaptor2(this, wordObjs);
        mListView.setAdapter(mWordAdaptor);

        // Initialize AudioHelper
        mAudioHelper = AudioHelper.getInstance();

        /**
         * SwipeMenuCreator for exercise audio segment and your recordings segment if word is not recorded yet.
         */
        mNoActionMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                createMenu2(menu);

            }

            // Holds one item so the row still has a menu, but with an empty title and zero width
            // it shows nothing when swiped.
            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item4 = new SwipeMenuItem(
                        MSApplication.getContext());
                item4.setBackground(new ColorDrawable(Color.RED));

                item4.setTitle("");
                item4.setTitleColor(Color.WHITE);
                item4.setTitleSize(10);
                item4.setWidth(0);
                menu.addMenuItem(item4);
            }
        };

        /**
         * SwipeMenuCreator for your recordings ready to play and delete your recording
         */
        mDeleteMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // get item type
                int type = menu.getViewType();
                // The view type is the one the list adapter reports for the row: type 0 rows get a
                // visible Delete item, while type 1 and any other type get the same empty
                // zero-width item as mNoActionMenuCreator.
                switch (type) {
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

                SwipeMenuItem item3 = new SwipeMenuItem(
                        MSApplication.getContext());
                item3.setBackground(new ColorDrawable(Color.RED));

                item3.setTitle((String) getText(R.string.Delete));
                item3.setTitleColor(Color.WHITE);
                item3.setTitleSize(10);
                // getDimension already returns pixels for the current screen; Math.round turns the
                // dp55 value into the integer width the item takes.
                item3.setWidth(Math.round(MSApplication.getContext()
                        .getResources().getDimension(R.dimen.dp55)));
                menu.addMenuItem(item3);
            }

            private void createMenu2(SwipeMenu menu) {

                SwipeMenuItem item4 = new SwipeMenuItem(
                        MSApplication.getContext());
                item4.setBackground(new ColorDrawable(Color.RED));

                item4.setTitle("");
                item4.setTitleColor(Color.WHITE);
                item4.setTitleSize(10);
                item4.setWidth(0);
                menu.addMenuItem(item4);
            }
        };

        // The list starts with the empty menu; mDeleteMenuCreator replaces it through
        // updateAdaptorAfterRecording after a recording, a delete, a stop of playback or a switch
        // to segment 1.
        mListView.setMenuCreator (mNoActionMenuCreator);
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                boolean ret = true;

                // index is the item's place inside the menu; both creators add a single item, so a
                // Delete tap arrives as index 0.
                switch (index) {
                    case 0:
                        // delete the recording

                        Log.d("Audio file deleted", "onMenuItemClick: ");
                        // The file is removed and the database flag cleared, then the in-memory
                        // flag, so the subtitle hint, the play-all button state and the menu
                        // creator that follow are all computed from the word's new unrecorded
                        // state.
                        ApplicationManager.getInstance().deleteAudioFile(wordObjs.get(position));
                        databaseAccess.updateWordAudioStatus(false, wordObjs.get(position));
                        wordObjs.get(position).setWordIsRecorded(false);
                        applyRecordingAdvice(false);
                        updateListAfterRecording();
                        updateAdaptorAfterRecording();
                        break;

                    case 1:
                        ret = false;
                        break;
                }

                return ret;
            }
        });

        // When user clicked on word item on list exercise
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int positionPart, long id) {

                Log.d(String.valueOf(positionPart), "onItemClick:setOnItemClickListener ");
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
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        TextView backButtonText = (TextView) rootView.findViewById(R.id.back_button_text);
        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        TextView headerSubtitle = (TextView) rootView.findViewById(R.id.header_subtitle);


        // Arabic titles go through ApplicationManager's spannable builder; other titles are shown
        // in capitals when pronunciation is required, and set as plain text otherwise.
        if (ApplicationManager.getInstance().isPronRequired()) {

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

        TextView headerSubsubtitle = (TextView) rootView.findViewById(R.id.header_subsubtitle);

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

        // Builds "Week N:" followed by " Lesson M:" and greys the lesson part in a light typeface:
        // if the Week string is "Week" and the week ID is "3", weekText is "Week 3:", seven
        // characters, so the span runs from index 7 to the end and covers only the lesson text.
        if(ApplicationManager.getInstance().getSelectedWeek().getReferenceID() != null || ApplicationManager.getInstance().getSelectedLesson().getReferenceID() != null){
            String weekText = getText(R.string.Week) + " " + ApplicationManager.getInstance().getSelectedWeek().getReferenceID() + ":";
            String lessonText = " " + getText(R.string.Lesson) + " " + ApplicationManager.getInstance().getSelectedLesson().getReferenceID() + ":";

            SpannableString headerTitleText = new SpannableString(weekText + lessonText);

            // Type Face Span
            CustomTypefaceSpan spanRegular = new CustomTypefaceSpan(MSApplication.getRobotoLight(), getResources().getColor(R.color.colorGrey155));
            headerTitleText.setSpan(spanRegular, weekText.length(), headerTitleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTitle.setText(headerTitleText);
        }


        // back to the section list
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.header_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section list replaces this fragment with slide animations, and playback is
                // stopped so no completion listener or delayed step keeps running for this
                // screen's words.
                fragment =  new SectionFragment();
                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();

                    stopAudioPlayer();
                }
            }
        });


        SectionObj sectionObj = ApplicationManager.getInstance().getSelectedSection();

        String mTimespan = "";
        // The span is shown only for a digits-only value; "1" takes the singular MIN_S text and
        // any other number the plural MIN_P, so "5" gives "(5 " plus the MIN_P text plus ")".
        if (TextUtils.isDigitsOnly(sectionObj.getTimeSpan())) {
            Integer timeSpan = Integer.parseInt(sectionObj.getTimeSpan());
            String minute = getText(R.string.MIN_P).toString();

            if (timeSpan == 1) {
                minute = getText(R.string.MIN_S).toString();
            }

            mTimespan = "(" + timeSpan + " " + minute + ")";
        }


        // *************************** audio exercise segment
        TextView wordHeaderTitle = (TextView) rootView.findViewById(R.id.word_header_title);
        wordHeaderTitle.setTypeface(MSApplication.getRobotoMedium());
        wordHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        wordHeaderTitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorBlack));

        String headerTitleBase = sectionObj.getSectionTitle();

        // ApplicationManager builds the styled header from the section title and the time span
        // text; mTimespan stays empty when the value is not all digits.
        wordHeaderTitle.setText(ApplicationManager.getInstance().getArabicSpannableStringForSection(headerTitleBase, mTimespan, false));

        mHeaderSubtitle = (TextView) rootView.findViewById(R.id.word_header_subtitle);
        mHeaderSubtitle.setTypeface(MSApplication.getRobotoRegular());
        mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
        // Hidden first, then applyRecordingAdvice(false) runs in segment 0, because
        // mSelectedSegment starts at 0, and that makes the subtitle visible; with mLoopedIndex
        // still -1 it shows the Section_Title_2_2 text.
        mHeaderSubtitle.setVisibility(View.INVISIBLE);
        applyRecordingAdvice(false);


        mExerciseAudioButton = (Button) rootView.findViewById(R.id.simple_phrases);
        mExerciseAudioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mExerciseAudioButton.setTypeface(MSApplication.getRobotoRegular());
        mExerciseAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // switchButton returns at once when its segment is already selected, so pressing
                // the current button only sets this flag.
                checkBtnPressed = false;
                switchButton(0);
                Log.d("simple Phrase Btn", "onClick: ");

            }
        });

        mYourRecordingButton = (Button) rootView.findViewById(R.id.your_recordings);
        mYourRecordingButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mYourRecordingButton.setTypeface(MSApplication.getRobotoRegular());
        mYourRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Your Recordings", "onClick:");
                switchButton(1);
                checkBtnPressed = true;
            }
        });

        mPlayAllButton = (Button) rootView.findViewById(R.id.word_play_btn);
        // getImage turns the name from ApplicationManager into a drawable ID; false gives the idle
        // play image and true the image shown while playing.
        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
        mPlayAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The play-all button has three states. Before the first press it starts playback;
                // after that it pauses while playing and resumes while paused, until play-all ends
                // or the list is switched.
                if (mIsAudioStarted) { // started
                    if (mIsPlayingAll) { // then pause
                        mIsPlayingAll = false;
                        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
                        // Paused in the pause between words: the next step is held until resumed.
                        mIsPaused = !mAudioHelper.getCorrectPlayer().isPlaying();
                        // Removing all callbacks cancels the pending next step; mNextStep still
                        // holds it, so resume can post it again.
                        mHandler.removeCallbacksAndMessages(null);
                        mAudioHelper.pauseMediaPlayer();

                    } else { // then resume playing
                        mIsPlayingAll = true;
                        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(true)));
                        if (mIsPaused) {
                            // The step is posted with the full 2-second delay again, not with the
                            // time that was left when the pause came.
                            mHandler.postDelayed(mNextStep, 2000);
                        } else {
                            // The completion listener stays on the player, so the chain continues
                            // to the next word when this audio ends.
                            mAudioHelper.resumeMediaPlayer();
                        }
                    }
                } else {

                    mIsAudioStarted = true;
                    mIsInstructions = true;
                    mIsPlayingAll = true;
                    // A new run begins at the first pass: in segment 0 the first instructions play
                    // and their completion starts playAllAudios; in segment 1 the words start at
                    // once, with no instructions.
                    mLoopedIndex = 1;
                    mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(true)));
                    // play
                    if (getSelectedSegmentIndex() == 0) { // play instructions
                        playInstructions();
                        applyRecordingAdvice(false);
                    } else {
                        playAllAudios();
                    }
                }
            }
        });
        return rootView;
    }

    /*
    * This is recursive method.
    *
    */
    public void playAllAudios() {

        // End of the list: the last word's playing flag is cleared, the counter and play state are
        // reset and the play button returns to its idle image, so the next press starts a new run.
        if (mCounter == wordObjs.size()) {

            updateUIWithPosition(mCounter);
            mCounter = 0;
            mIsPlayingAll = false;
            mIsAudioStarted = false;
            mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));


            // play instructions for your recordings!
            if (mIsInstructions && getSelectedSegmentIndex() == 0 && mLoopedIndex == 1) {
                mLoopedIndex = 2;
                mIsInstructions = true;
                playInstructions();
                applyRecordingAdvice(false);
            }

            return;
        }


        WordObj wordObj = wordObjs.get(mCounter);


        // In segment 1 a word plays only if it is recorded or of type 2; any other word starts no
        // audio here.
        if (getSelectedSegmentIndex() == 1) {

            if (wordObj.isWordIsRecorded() || wordObj.getWordType() == 2) {
                // play user's recording  or a context sentence!
                // play user's first
                File file = new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                // The user's own file is preferred when it exists; otherwise the exercise audio is
                // read from the folder named by the selected book's second language.
                if (file.exists()) {
                    mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                } else {
                    mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" +
                            LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" +
                            ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                }
            }

        } else {
            // A type-3 word in segment 0 plays no audio: after 2 seconds the counter moves on and
            // this method runs again. The step is kept in mNextStep so a pause during this gap can
            // be resumed.
            if (getSelectedSegmentIndex() == 0 && wordObj.getWordType() == 3) { // if selected segment.. is mean your recording or exercise audio segment and is finished word then simply add delay ..
                mHandler.postDelayed(mNextStep = new Runnable() {
                    @Override
                    public void run() {
                        mCounter++;
                        playAllAudios();
                    }
                }, 2000);

            } else {

                File file = new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                if (file.exists()) {
                    // play user's first
                    mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                } else {
                    mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" +
                            LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));

                }
            }
        }

        // highlight the playing word
        updateUIWithPosition(mCounter);
        // List children exist only for visible rows, so the child index is the word position minus
        // the first visible position: word 7 with row 5 at the top is child 2. A word off screen
        // gives null and is not coloured.
        View playingRow = mListView.getChildAt(mCounter - mListView.getFirstVisiblePosition());
        if (playingRow != null) ((TextView) playingRow.findViewById(R.id.wordTitleF)).setTextColor(Color.BLUE);

        // Each word's end starts the next: the listener advances mCounter, moves the playing flag
        // and posts the next audio 2 seconds later. The posted steps for audio words start the
        // next file directly and set no new listener, so the chain goes on through whatever
        // listener the player from getCorrectPlayer then carries.
        if (mAudioHelper.getCorrectPlayer() != null) {

            mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mCounter++;
                    if (mCounter < wordObjs.size()) {
                        try {
                            updateUIWithPosition(mCounter);
                            WordObj wordObj = wordObjs.get(mCounter);

                            if (getSelectedSegmentIndex() == 1) {
                                // only check if user's recording playing otherwise play exercise audio
                                if (wordObj.isWordIsRecorded() || wordObj.getWordType() == 2) {

                                    mHandler.postDelayed(mNextStep = new Runnable() {
                                       public void run() {
                                           // play user's first
                                           File file = new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                           if (file.exists()) {
                                               mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                           } else {
                                               mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                           }
                                       }
                                    }, 2000);

                                }
                            } else {

                                // for your recorded word to after playing then fire another event after 2 seconds
                                if (getSelectedSegmentIndex() == 0 && wordObj.getWordType() == 3) { // if selected segment.. is mean your recording or exercise audio segment and is finished word then simply add delay ..
                                    // This step calls playAllAudios, which for a type-3 word waits
                                    // a further 2 seconds before moving on, so a type-3 word that
                                    // follows an audio word takes about 4 seconds: 2 here and 2
                                    // inside playAllAudios.
                                    mHandler.postDelayed(mNextStep = new Runnable() {
                                        @Override
                                        public void run() {
                                            playAllAudios();
                                        }
                                    }, 2000);

                                } else {
                                    mHandler.postDelayed(mNextStep = new Runnable() {
                                        public void run() {
                                            File file = new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                            if (file.exists()) {
                                                // play user's first
                                                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                            } else {
                                                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                            }
                                        }
                                    }, 2000);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (mCounter == wordObjs.size()) {
                        updateUIWithPosition(mCounter);
                        mCounter = 0;
                        mIsPlayingAll = false;
                        mIsAudioStarted = false;
                        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
                        // play instructions for your recordings!
                        if (mIsInstructions && getSelectedSegmentIndex() == 0 && mLoopedIndex == 1) {
                            mLoopedIndex = 2;
                            mIsInstructions = true;
                            playInstructions();
                            applyRecordingAdvice(false);
                        }
                    }
                }
            });
        }
    }

    // Recording methods

    public void startAudioRecording(final int position) {
        // The path is the one playAllAudios and recordingButtonPressed read back, so this file
        // becomes the word's recording once stopAudioRecording succeeds.
        OUTPUT_FILE = ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(position));
        // Clearing the field first means each call builds a new recorder for this word.
        mediaRecorder = null;
        applyRecordingAdvice(true);


        Log.d("Temp_Method", "tempFunction: ");

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, all before prepare in recordFile.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(OUTPUT_FILE);

            System.out.println("Recording OutPut file :: "+ OUTPUT_FILE);
            Log.d(String.valueOf(position), "tempFunction: position");

        }

        // recordFile prepares and starts; on failure it leaves mediaRecorder null, which
        // recordingButtonPressed checks to decide whether recording began.
        recordFile(position);



    }

    public void recordFile(final int position){

        // A failure releases the recorder and leaves mediaRecorder null, so the caller does not
        // enter the recording state.
        try {
            // prepare must come before start; either can throw, and the recorder is then released
            // so the microphone is not held.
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
     * Plays the word's recording with myPlayer: an existing player is reset to the idle state
     * first, because setDataSource is only allowed there. Any failure is printed and nothing
     * plays, and the Toast appears only after start succeeded.
     */
    public void mediaPlayerPlaying(int position){
        OUTPUT_FILE = ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(position));
        try{
        if(myPlayer== null) {
            myPlayer = new MediaPlayer();
        }else
            myPlayer.reset();
        myPlayer.setDataSource(OUTPUT_FILE);
        myPlayer.prepare();
        myPlayer.start();
        Toast.makeText(getActivity().getApplicationContext(),"Start play the recording...",Toast.LENGTH_SHORT).show();
         }catch (Exception e){
            e.printStackTrace();

        }
    }

    public void stopAudioRecording(final int position) {
        // If stop comes right after start with no audio captured, stop throws. The catch then
        // releases the recorder and skips setting the recorded flag and the database update, so
        // the word stays unrecorded.
        try {
            isCheckMediaPlayer = false;
        mediaRecorder.stop();
        mediaRecorder.release();

        mediaRecorder = null;
        // update database
        wordObjs.get(position).setWordIsRecorded(true);
        databaseAccess.updateWordAudioStatus(true, wordObjs.get(position));
        // After saving, the stop hint is replaced, play-all enablement is recomputed and the
        // adapter is set again with the Delete menu.
        applyRecordingAdvice(false);
        updateListAfterRecording();
        updateAdaptorAfterRecording();
            Toast.makeText(getActivity().getApplicationContext(),"Saving....",Toast.LENGTH_SHORT).show();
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
     * Resolves the img names in the hint HTML built by applyRecordingAdvice into drawables: the
     * record and stop icons and the play advice images for weeks 01 to 12. Any other name yields
     * null.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String s) {

            int id;
            if (s.equals("ui_add_recording_icon_advice_note.png")) {

                id = R.drawable.ui_add_recording_icon_advice_note;
            } else if (s.equals("ui_stop_recording_icon_advice_note.png")) {

                id = R.drawable.ui_stop_recording_icon_advice_note;
            } else if (s.equals("ui_play_button_advice_week_01.png")) {

                id = R.drawable.ui_play_button_advice_week_01;
            } else if (s.equals("ui_play_button_advice_week_02.png")) {

                id = R.drawable.ui_play_button_advice_week_02;
            } else if (s.equals("ui_play_button_advice_week_03.png")) {

                id = R.drawable.ui_play_button_advice_week_03;
            } else if (s.equals("ui_play_button_advice_week_04.png")) {

                id = R.drawable.ui_play_button_advice_week_04;
            } else if (s.equals("ui_play_button_advice_week_05.png")) {

                id = R.drawable.ui_play_button_advice_week_05;
            } else if (s.equals("ui_play_button_advice_week_06.png")) {

                id = R.drawable.ui_play_button_advice_week_06;
            } else if (s.equals("ui_play_button_advice_week_07.png")) {

                id = R.drawable.ui_play_button_advice_week_07;
            } else if (s.equals("ui_play_button_advice_week_08.png")) {

                id = R.drawable.ui_play_button_advice_week_08;
            } else if (s.equals("ui_play_button_advice_week_09.png")) {

                id = R.drawable.ui_play_button_advice_week_09;
            } else if (s.equals("ui_play_button_advice_week_10.png")) {

                id = R.drawable.ui_play_button_advice_week_10;
            } else if (s.equals("ui_play_button_advice_week_11.png")) {

                id = R.drawable.ui_play_button_advice_week_11;
            } else if (s.equals("ui_play_button_advice_week_12.png")) {

                id = R.drawable.ui_play_button_advice_week_12;
            } else {
                return null;
            }

            Drawable drawable = getResources().getDrawable(id);

            // A drawable used as an inline image is drawn within its bounds, which start empty, so
            // each icon is given a dp12 square.
            drawable.setBounds(0, 0, Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp12)), Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp12)));
            return drawable;
        }
    }

    /**
     * Converts dp to whole pixels with the display density, truncating: 10 dp at density 1.5 gives
     * 15, and 7 dp at 1.5 gives 10 (10.5 cut down).
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * Looks the name up among the app's drawables; no match gives 0, and setBackgroundResource(0)
     * then removes the button's background.
     */
    public int getImage(String imageName) {
        int drawableResourceId = MSApplication.getContext().getResources().getIdentifier(imageName, "drawable", MSApplication.getContext().getPackageName());

        return drawableResourceId;
    }

    /**
     * Moves the "playing" flag from the previous word to the word at position. The position must be
     * between 0 and wordObjs.size(), and the list must be non-empty when it is 0. For example, 3
     * clears word 2 and sets word 3, and a value equal to the size only clears the last word.
     */
    public void updateUIWithPosition(int position){
        if (position == 0) {
            wordObjs.get(position).setWordPlaying(true);
            // The new list holds the same WordObj objects, so the adapter sees the flags just set.
            mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
            return;
        } else if (position == wordObjs.size()) {
            wordObjs.get(position - 1).setWordPlaying(false);
            mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
            mWordAdaptor.notifyDataSetChanged();
            return;
        }
        wordObjs.get(position - 1).setWordPlaying(false);
        wordObjs.get(position).setWordPlaying(true);
        mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
    }

    // refresh the list after the recording
    public void updateListAfterRecording() {
        // In segment 0 play-all stays enabled; in segment 1 it is enabled only when
        // checkPlayAllVisibility found every word recorded or of type 2, and is otherwise disabled
        // and drawn at half opacity.
        checkPlayAllVisibility();

        if (mSelectedSegment == 0) {
            mPlayAllButton.setEnabled(true);
            mPlayAllButton.setAlpha(Float.parseFloat("1.0"));
        } else {
            if (mIsAllRecorded){
                mPlayAllButton.setEnabled(true);
                mPlayAllButton.setAlpha(Float.parseFloat("1.0"));
            } else {
                mPlayAllButton.setEnabled(false);
                mPlayAllButton.setAlpha(Float.parseFloat("0.5"));
            }
        }

        mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
    }

    /**
     * Setting the adapter again rebuilds the rows, so the new menu creator applies to every row.
     * This always switches to mDeleteMenuCreator, which offers Delete.
     */
    public void updateAdaptorAfterRecording(){

        mListView.setAdapter(mWordAdaptor);
        mListView.setMenuCreator(mDeleteMenuCreator);
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
    }


    public int getSelectedSegmentIndex() {
        return mSelectedSegment;
    }

    /**
     * Handles the record button of the word at recordingIndex. Type-3 words toggle recording while
     * unrecorded and play the user's file once recorded; every other type plays its exercise
     * audio. The play-all button state is refreshed afterwards in each case.
     */
    public void recordingButtonPressed(int recordingIndex) {
        WordObj wordObj = wordObjs.get(recordingIndex);
        if (wordObj.getWordType() == 3) { // if only 3 need to perform following operations

            if (!wordObj.isWordIsRecorded()) {
                if (!mIsRecording) { // start recording new word
                    // Without the microphone right the recorder cannot start; it is asked for again.
                    if (ContextCompat.checkSelfPermission(MSApplication.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Returns without recording; the user has to press again once the right is
                        // granted.
                        requestPermissions(permissions, 200);
                        return;
                    }
                    startAudioRecording(recordingIndex);
                    // A recorder that could not start is left null, and nothing is being recorded.
                    mIsRecording = mediaRecorder != null;
                    mRecordingIndex = mIsRecording ? recordingIndex : -1;
                    applyRecordingAdvice(mIsRecording);

                    // Saved now so the stop path can restore the scroll position after the adapter
                    // is set again.
                    mListViewState = mListView.onSaveInstanceState();
                } else { // stop
                    mIsRecording = false;
                    // Stops the word where recording began, not the tapped row: start on word 4,
                    // press the button on unrecorded type-3 word 6, and the recording for word 4
                    // is saved.
                    stopAudioRecording(mRecordingIndex);

                    mListView.onRestoreInstanceState(mListViewState);
                    mRecordingIndex = -1;
                }
            } else {
                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObj));
            }

        } else { // for others
            mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" +
                    LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObj));
        }
        updateListAfterRecording();
    }

    /**
     * Segment 0 yields true on both paths. In segment 1 the result is true only when each word is
     * recorded or of type 2: for words [type 3 recorded, type 2 unrecorded, type 3 unrecorded] the
     * scan stops at the third word with false. An empty list gives false, as the loop body never
     * runs.
     */
    private void checkPlayAllVisibility() {
        mIsAllRecorded = false;

        if (mSelectedSegment != 0) {

            for (int i = 0; i < wordObjs.size(); i++) {

                if (!wordObjs.get(i).isWordIsRecorded()) {
                    mIsAllRecorded = false;
                    break;
                }
            }

        } else {
            mIsAllRecorded = true;
            return;
        }

        if (mSelectedSegment != 0) {
            // check whether any recordings is done or not?

            for (int i = 0; i < wordObjs.size(); i++) {
                WordObj wordObj = wordObjs.get(i);

                if (!wordObj.isWordIsRecorded() && wordObj.getWordType() != 2) {
                    mIsAllRecorded = false;
                    break;
                }
                mIsAllRecorded = true;
            }

        } else {
            mIsAllRecorded = true;
        }
    }
    public Boolean getPlayAllVisiblity() {
        return mIsAllRecorded;
    }

    /**
     * Method to stop audio player
     */
    private void stopAudioPlayer() {
        // Stops only a player that is playing; in that case every word's playing flag is cleared
        // and mCounter becomes -1. The player is then reset and its listener removed in any case,
        // pending Handler steps are dropped and the list is rebuilt with the Delete menu creator.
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

            mAudioHelper.getCorrectPlayer().reset();
            mAudioHelper.getCorrectPlayer().setOnCompletionListener(null);
            mHandler.removeCallbacksAndMessages(null);
            mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
            updateAdaptorAfterRecording();
        }
    }

    /**
     * Playback stops when the view goes away, so no delayed step or completion runs on a detached
     * screen; a recording in progress and the own player are released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAudioPlayer();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (myPlayer != null) {
            myPlayer.release();
            myPlayer = null;
        }
    }

    /**
     * isRecording must not be null, since comparing it with false unboxes it. Segment 0 shows the
     * instructions subtitle: Section_Title_2_1 during the first pass, when mLoopedIndex is 1, and
     * Section_Title_2_2 otherwise. Segment 1 shows an HTML hint with an inline icon resolved by
     * ImageGetter.
     */
    private void applyRecordingAdvice(Boolean isRecording) {
        if (getSelectedSegmentIndex() == 0) { // means exercise audio segment


            mHeaderSubtitle.setVisibility(View.VISIBLE);

            if (mLoopedIndex == 1) {
                mHeaderSubtitle.setText(getText(R.string.Section_Title_2_1));
            } else {
                mHeaderSubtitle.setText(getText(R.string.Section_Title_2_2));
            }
        } else {

            if (isRecording == false) {

                String text = getText(R.string.Tap) + " <img src='ui_add_recording_icon_advice_note.png' /> " + getText(R.string.To_Record);

                // Once the section counts as completed, the hint points to the play-all image
                // instead of the record icon; ".png" is appended to the name from
                // ApplicationManager so ImageGetter can match it.
                if (ApplicationManager.getInstance().isSectionCompleted(ApplicationManager.getInstance().getSelectedSection())) {

                    text = getText(R.string.Tap) + " <img src='" + ApplicationManager.getInstance().getPlayAllAdviceImageNameAndIsPause(false) + ".png' /> " + getText(R.string.To_Play);

                }

                mHeaderSubtitle.setText(Html.fromHtml(text, new ImageGetter(), null));
            } else {

                String text = getText(R.string.Tap) + " <img src='ui_stop_recording_icon_advice_note.png' /> " + getText(R.string.To_Save_Recording);
                mHeaderSubtitle.setText(Html.fromHtml(text, new ImageGetter(), null));
            }

        }
    }

    /**
     * isPlay must not be null. Marks every word as playing or not, then refreshes through
     * updateListAfterRecording; the second pass uses it so the whole list is highlighted while the
     * model audio plays.
     */
    public void applyPlayAllStatus(Boolean isPlay) {
        for (int i = 0; i < wordObjs.size(); i++) {
            if (isPlay) {
                wordObjs.get(i).setWordPlaying(true);
            } else {
                wordObjs.get(i).setWordPlaying(false);
            }
        }
        updateListAfterRecording();
    }

    /**
     * Does nothing unless mIsInstructions is set. On the first pass it plays the first
     * instructions with the subtitle in blue, then restores grey, removes the listener and starts
     * the words. On the second pass it plays the second instructions, then the model audio with
     * all words flagged playing, and finally clears the flags and ends the run by setting
     * mLoopedIndex to -1 and mIsInstructions to false.
     */
    public void playInstructions() {
        if (mIsInstructions) {
            if (mLoopedIndex == 1) {

                mHeaderSubtitle.setTextColor(Color.rgb(74, 144, 226));
                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileNameForInstructions(true));
                mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
                        // Cleared before playAllAudios starts the words, which sets its own
                        // listener when a player is present.
                        mAudioHelper.getCorrectPlayer().setOnCompletionListener(null);
                        playAllAudios();
                    }
                });

            } else {
                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileNameForInstructions(false));
                mHeaderSubtitle.setTextColor(Color.rgb(74, 144, 226));
                mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        applyPlayAllStatus(true);
                        mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
                        mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileNameForModel());
                        mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                applyPlayAllStatus(false);
                                mLoopedIndex = -1;
                                mIsInstructions = false;
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * Pressing the selected segment does nothing. Otherwise playback is stopped and play-all is
     * reset to its start: idle image, not started, counter 0. Segment 0 sets the adapter again
     * with the empty swipe menu, segment 1 with the Delete menu, and both then refresh the hint
     * and the play-all button.
     */
    private void switchButton(int type) {
        if (type == mSelectedSegment) return;

        // stop if audio playing
        stopAudioPlayer();


        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
        mIsAudioStarted = false;
        // stopAudioPlayer may have left the counter at -1; setting it to 0 here makes the next
        // play-all begin at the first word.
        mCounter = 0;

        if (type == 0) {
            mSelectedSegment = 0;
            mExerciseAudioButton.setBackgroundColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));
            mExerciseAudioButton.setTextColor(Color.WHITE);

            mYourRecordingButton.setBackgroundColor(Color.TRANSPARENT);
            mYourRecordingButton.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));

            mListView.setAdapter(mWordAdaptor);

            mListView.setMenuCreator(mNoActionMenuCreator);
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);


        } else if (type == 1) {
            mSelectedSegment = 1;
            mYourRecordingButton.setBackgroundColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));
            mYourRecordingButton.setTextColor(Color.WHITE);

            mExerciseAudioButton.setBackgroundColor(Color.TRANSPARENT);
            mExerciseAudioButton.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));

            updateAdaptorAfterRecording();
        }
        applyRecordingAdvice(false);
        updateListAfterRecording();
    }
}
