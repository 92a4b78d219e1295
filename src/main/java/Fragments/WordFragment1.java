/*
 * Shows the words of the chosen week, lesson and section in a swipe list, plays them in order and
 * records the learner's voice for each recordable word. onCreateView reads the selected week,
 * lesson and section reference IDs from ApplicationManager, loads the words through DatabaseAccess
 * and hands them to WordAdaptor1. The play-all button uses two segments: segment 0 first runs
 * playInstructions, which hands over to playAllAudios, while segment 1 goes straight to
 * playAllAudios. playAllAudios then steps through the words with mCounter, MediaPlayer completion
 * listeners and 2-second Handler posts. Recording runs through recordingButtonPressed,
 * startAudioRecording, recordFile and stopAudioRecording, which write the word's file and its
 * recorded flag to the database. Most flags live in fields shared by these paths, so
 * stopAudioPlayer and switchButton must reset them before a new run.
 */
package Fragments;

import Adaptors.WordAdaptor1;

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
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * All playback and recording state lives in instance fields that the click listeners, completion
 * listeners and Handler steps read and change, except the values passed to the newInstance
 * factories, which go into static fields shared by every instance.
 */
public class WordFragment1 extends Fragment{

    /**
     * The list swaps its swipe menu creator between mNoActionMenuCreator and mDeleteMenuCreator,
     * and updateAdaptorAfterRecording sets its adapter again after recording changes.
     */
    private SwipeMenuListView mListView;
    public ListView listView;
    private ArrayAdapter<String> adapterArray;
    Fragment fragment = null;
    /**
     * Filled once in onCreateView, so list positions, mCounter and mRecordingIndex all index into
     * it. Its WordObj flags for playing and recorded are changed in place, and the adapter
     * receives shallow copies of the list.
     */
    private ArrayList<WordObj> wordObjs;
    /**
     * Separate from the player that AudioHelper shares; it is created lazily in
     * mediaPlayerPlaying, reset there on reuse and released in onDestroyView.
     */
    public MediaPlayer myPlayer;
    private TextView mHeaderSubtitle;
    /**
     * Static, so every newInstance call overwrites it for all instances of this fragment.
     */
    private static String currentListViewitem;
    Button mExerciseAudioButton;
    Button mYourRecordingButton;
    Button mPlayAllButton;
    /**
     * Builds a single menu item of width 0, so a swipe in segment 0 reveals nothing tappable.
     */
    public SwipeMenuCreator mNoActionMenuCreator;
    /**
     * Builds a visible Delete item for rows of view type 0 and a zero-width item for every other
     * view type.
     */
    public SwipeMenuCreator mDeleteMenuCreator;
    private DatabaseAccess databaseAccess;
    /**
     * 0 means the exercise audio list and 1 means the user's recordings. Only switchButton assigns
     * it, and getSelectedSegmentIndex reads it back.
     */
    private int mSelectedSegment = 0;
    /**
     * True while play-all is running and not paused. The play button's first branch uses it to
     * tell a pause press from a resume press.
     */
    private boolean mIsPlayingAll = false;
    /**
     * Set at pause time: true when the shared player was not playing, meaning the pause fell
     * inside a 2-second gap between words. Resume then posts mNextStep again instead of resuming
     * the player.
     */
    private boolean mIsPaused = false;
    public boolean checkBtnPressed;
    public boolean isCheckMediaPlayer;
    private boolean mIsRecording = false;
    private boolean mIsAllRecorded = false;
    /**
     * True from the first play-all press until the list runs out or the segment is switched. While
     * it is set, presses only pause or resume.
     */
    private boolean mIsAudioStarted = false;
    /**
     * Index of the word being recorded, or -1 when no recording is running. Stopping uses it, so a
     * tap on any unrecorded type-3 row during a recording ends the recording of this word, not the
     * tapped one.
     */
    public int mRecordingIndex = -1;
    private static int wordIndex;
    /**
     * Position of the word being played. It reaches wordObjs.size() at the end of a run and is
     * then reset to 0; switchButton also sets it to 0, and stopAudioPlayer sets it to -1 when it
     * stops a player that is playing.
     */
    private int mCounter = 0;
    public MediaRecorder mediaRecorder = null;
    /**
     * Holds the last path built by startAudioRecording or mediaPlayerPlaying, in the form recorded
     * directory + "/" + the word's audio file name.
     */
    public String OUTPUT_FILE = null;
    private static int weekIndex;
    private static int lessonIndex1;
    private static int lessonIndex;
    private static String lessionListTitleF;
    private static String lessionListTitle;
    /**
     * Drives playInstructions: 1 on the first press selects the first instruction file and the
     * model, 2 selects the second instruction file and the Section_Title_1_1 subtitle, and -1
     * marks the instructions as finished.
     */
    private int mLoopedIndex = -1;
    AudioHelper mAudioHelper;
    /**
     * Carries every 2-second step of play-all; removeCallbacksAndMessages(null) in the pause
     * branch and in stopAudioPlayer drops all pending steps at once.
     */
    Handler mHandler = new Handler();
    /** The last delayed step of play-all, posted again when it is resumed from a pause between words. */
    Runnable mNextStep;
    /**
     * Scroll state of the list, saved when a recording starts and restored when it stops, because
     * refreshing the adapter in between can move the list.
     */
    Parcelable mListViewState;

    // Stores the selected word, week and lesson in static fields and returns a new fragment
    public static WordFragment1 newInstance(int index, int weekIndex, int lessonIndex, String lessionListTitleF, String lessionListTitle, String PrarmiterCurrentListViewitem) {
        // The stored index is shifted by one, so index 0 is kept as wordIndex 1.
        WordFragment1.wordIndex = index + 1;
        WordFragment1.weekIndex = weekIndex;
        WordFragment1.lessonIndex1 = lessonIndex;

        Log.d(String.valueOf(wordIndex),"LessionFregment: indexValueOfWeek");
        WordFragment1.lessionListTitleF = lessionListTitleF;
        WordFragment1.lessionListTitle = lessionListTitle;
        // Like the fields above, this static value is overwritten for every instance by each
        // newInstance call.
        currentListViewitem=PrarmiterCurrentListViewitem;
        return new WordFragment1();
    }

    // Stores the selected lesson in a static field and returns a new fragment
    public static WordFragment1 newInstance11(int index) {
        // Also shifted by one: index 4 is kept as lessonIndex 5.
        WordFragment1.lessonIndex = index + 1;
        Log.d(String.valueOf(lessonIndex),"LessionFregment: indexValueOfWeek");
        return new WordFragment1();
    }

    /**
     * The same array and request code 200 are used in onCreate and again in recordingButtonPressed
     * when the microphone right is missing.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("KD", "onItemClick:SecondFragmentbundle ");
        super.onCreate(savedInstanceState);


        //Runtime permissions are only requested from API level 23
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Asked for at creation so the right is usually already granted by the time the user
            // taps a record button.
            requestPermissions(permissions,200);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.activity_word_list_main, container, false);


        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();

        //Load the words of the selected week, lesson and section from the database
        int weekRefID = Integer.parseInt(ApplicationManager.getInstance().getSelectedWeek().getReferenceID());
        // Integer.parseInt throws NumberFormatException if any of these reference IDs is not a
        // plain decimal number.
        int lessonRefID = Integer.parseInt(ApplicationManager.getInstance().getSelectedLesson().getReferenceID());
        int sectionRefID = Integer.parseInt(ApplicationManager.getInstance().getSelectedSection().getSectionRefID());


        // The three IDs select the word list. Opening and closing the database around this read
        // means any later database call relies on DatabaseAccess's own handling of a closed
        // connection.
        wordObjs = this.databaseAccess.getTwoWordsObjects(weekRefID,lessonRefID,sectionRefID);

        databaseAccess.close();


        mListView = (SwipeMenuListView) v.findViewById(R.id.listView_word);
        // Overridden by the DIRECTION_LEFT call below, which sets the final swipe direction.
        mListView.setSwipeDirection(0);
        // The adapter is given this fragment itself, not only a context, together with the word
        // list.
        mWordAdaptor = new WordAdaptor1(this, this.wordObjs);
        this.mListView.setAdapter(this.mWordAdaptor);
        this.mAudioHelper = AudioHelper.getInstance();
        // Used in segment 0, where words cannot be deleted; the menu still needs one item, so it
        // gets a zero-width one.
        this.mNoActionMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                createMenu2(menu);


            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(
                        MSApplication.getContext());
                item2.setBackground(new ColorDrawable(Color.RED));

                item2.setTitle("");
                item2.setTitleColor(Color.WHITE);
                item2.setTitleSize(10);
                item2.setWidth(0);
                menu.addMenuItem(item2);
            }
        };
        this.mDeleteMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // View types come from the adapter. Type 0 gets the Delete item, and type 1 and
                // any other type fall back to the zero-width item.
                switch (menu.getViewType()) {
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
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MSApplication.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));

                deleteItem.setTitle(getText(R.string.Delete).toString());
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(10);
                // The Delete item width comes from the dp55 dimension, rounded to whole pixels.
                deleteItem.setWidth(Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp55)));
                menu.addMenuItem(deleteItem);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(
                        MSApplication.getContext());
                item2.setBackground(new ColorDrawable(Color.RED));

                item2.setTitle("");
                item2.setTitleColor(Color.WHITE);
                item2.setTitleSize(10);
                item2.setWidth(0);
                menu.addMenuItem(item2);
            }
        };
        // Segment 0 is selected when the view is created, so the list starts with the menu that
        // offers no action.
        this.mListView.setMenuCreator(this.mNoActionMenuCreator);
        this.mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Each menu built above holds exactly one item, so index 0 is the only index a tap can
        // report.
        this.mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        Log.d("Audio file deleted", "onMenuItemClick: ");
                        // Deleting takes three steps in order: remove the file, store the cleared
                        // flag in the database, then clear the in-memory flag. The refresh calls
                        // after them read that flag to recompute the advice and the play-all
                        // button.
                        ApplicationManager.getInstance().deleteAudioFile(wordObjs.get(position));
                        databaseAccess.updateWordAudioStatus(false, wordObjs.get(position));
                        wordObjs.get(position).setWordIsRecorded(false);
                        applyRecordingAdvice(false);
                        updateListAfterRecording();
                        // After any deletion the list uses mDeleteMenuCreator, whatever the
                        // current segment.
                        updateAdaptorAfterRecording();
                        return true;
                    case 1:
                        return false;
                    default:
                        return true;
                }
            }
        });
        // Row taps only log here; recording and row playback go through recordingButtonPressed.
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(String.valueOf(position), "onItemClick:setOnItemClickListener ");
                Log.d("KD", "onItemClick:onListItemSelected ");


            }
        });

// set SwipeListener
        this.mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

// set MenuStateChangeListener
        this.mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        TextView backButtonText = (TextView) v.findViewById(R.id.back_button_text);
        TextView headerTitle = (TextView) v.findViewById(R.id.header_title);
        TextView headerSubtitle = (TextView) v.findViewById(R.id.header_subtitle);
        // When pronunciation is required, Arabic titles get the spannable from ApplicationManager
        // and other titles are shown in capitals. Otherwise the lesson title is shown as stored.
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
        TextView headerSubsubtitle = (TextView) v.findViewById(R.id.header_subsubtitle);
        backButtonText.setTypeface(MSApplication.getRobotoLight());
        headerTitle.setTypeface(MSApplication.getRobotoMedium());
        headerSubtitle.setTypeface(MSApplication.getRobotoBold());
        headerSubsubtitle.setTypeface(MSApplication.getRobotoRegular());
        // These sizes are in sp, so they follow the user's font scale.
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
        headerSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        headerSubsubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        headerSubsubtitle.setText(ApplicationManager.getInstance().getSelectedLesson().getLessionTitle());
        headerSubtitle.setTextColor(getResources().getColor(R.color.colorGrey155));
        headerTitle.setTextColor(getResources().getColor(R.color.colorBlack));
        // The heading is built unless both reference IDs are null. With week ID "2" and lesson ID
        // "3", the text is the Week string + " 2:" followed by " " + the Lesson string + " 3:".
        // The span starts at week.length(), so only the lesson part gets the light grey typeface.
        if (!(ApplicationManager.getInstance().getSelectedWeek().getReferenceID() == null && ApplicationManager.getInstance().getSelectedLesson().getReferenceID() == null)) {
            String week = getText(R.string.Week) + " " + ApplicationManager.getInstance().getSelectedWeek().getReferenceID() + ":";
            String less = " " + getText(R.string.Lesson) + " " + ApplicationManager.getInstance().getSelectedLesson().getReferenceID() + ":";
            SpannableString spannable=new SpannableString(week+less);
            spannable.setSpan(new CustomTypefaceSpan(MSApplication.getRobotoLight(),getResources().getColor(R.color.colorGrey155)),week.length(),(week+less).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTitle.setText(spannable);
        }
        ImageButton headerBackButton = (ImageButton) v.findViewById(R.id.header_back_button);

        // The back button replaces this fragment with SectionFragment in mainFrame, using slide
        // animations, and then stops playback so nothing keeps playing after the screen is left.
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment=new SectionFragment();
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.mainFrame, fragment);
                    fragmentTransaction.commit();
                    stopAudioPlayer();
                }
            }
        });

        //Section header
        SectionObj sectionObj = ApplicationManager.getInstance().getSelectedSection();
        String sectionTimeSpan = "";
        // A digits-only time span of "1" gives "(1 " + MIN_S + ")" and "5" gives "(5 " + MIN_P +
        // ")". A span with any other character leaves sectionTimeSpan empty.
        if (TextUtils.isDigitsOnly(sectionObj.getTimeSpan())) {
            Integer time = Integer.parseInt(sectionObj.getTimeSpan());
            if (time.intValue() == 1) {
                sectionTimeSpan = "(" + time + " " + getText(R.string.MIN_S) + ")";
            } else {
                sectionTimeSpan = "(" + time + " " + getText(R.string.MIN_P) + ")";
            }
        }

        TextView wordHeaderTitle = (TextView) v.findViewById(R.id.word_header_title);

        wordHeaderTitle.setTypeface(MSApplication.getRobotoMedium());
        wordHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        wordHeaderTitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorBlack));
        String headerTitleStr = sectionObj.getSectionTitle();
        wordHeaderTitle.setText(ApplicationManager.getInstance().getArabicSpannableStringForSection(headerTitleStr, sectionTimeSpan, false));
        mHeaderSubtitle = (TextView) v.findViewById(R.id.word_header_subtitle);
        mHeaderSubtitle.setTypeface(MSApplication.getRobotoRegular());
        mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
        // Hidden first, but applyRecordingAdvice(false) on the next step runs in segment 0 and
        // makes it visible again with the section title.
        mHeaderSubtitle.setVisibility(View.INVISIBLE);
        applyRecordingAdvice(false);
        mExerciseAudioButton = (Button) v.findViewById(R.id.simple_phrases);
        mExerciseAudioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        mExerciseAudioButton.setTypeface(MSApplication.getRobotoRegular());
        mExerciseAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkBtnPressed = false;
                // switchButton returns at once when segment 0 is already selected, so repeated
                // taps do not stop playback.
                switchButton(0);
                Log.d("simple Phrase Btn", "onClick: ");
            }
        });
        mYourRecordingButton = (Button) v.findViewById(R.id.your_recordings);
        mYourRecordingButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        mYourRecordingButton.setTypeface(MSApplication.getRobotoRegular());
        mYourRecordingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.d("Your Recordings", "onClick:");
                // Switching to segment 1 stops playback and moves the list to the delete swipe
                // menu. checkBtnPressed is set only after the switch has finished.
                switchButton(1);
                checkBtnPressed = true;

            }
        });
        mPlayAllButton = (Button) v.findViewById(R.id.word_play_btn);
        // false asks ApplicationManager for the image name of the play state; getImage turns that
        // name into a drawable resource ID.
        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
        mPlayAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Once audio has started, until play-all ends or the list is switched, presses only
                // pause or resume the current player. The first press starts from the beginning:
                // segment 0 goes through the instructions, segment 1 goes straight to the words.
                if (mIsAudioStarted) {
                    if (mIsPlayingAll) {
                        // Pause: the button shows play again and the pending steps are dropped.
                        // mNextStep stays stored so resume can post it again.
                        mIsPlayingAll = false;

                        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
                        // Paused in the pause between words: the next step is held until resumed.
                        mIsPaused = !mAudioHelper.getCorrectPlayer().isPlaying();
                        // Without this, a queued gap step would start the next word while the user
                        // is paused.
                        mHandler.removeCallbacksAndMessages(null);

                        mAudioHelper.pauseMediaPlayer();

                        return;
                    }
                    mIsPlayingAll = true;

                    mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(true)));

                    // A pause inside a gap restarts the full 2000 ms wait instead of the time
                    // left. For example, pausing 1.5 s into a gap still gives another 2 s before
                    // the next word.
                    if (mIsPaused) {
                        mHandler.postDelayed(mNextStep, 2000);
                    } else {
                        mAudioHelper.resumeMediaPlayer();
                    }
                } else {
                    // First press: mLoopedIndex 1 makes playInstructions play the first
                    // instruction file and then the model. mIsInstructions lets it run at all.
                    // mCounter keeps the value that switchButton or the last run left, normally 0.
                    mIsAudioStarted = true;
                    mIsInstructions = true;
                    mIsPlayingAll = true;
                    mLoopedIndex = 1;
                    mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(true)));

                    if (getSelectedSegmentIndex() == 0) {
                        playInstructions();
                    } else {
                        playAllAudios();
                    }
                }
            }
        });
        return v;
    }

    /**
     * Plays the word at mCounter and sets the completion listener that advances through the list.
     * The first word is played directly and later words after a 2-second post. In segment 1 a word
     * plays only if it is recorded or of type 2, from the recorded file if it exists and otherwise
     * from the exercise directory for the book's second language. In segment 0 a type-3 word is
     * skipped after a 2-second gap.
     */
    public void playAllAudios() {
        // Handles the end of the list reached through the type-3 recursion below; the completion
        // listener handles its own end case the same way.
        if (this.mCounter == this.wordObjs.size()) {
            updateUIWithPosition(this.mCounter);
            this.mCounter = 0;
            this.mIsPlayingAll = false;
            this.mIsAudioStarted = false;
            mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
            return;
        }

        WordObj wordObj = this.wordObjs.get(this.mCounter);
        if (getSelectedSegmentIndex() == 1) {
            if (wordObj.isWordIsRecorded() || wordObj.getWordType() == 2) {
                // The recording path is the recorded directory + "/" + the word's file name. If
                // that file is missing, the exercise directory + "/" + the book's second language
                // + "/" + the same file name is played instead.
                if (new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(this.wordObjs.get(this.mCounter))).exists()) {
                    this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(this.wordObjs.get(this.mCounter)));
                } else {
                    this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(this.wordObjs.get(this.mCounter)));
                }
            }
        } else if (getSelectedSegmentIndex() == 0 && wordObj.getWordType() == 3) {
            // In segment 0 a type-3 word is not played. After 2 seconds the step moves mCounter on
            // and calls this method again, and it is kept in mNextStep so a pause during the gap
            // can be resumed.
            mHandler.postDelayed(mNextStep = new Runnable() {
                @Override
                public void run() {
                    mCounter++;
                    playAllAudios();
                }
            }, 2000);
        } else if (new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(this.wordObjs.get(this.mCounter))).exists()) {
            this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(this.wordObjs.get(this.mCounter)));
        } else {
            this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(this.wordObjs.get(this.mCounter)));
        }
        // The highlight moves before the audio is heard, because playCustom was called above and
        // this line runs right after it.
        updateUIWithPosition(this.mCounter);
        // The row of the word at mCounter, when it is on screen.
        View playingRow = mListView.getChildAt(this.mCounter - mListView.getFirstVisiblePosition());
        if (playingRow != null) ((TextView) playingRow.findViewById(R.id.wordTitleF)).setTextColor(Color.BLUE);
        // The listener goes on whichever player AudioHelper reports as current, so it is only set
        // when one exists.
        if (this.mAudioHelper.getCorrectPlayer() != null) {
            this.mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Each completion moves to the next word and posts its playback 2 seconds
                    // later using the same source rules. A type-3 word in segment 0 only calls
                    // playAllAudios after its 2 s, and that call waits another 2 s, so such a word
                    // adds about 4 s before the next one.
                    mCounter++;
                    if (mCounter < wordObjs.size()) {

                        try {
                            updateUIWithPosition(mCounter);
                            WordObj wordObj = wordObjs.get(mCounter);
                            // In segment 1, play-all is enabled only when every word is recorded
                            // or of type 2 (see checkPlayAllVisibility), so this condition
                            // normally holds for each word there.
                            if (getSelectedSegmentIndex() == 1) {
                                if (wordObj.isWordIsRecorded() || wordObj.getWordType() == 2) {
                                    mHandler.postDelayed(mNextStep = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter))).exists()) {
                                                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                            } else {
                                                mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                            }
                                        }
                                    }, 2000);
                                }
                            } else if (getSelectedSegmentIndex() == 0 && wordObj.getWordType() == 3) {
                                mHandler.postDelayed(mNextStep = new Runnable() {
                                    @Override
                                    public void run() {
                                        playAllAudios();
                                    }
                                }, 2000);
                            } else {
                                mHandler.postDelayed(mNextStep = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter))).exists()) {
                                            mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                        } else {
                                            mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(mCounter)));
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (mCounter == wordObjs.size()) {
                        updateUIWithPosition(mCounter);
                        mCounter = 0;
                        mIsPlayingAll = false;
                        mIsAudioStarted = false;
                        mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
                    }
                }
            });
        }

    }


    /**
     * Does nothing when the requested segment is already selected. Otherwise it stops playback,
     * resets the play button, mIsAudioStarted and mCounter, recolours both buttons and swaps the
     * swipe menu: no-action for segment 0, delete for segment 1. It then refreshes the advice text
     * and the play-all enablement.
     */
    private void switchButton(int segmentedIndex) {
        if (segmentedIndex != this.mSelectedSegment) {
            stopAudioPlayer();
            mPlayAllButton.setBackgroundResource(getImage(ApplicationManager.getInstance().getPlayAllImageNameAndIsPause(false)));
            this.mIsAudioStarted = false;
            this.mCounter = 0;
            if (segmentedIndex == 0) {
                this.mSelectedSegment = 0;
                mExerciseAudioButton.setBackgroundColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));
                mExerciseAudioButton.setTextColor(Color.WHITE);
                mYourRecordingButton.setBackgroundColor(Color.TRANSPARENT);
                mYourRecordingButton.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorVoilet));
                this.mListView.setAdapter(this.mWordAdaptor);
                this.mListView.setMenuCreator(this.mNoActionMenuCreator);
                this.mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            } else if (segmentedIndex == 1) {
                this.mSelectedSegment = 1;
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

    /**
     * Setting the same adapter again makes the list rebuild its rows. The delete menu creator is
     * installed no matter which segment is shown.
     */
    public void updateAdaptorAfterRecording(){

        mListView.setAdapter(mWordAdaptor);
        mListView.setMenuCreator(mDeleteMenuCreator);
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

    }


    /**
     * Builds the word's recording path in OUTPUT_FILE and sets up a new MediaRecorder for AAC
     * audio in an MPEG-4 container from the microphone. recordFile then prepares and starts it.
     * The stop advice is shown before the recorder has started.
     */
    public void startAudioRecording(int position) {

        OUTPUT_FILE = ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObjs.get(position));

        // Clearing the field first means the branch below always creates a new recorder.
        mediaRecorder = null;
        applyRecordingAdvice(true);
        Log.d("Temp_Method", "tempFunction: ");
        if (this.mediaRecorder == null) {
            this.mediaRecorder = new MediaRecorder();

            // MediaRecorder needs source, then output format, then encoder and output file, all
            // before prepare().
            this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            this.mediaRecorder.setOutputFile(OUTPUT_FILE);

            System.out.println("Recording OutPut file :: " + OUTPUT_FILE);
            Log.d(String.valueOf(position), "tempFunction: position");
            recordFile(position);
        }else {
            recordFile(position);
        }
    }

    /**
     * A failure is printed, the recorder released and mediaRecorder left null, so the caller does
     * not flip into the recording state.
     */
    public void recordFile(int position) {
        try {
            // prepare() must succeed before start(); either failure releases the recorder and
            // leaves the field null.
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
     * Plays the word's recorded file through the fragment's own player and shows a toast. A
     * missing file or any other failure is printed, and the toast is not shown.
     */
    public void mediaPlayerPlaying(int position) {
        OUTPUT_FILE = ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(this.wordObjs.get(position));
        try {

            if (myPlayer == null) {
                myPlayer = new MediaPlayer();
            } else {
                // reset() returns a used player to its idle state, which setDataSource requires.
                myPlayer.reset();
            }

            myPlayer.setDataSource(OUTPUT_FILE);
            myPlayer.prepare();
            myPlayer.start();
            Toast.makeText(getActivity().getApplicationContext(), "Start play the recording...",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Order matters: the recorder is stopped and released before the word is marked recorded in
     * memory and in the database. If stop() throws, for example when it is called with no audio
     * captured, the catch releases the recorder and skips every later step, and the word stays
     * unrecorded.
     */
    public void stopAudioRecording(int position) {
        try {
            // The recorded flag is set in memory first and then in the database, so the adapter
            // refresh below already shows the word as recorded.
            isCheckMediaPlayer = false;
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            this.wordObjs.get(position).setWordIsRecorded(true);
            databaseAccess.updateWordAudioStatus(true, wordObjs.get(position));
            applyRecordingAdvice(false);
            updateListAfterRecording();
            updateAdaptorAfterRecording();
            Toast.makeText(getActivity().getApplicationContext(), "Saving....",
                    Toast.LENGTH_SHORT).show();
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
     * Converts density-independent pixels to pixels and truncates the result. At a density factor
     * of 2.0, 10 dp gives 20 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Moves the playing flag from position - 1 to position and hands the adapter a copy of the
     * list. Position 3 clears word 2 and marks word 3. Position 0 only marks word 0, and position
     * size() only clears the last word and also calls notifyDataSetChanged.
     */
    public void updateUIWithPosition(int position) {
        if (position == 0) {
            wordObjs.get(position).setWordPlaying(true);
            mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
        } else if (position == wordObjs.size()) {
            wordObjs.get(position - 1).setWordPlaying(false);
            mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
            mWordAdaptor.notifyDataSetChanged();
        } else {
            wordObjs.get(position - 1).setWordPlaying(false);
            wordObjs.get(position).setWordPlaying(true);
            mWordAdaptor.updateWords(new ArrayList<>(wordObjs));
        }
    }

    /**
     * Recomputes mIsAllRecorded first. Play-all is always enabled in segment 0; in segment 1 it is
     * enabled only when that check passes, and is otherwise shown at half opacity and disabled.
     */
    public void updateListAfterRecording(){
        checkPlayAllVisibility();
        if (getSelectedSegmentIndex() == 0) {
            mPlayAllButton.setEnabled(true);
            mPlayAllButton.setAlpha(Float.parseFloat("1.0"));
        } else if (mIsAllRecorded) {
            mPlayAllButton.setEnabled(true);
            mPlayAllButton.setAlpha(Float.parseFloat("1.0"));
        } else {
            mPlayAllButton.setEnabled(false);
            mPlayAllButton.setAlpha(Float.parseFloat("0.5"));
        }
        mWordAdaptor.updateWords(new ArrayList<>(wordObjs));

    }

    public int getSelectedSegmentIndex() {
        return this.mSelectedSegment;
    }

    /**
     * Handles a row's button. For a type-3 word it plays the recording if one exists, starts a
     * recording if none is running, or stops the running one. Any other word type plays its
     * exercise audio. A recorded type-3 word can only be recorded again after it has been deleted
     * with the swipe menu.
     */
    public void recordingButtonPressed(int index) {
        WordObj wordObj = this.wordObjs.get(index);
        if (wordObj.getWordType() == 3) {
            if (wordObj.isWordIsRecorded()) {
                this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getRecordedAudioDirectory(true) + "/" + ApplicationManager.getInstance().getAudioFileName(wordObj));
            } else if (!this.mIsRecording) {
                // Without the microphone right the recorder cannot start; it is asked for again.
                if (ContextCompat.checkSelfPermission(MSApplication.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 200);
                    return;
                }
                startAudioRecording(index);
                // A recorder that could not start is left null, and nothing is being recorded.
                this.mIsRecording = this.mediaRecorder != null;
                this.mRecordingIndex = this.mIsRecording ? index : -1;
                applyRecordingAdvice(this.mIsRecording);
                // Save the scroll position so it can be restored when recording stops
                 mListViewState = mListView.onSaveInstanceState();


            } else {
                // mRecordingIndex is at least 0 here, because mIsRecording was only set true
                // together with a valid index.
                this.mIsRecording = false;
                stopAudioRecording(this.mRecordingIndex);
                // Restore the saved scroll position
                mListView.onRestoreInstanceState(mListViewState);
                this.mRecordingIndex = -1;
            }
        } else {
            this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileName(wordObj));
        }
        updateListAfterRecording();
    }

    /**
     * Only the while loop below decides the result for segment 1; the first loop can only set
     * false again. Segment 0 always gives true. In segment 1 the result is true only if every word
     * is recorded or of type 2: for [recorded, type 2, unrecorded type 3] the check stops at index
     * 2 with false, and an empty list also gives false.
     */
    private void checkPlayAllVisibility() {
        mIsAllRecorded = false;
        for (int i = 0; i < this.wordObjs.size(); i++) {
            if (!this.wordObjs.get(i).isWordIsRecorded()) {
                this.mIsAllRecorded = false;
                break;
            }
        }
        if (this.mSelectedSegment == 0) {
            this.mIsAllRecorded = true;
            return;
        }
        int i = 0;
        while (i < this.wordObjs.size()) {
            WordObj wordObj = this.wordObjs.get(i);
            if (wordObj.isWordIsRecorded() || wordObj.getWordType() == 2) {
                this.mIsAllRecorded = true;
                i++;
            } else {
                this.mIsAllRecorded = false;
                return;
            }
        }
    }

    /**
     * Returns the value from the last checkPlayAllVisibility run without checking again.
     */
    public Boolean getPlayAllVisiblity() {
        return this.mIsAllRecorded;
    }

    /**
     * Stops and resets the player shared through AudioHelper and removes its completion listener
     * and the delayed steps, so nothing pending can advance playback afterwards. Highlights are cleared and
     * mCounter is set to -1 only if the player was actually playing. The reset and listener
     * removal happen either way.
     */
    private void stopAudioPlayer() {
        int i;
        if (this.mAudioHelper != null) {
            // This check and mCounter decide whether highlights are cleared. A player that has
            // already finished skips this block but is still reset below.
            if (this.mAudioHelper.getCorrectPlayer().isPlaying()) {
                this.mAudioHelper.getCorrectPlayer().stop();
                if (this.mCounter != -1) {
                    for (i = 0; i < this.wordObjs.size(); i++) {
                        this.wordObjs.get(i).setWordPlaying(false);
                    }
                    this.mCounter = -1;
                }
            }
            this.mAudioHelper.getCorrectPlayer().reset();
            this.mAudioHelper.getCorrectPlayer().setOnCompletionListener(null);
            this.mHandler.removeCallbacksAndMessages(null);
            this.mWordAdaptor.updateWords(new ArrayList<>(this.wordObjs));
            // Leaves the list on the delete swipe menu, including when stopping from segment 0.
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
     * The only adapter set on the list; it is created in onCreateView and always receives copies
     * of wordObjs.
     */
    private WordAdaptor1 mWordAdaptor;


    /**
     * True from the first play-all press until the second instruction file finishes;
     * playInstructions does nothing while it is false.
     */
    private Boolean mIsInstructions = false;



    /**
     * Segment 0 shows the section title, using the Section_Title_1_1 variant while mLoopedIndex is
     * 2, and sets the subtitle visible. Segment 1 shows advice built as HTML with an inline icon,
     * which ImageGetter resolves. While recording the advice shows the stop icon; otherwise it
     * shows the play advice if the section is completed and the record advice if not. The segment
     * 1 branches keep the visibility already set by an earlier segment 0 call.
     */
    private void applyRecordingAdvice(Boolean isRecording) {
        String adviceText;
        if (getSelectedSegmentIndex() == 0) {
            this.mHeaderSubtitle.setVisibility(View.VISIBLE);
            if (this.mLoopedIndex == 2) {
                this.mHeaderSubtitle.setText(getText(R.string.Section_Title_1_1));
            } else {
                this.mHeaderSubtitle.setText(getText(R.string.Section_Title_1_0));
            }
        } else if (isRecording.booleanValue()) {
            this.mHeaderSubtitle.setText(Html.fromHtml(getText(R.string.Tap) + " <img src='ui_stop_recording_icon_advice_note.png' /> " + getText(R.string.To_Save_Recording), new ImageGetter(), null));
        } else {
            String recordAdviceText = getText(R.string.Tap) + " <img src='ui_add_recording_icon_advice_note.png' /> " + getText(R.string.To_Record);
            if (ApplicationManager.getInstance().isSectionCompleted(ApplicationManager.getInstance().getSelectedSection())) {
                // The image name comes from ApplicationManager with ".png" added, so it must be
                // one of the names ImageGetter maps or no icon is drawn.
                adviceText = getText(R.string.Tap) + " <img src='" + ApplicationManager.getInstance().getPlayAllAdviceImageNameAndIsPause(false) + ".png' /> " + getText(R.string.To_Play);
            } else {
                adviceText = recordAdviceText;
            }
            this.mHeaderSubtitle.setText(Html.fromHtml(adviceText, new ImageGetter(), null));
        }
    }

    private final String [] recordingID = {
            "/storage/emulated/0/0voice.m4a",
            "/storage/emulated/0/1voice.m4a",
            "/storage/emulated/0/2voice.m4a",
            "/storage/emulated/0/3voice.m4a"
    };

    /**
     * Marks every word as playing or not playing and then refreshes the play-all button and the
     * adapter.
     */
    public void applyPlayAllStatus(Boolean isPlaying) {
        for (int i = 0; i < this.wordObjs.size(); i++) {
            if (isPlaying.booleanValue()) {
                this.wordObjs.get(i).setWordPlaying(true);
            } else {
                this.wordObjs.get(i).setWordPlaying(false);
            }
        }
        updateListAfterRecording();
    }

    /**
     * A three-step sequence driven by mLoopedIndex. Step 1 (index 1) plays the first instruction
     * file with the subtitle tinted, then highlights all words and plays the model. After the
     * model, index 2 calls this method again for the second instruction file. When that file ends,
     * mIsInstructions becomes false, the index becomes -1 and playAllAudios starts the words from
     * mCounter.
     */
    public void playInstructions() {
        if (this.mIsInstructions.booleanValue()) {
            if (this.mLoopedIndex == 1) {
                this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileNameForInstructions(true));
                this.mHeaderSubtitle.setTextColor(Color.rgb(74, 144, 226));
                this.mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        applyPlayAllStatus(true);
                        mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
                        mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileNameForModel());
                        mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                // mLoopedIndex is set before playInstructions and
                                // applyRecordingAdvice so that both take the index-2 branch: the
                                // second instruction file and the Section_Title_1_1 subtitle.
                                mLoopedIndex = 2;
                                mIsInstructions = true;
                                playInstructions();
                                applyRecordingAdvice(false);
                                // Clears the highlight of all words while the second instruction
                                // file plays.
                                applyPlayAllStatus(false);
                            }
                        });
                    }
                });
                return;
            }
            this.mHeaderSubtitle.setTextColor(Color.rgb(74, 144, 226));
            this.mAudioHelper.playCustom(MSApplication.getContext(), ApplicationManager.getInstance().getExerciseAudioDirectory(true) + "/" + LibraryManager.getInstance().getSelectedBookObj().getBookLanguageTwo() + "/" + ApplicationManager.getInstance().getAudioFileNameForInstructions(false));
            this.mAudioHelper.getCorrectPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mHeaderSubtitle.setTextColor(MSApplication.getContext().getResources().getColor(R.color.colorGrey155));
                    mIsInstructions = false;
                    // The listener is removed before playAllAudios sets its own listener for the
                    // word playback.
                    mAudioHelper.getCorrectPlayer().setOnCompletionListener(null);
                    mLoopedIndex = -1;
                    playAllAudios();
                }
            });
        }
    }

    /**
     * getIdentifier looks up the drawable by name in this package and returns 0 when no drawable
     * has that name; setBackgroundResource(0) then removes the button's background.
     */
    public int getImage(String imageName) {
        return MSApplication.getContext().getResources().getIdentifier(imageName, "drawable", MSApplication.getContext().getPackageName());
    }

    /**
     * Turns the img sources in the advice HTML into drawables. The add and stop recording icons
     * and the play advice icons numbered 01 to 12 are mapped, and any other source returns null.
     */
    private class ImageGetter implements Html.ImageGetter {
        ImageGetter() {
        }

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
            } else if (!source.equals("ui_play_button_advice_week_12.png")) {
                return null;
            } else {
                id = R.drawable.ui_play_button_advice_week_12;
            }
            Drawable d = getResources().getDrawable(id);
            // Html.fromHtml draws each image within its bounds, so every icon is scaled to a
            // square whose sides come from the dp12 dimension, keeping it on one line with the
            // text.
            d.setBounds(0, 0, Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp12)), Math.round(MSApplication.getContext().getResources().getDimension(R.dimen.dp12)));
            return d;
        }
    }
}
