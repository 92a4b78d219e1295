/*
 * Drives a section's phrase screens under Robolectric. Tests tap rows and buttons, send touch
 * events, move the main looper's clock forward, and check icons, recorder settings, database flags
 * and the order in which audio files are requested. The @Before hook clears the audio helper's
 * player, makes shadow players emulate device errors, grants the microphone, and installs a
 * provider that appends each requested file to played and gives every sound one second. Each test
 * begins with openSection, which sets activity; the other helpers read views through it. The play
 * orders asserted follow from that one-second length and the times passed to run().
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fragments.SectionFragment;
import Fragments.WordFragment;
import Fragments.WordFragment1;
import Fragments.WordFragment2;
import Managers.ApplicationManager;
import Managers.AudioHelper;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** A phone tall enough to show a section's phrases without scrolling. */
@Config(qualifiers = "h800dp")
public class PhraseTest extends AppTest {

    /** Each sound the app asks the player for, as a path under the audio folder. */
    private final List<String> played = new ArrayList<>();
    /**
     * Set only by openSection; every helper that finds views or reads the shown fragment uses it,
     * so each test must call openSection first.
     */
    private MainActivity activity;

    /**
     * Plays the device parts Robolectric lacks: the microphone grant, each sound lasting a second,
     * and a player that reports a call in the wrong state as an error, as a device's does.
     */
    @Before
    public void devices() throws Exception {
        // A fresh start has no player yet.
        Field player = AudioHelper.class.getDeclaredField("correctPlayer");
        // The field is private, so access checks are lifted here; without this the set on the next
        // line throws IllegalAccessException.
        player.setAccessible(true);
        player.set(AudioHelper.getInstance(), null);
        // Every shadow player created from now on gets EMULATE, so a call made in a state a real
        // MediaPlayer forbids goes through the player's error handling, as it would on a device.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // recordingNeedsTheMicrophoneAndLeavingLetsItGo shows that without this grant a record tap
        // creates no recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // One root serves two jobs: matching data sources and turning matched files into the
        // relative paths the tests compare, such as Spanish/PreAudioFiles/Spanish/111.
        Path audio = Paths.get(ApplicationManager.getInstance().getAudioDirectory());
        // Called for each data source a shadow player is given; what it returns sets that sound's
        // length, so each sound ends one second of looper time after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The whole tree is walked on every call and the stream is closed by
            // try-with-resources; the first file whose DataSource equals the player's source is
            // taken.
            try (Stream<Path> files = Files.walk(audio)) {
                // A source that matches no file is recorded as missing, so a wrong path fails an
                // equality check instead of being left out of played.
                played.add(files.filter(f -> DataSource.toDataSource(f.toString()).equals(source))
                        .map(f -> audio.relativize(f).toString()).findFirst().orElse("missing"));
            } catch (IOException e) {
                // The provider cannot throw checked exceptions, so an I/O failure is rewrapped and
                // surfaces as the test's error.
                throw new UncheckedIOException(e);
            }
            // 1000 is the duration in ms and 0 the preparation delay, so a sound is ready at once
            // and completes exactly one second later.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @Test
    public void recordingAPhraseMarksItRecordedAndItsOwnRecordingPlays() throws Exception {
        openSection(1, 1, 1);
        assertTrue(screen(activity) instanceof WordFragment);
        // Switches the list to the learner's own rows, where a row's button records or plays.
        click(R.id.your_recordings);
        View button = rowButton(0);
        // A row with nothing recorded shows the add icon, so the first tap must start recording.
        assertEquals(R.drawable.ui_add_recording_icon, face(button));

        button.performClick();
        // idle() runs the work the click posted, so the recorder and row state are in place before
        // they are read.
        idle();
        // recorder() reads the shown fragment's mediaRecorder field, so it returns whatever
        // recorder that tap left there.
        MediaRecorder recorder = recorder();
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        // Row 0 of week 1, lesson 1, section 1 records to RecordedAudioFiles/1111, the same name
        // its model has under PreAudioFiles. Rows 1 and 2 go to 1112 and 1113, as later tests
        // show.
        assertEquals(new File(ApplicationManager.getInstance().getAudioDirectory(), "Spanish/RecordedAudioFiles/1111").getPath(),
                shadowOf(recorder).getOutputPath());
        // While recording, the same row shows the stop icon.
        assertEquals(R.drawable.ui_stop_recording_icon_list_entry, face(rowButton(0)));
        // The shadow recorder writes no file, so one byte is written at its output path; a file
        // then exists there when the recording stops.
        Files.write(Paths.get(shadowOf(recorder).getOutputPath()), new byte[]{1});
        rowButton(0).performClick();
        idle();

        // recorded() reads the course data, so this checks that the flag was stored and not only
        // that the icon changed.
        assertEquals(Arrays.asList(true, false, false), recorded(1, 1, 1));
        // The icon now changes to play.
        assertEquals(R.drawable.ui_play_button_list_entry_recording, face(rowButton(0)));
        rowButton(0).performClick();
        idle();
        // The tap plays only the learner's file, not the model.
        assertEquals(Arrays.asList("Spanish/RecordedAudioFiles/1111"), played);

        // Another row's button stops and saves the row being recorded.
        rowButton(1).performClick();
        idle();
        // Row 1 is now recording, so recorder() returns that row's recorder and the byte goes to
        // its file.
        Files.write(Paths.get(shadowOf(recorder()).getOutputPath()), new byte[]{1});
        // Row 2's tap ends row 1's recording instead of starting its own, which row 2's add icon
        // below confirms.
        rowButton(2).performClick();
        idle();
        assertEquals(Arrays.asList(true, true, false), recorded(1, 1, 1));
        assertEquals(R.drawable.ui_add_recording_icon, face(rowButton(2)));
    }

    @Test
    public void deletingARecordingThroughTheSwipeMenuClearsFileAndFlag() throws Exception {
        openSection(1, 1, 1);
        click(R.id.your_recordings);
        // record() leaves row 0 saved as 1111, so its menu has something to delete.
        record(0);
        File file = new File(ApplicationManager.getInstance().getAudioDirectory(), "Spanish/RecordedAudioFiles/1111");
        assertTrue(file.exists());

        // A row with nothing recorded offers nothing to delete.
        TextView item = swipe(1);
        assertEquals("", item.getText().toString());
        // Zero width keeps the empty button from taking any room, not just from showing text.
        assertEquals(0, item.getLayoutParams().width);

        // A touch elsewhere closes that menu.
        touch(R.id.listView_word, MotionEvent.ACTION_DOWN, 10, row(R.id.listView_word, 1));
        touch(R.id.listView_word, MotionEvent.ACTION_UP, 10, row(R.id.listView_word, 1));
        item = swipe(0);
        // Row 0 has a recording, so its menu offers the localized Delete label.
        assertEquals(activity.getString(R.string.Delete), item.getText().toString());
        item.performClick();
        idle();
        // One delete clears both the file on disk and the stored flag, and the row goes back to
        // the add icon.
        assertFalse(file.exists());
        assertEquals(Arrays.asList(false, false, false), recorded(1, 1, 1));
        assertEquals(R.drawable.ui_add_recording_icon, face(rowButton(0)));
    }

    @Test
    public void playAllWalksThroughThePhrasesOfEachKindOfSection() throws Exception {
        // Useful phrases: the instructions, then each phrase; the button pauses and resumes.
        openSection(1, 1, 1);
        // face() reports which drawable the button's background was built from: the play icon when
        // idle and the pause icon while playing.
        View play = activity.findViewById(R.id.word_play_btn);
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));
        play.performClick();
        // At 1.5 s the one-second instructions (111) have ended and the first phrase (1111) has
        // begun, so exactly two sounds have been requested.
        run(Duration.ofMillis(1500));
        assertEquals(R.drawable.ui_pause_button_exercise_title_week_01, face(play));
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/111", "Spanish/PreAudioFiles/Spanish/1111"), played);
        // A second tap pauses. Ten seconds pass with no third request, and the icon returns to
        // play.
        play.performClick();
        run(Duration.ofSeconds(10));
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));
        assertEquals(2, played.size());
        // Resuming continues where it stopped: after 30 s the four sounds appear once each, in
        // order, with no repeats.
        play.performClick();
        run(Duration.ofSeconds(30));
        List<String> phrases = Arrays.asList("Spanish/PreAudioFiles/Spanish/111", "Spanish/PreAudioFiles/Spanish/1111",
                "Spanish/PreAudioFiles/Spanish/1112", "Spanish/PreAudioFiles/Spanish/1113");
        assertEquals(phrases, played);
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));
        // playAllAgain clears played first, so a finished play all is shown to start again from
        // the instructions.
        assertEquals(phrases, playAllAgain(play));

        // Conversation: the instructions, the model and the instructions again, then the other
        // speaker's lines, with a pause for the learner's.
        played.clear();
        // Section row 1 opens the conversation, shown by WordFragment1.
        back();
        tapRow(R.id.listView_section, 1);
        assertTrue(screen(activity) instanceof WordFragment1);
        play = activity.findViewById(R.id.word_play_btn);
        play.performClick();
        idle();
        // The pause icon is already showing once idle() runs, before any looper time passes.
        assertEquals(R.drawable.ui_pause_button_exercise_title_week_01, face(play));
        run(Duration.ofSeconds(30));
        // Three requests for 112 come before the other speaker's 1121, following the order in the
        // comment above; the learner's line requests no sound.
        phrases = Arrays.asList("Spanish/PreAudioFiles/Spanish/112", "Spanish/PreAudioFiles/Spanish/112",
                "Spanish/PreAudioFiles/Spanish/112", "Spanish/PreAudioFiles/Spanish/1121");
        assertEquals(phrases, played);
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));
        assertEquals(phrases, playAllAgain(play));

        // Put into practice: the instructions, the other speaker's lines, then the instructions
        // and the model.
        played.clear();
        back();
        tapRow(R.id.listView_section, 2);
        // Section row 2 opens the practice screen, WordFragment2.
        assertTrue(screen(activity) instanceof WordFragment2);
        play = activity.findViewById(R.id.word_play_btn);
        play.performClick();
        idle();
        assertEquals(R.drawable.ui_pause_button_exercise_title_week_01, face(play));
        run(Duration.ofSeconds(30));
        // Practice requests 113, then the other speaker's 1131, then 113 twice for the
        // instructions and the model.
        phrases = Arrays.asList("Spanish/PreAudioFiles/Spanish/113", "Spanish/PreAudioFiles/Spanish/1131",
                "Spanish/PreAudioFiles/Spanish/113", "Spanish/PreAudioFiles/Spanish/113");
        assertEquals(phrases, played);
        assertEquals(phrases, playAllAgain(play));
    }

    @Test
    public void recordingEveryLineCompletesTheSectionsAndTheLesson() throws Exception {
        openSection(1, 1, 1);
        click(R.id.your_recordings);
        View play = activity.findViewById(R.id.word_play_btn);
        // Play all stays disabled before each of the three recordings, so it is only enabled once
        // every phrase is recorded.
        for (int i = 0; i < 3; i++) {
            assertFalse(play.isEnabled());
            record(i);
        }
        // The third recording completes the section.
        assertTrue(ApplicationManager.getInstance().isSectionCompleted(ApplicationManager.getInstance().getSelectedSection()));
        // With every phrase recorded, play all plays the learner's own recordings.
        played.clear();
        // With every row recorded, play all requests only the learner's three files, with no
        // instructions or models.
        play.performClick();
        run(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("Spanish/RecordedAudioFiles/1111", "Spanish/RecordedAudioFiles/1112",
                "Spanish/RecordedAudioFiles/1113"), played);

        // In a conversation the other speaker's line plays its model and only the learner's is recorded.
        back();
        tapRow(R.id.listView_section, 1);
        click(R.id.your_recordings);
        played.clear();
        // Row 0 of the conversation is the other speaker's line, so its button plays model 1121
        // instead of recording.
        rowButton(0).performClick();
        idle();
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/1121"), played);
        // The learner's row 1 is still unrecorded, so the section is not yet complete.
        assertFalse(ApplicationManager.getInstance().isSectionCompleted(ApplicationManager.getInstance().getSelectedSection()));
        record(1);
        // Only row 1's flag is set; row 0 is never recorded in a conversation.
        assertEquals(Arrays.asList(false, true), recorded(1, 1, 2));
        assertTrue(ApplicationManager.getInstance().isSectionCompleted(ApplicationManager.getInstance().getSelectedSection()));
        played.clear();
        play = activity.findViewById(R.id.word_play_btn);
        play.performClick();
        run(Duration.ofSeconds(30));
        // Play all mixes the model for the other speaker's line with the learner's own recording
        // 1122.
        List<String> lines = Arrays.asList("Spanish/PreAudioFiles/Spanish/1121", "Spanish/RecordedAudioFiles/1122");
        assertEquals(lines, played);
        assertEquals(lines, playAllAgain(play));

        back();
        tapRow(R.id.listView_section, 2);
        click(R.id.your_recordings);
        // Recording the practice section's learner row completes its third section, and with it
        // the lesson, while the week is still not completed.
        record(1);
        assertTrue(ApplicationManager.getInstance().isLessonCompleted(ApplicationManager.getInstance().getSelectedLesson(),
                ApplicationManager.getInstance().getSelectedWeek()));
        assertFalse(ApplicationManager.getInstance().isWeekCompleted(ApplicationManager.getInstance().getSelectedWeek()));
    }

    @Test
    public void switchingListsStopsPlayAllAndItStartsAgainFromTheBeginning() throws Exception {
        openSection(1, 1, 1);
        List<String> phrases = Arrays.asList("Spanish/PreAudioFiles/Spanish/111", "Spanish/PreAudioFiles/Spanish/1111",
                "Spanish/PreAudioFiles/Spanish/1112", "Spanish/PreAudioFiles/Spanish/1113");
        View play = activity.findViewById(R.id.word_play_btn);
        play.performClick();
        // At 1.5 s play all is on its first phrase when the list is switched away and back.
        run(Duration.ofMillis(1500));
        click(R.id.your_recordings);
        click(R.id.simple_phrases);
        // The switch stopped it: the icon is play again, and the next press starts from the
        // instructions.
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));
        assertEquals(phrases, playAllAgain(play));

        // Switching while the learner's own recording plays, before play all was ever pressed.
        back();
        tapRow(R.id.listView_section, 0);
        click(R.id.your_recordings);
        record(0);
        // The learner's recording starts and the list is switched before play all is ever pressed;
        // play all must still begin at the instructions.
        rowButton(0).performClick();
        click(R.id.simple_phrases);
        assertEquals(phrases, playAllAgain(activity.findViewById(R.id.word_play_btn)));
    }

    @Test
    public void leavingInThePauseBetweenPhrasesStopsPlayAll() throws Exception {
        // Useful phrases: back while waiting for the second phrase.
        openSection(1, 1, 1);
        activity.findViewById(R.id.word_play_btn).performClick();
        // At 2.5 s the instructions (0 to 1 s) and the first phrase (1 to 2 s) are done, so back
        // lands in the wait before the next phrase.
        run(Duration.ofMillis(2500));
        back();
        // Thirty more seconds bring no further request, so leaving cancelled the pending phrase.
        run(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/111", "Spanish/PreAudioFiles/Spanish/1111"), played);

        // Put into practice: back during the learner's pause.
        tapRow(R.id.listView_section, 2);
        played.clear();
        activity.findViewById(R.id.word_play_btn).performClick();
        // By 4.5 s practice has played 113 and 1131 and is in the learner's pause.
        run(Duration.ofMillis(4500));
        back();
        run(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/113", "Spanish/PreAudioFiles/Spanish/1131"), played);
        // Back returns to the section list.
        assertTrue(screen(activity) instanceof SectionFragment);

        // Conversation and practice: leaving through the menu in the pause.
        for (int section = 1; section < 3; section++) {
            tapRow(R.id.listView_section, section);
            played.clear();
            activity.findViewById(R.id.word_play_btn).performClick();
            run(Duration.ofMillis(4500));
            // A copy, because the provider keeps appending to played; whatever played by 4.5 s
            // must be all that ever plays.
            List<String> before = new ArrayList<>(played);
            menu(activity, R.id.nav_weeks);
            run(Duration.ofSeconds(30));
            assertEquals(before, played);
            tapRow(R.id.listView, 0);
            tapRow(R.id.listView_lession, 0);
        }
    }

    @Test
    public void pausingInThePauseBetweenPhrasesHoldsTheNextPhraseUntilResumed() throws Exception {
        // Useful phrases: paused while waiting for the second phrase.
        openSection(1, 1, 1);
        View play = activity.findViewById(R.id.word_play_btn);
        play.performClick();
        // Pausing at 2.5 s, in the wait after 1111.
        run(Duration.ofMillis(2500));
        play.performClick();
        run(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/111", "Spanish/PreAudioFiles/Spanish/1111"), played);
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));
        // Resuming plays only the two remaining phrases, so the held phrase was neither dropped
        // nor played twice.
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/1112", "Spanish/PreAudioFiles/Spanish/1113"), playAllAgain(play));

        // Conversation: paused before the learner's line; play goes on to the end, not from the start.
        back();
        tapRow(R.id.listView_section, 1);
        play = activity.findViewById(R.id.word_play_btn);
        play.performClick();
        // At 4.5 s the conversation is paused before the learner's line.
        run(Duration.ofMillis(4500));
        play.performClick();
        run(Duration.ofSeconds(10));
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));
        // The list stays empty and play returns to idle: no sound is left after the learner's
        // line, and a restart would have requested 112 again.
        assertEquals(Arrays.asList(), playAllAgain(play));
        assertEquals(R.drawable.ui_play_button_exercise_title_week_01, face(play));

        // Put into practice: paused during the learner's pause.
        back();
        tapRow(R.id.listView_section, 2);
        played.clear();
        play = activity.findViewById(R.id.word_play_btn);
        play.performClick();
        run(Duration.ofMillis(4500));
        play.performClick();
        run(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/113", "Spanish/PreAudioFiles/Spanish/1131"), played);
        // Resuming practice requests only the last two 113 sounds and does not repeat the first
        // two.
        assertEquals(Arrays.asList("Spanish/PreAudioFiles/Spanish/113", "Spanish/PreAudioFiles/Spanish/113"), playAllAgain(play));
    }

    @Test
    public void recordingNeedsTheMicrophoneAndLeavingLetsItGo() throws Exception {
        openSection(1, 1, 1);
        // The learner's rows of useful phrases, conversation and practice.
        int[] rows = {0, 1, 1};
        // Pass 0 uses the section opened first. Passes 1 and 2 tap their section row, because
        // back() ended the previous pass on the section list.
        for (int section = 0; section < 3; section++) {
            if (section > 0) {
                tapRow(R.id.listView_section, section);
            }
            click(R.id.your_recordings);
            // Revoked before the tap, so the tap must create no recorder and leave the add icon in
            // place.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
            rowButton(rows[section]).performClick();
            idle();
            assertNull(recorder());
            assertEquals(R.drawable.ui_add_recording_icon, face(rowButton(rows[section])));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            rowButton(rows[section]).performClick();
            idle();
            // Captured before back() so that it can still be checked once the screen is gone.
            MediaRecorder recorder = recorder();
            back();
            // Leaving the screen must release the recorder that was recording.
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        }
    }

    /** Presses play all and returns what it plays. */
    private List<String> playAllAgain(View play) {
        // Cleared first, so only this press's requests are returned; 30 s is enough for every
        // sequence in these tests.
        played.clear();
        play.performClick();
        run(Duration.ofSeconds(30));
        // Copied, so later clears of played do not empty the list that is returned.
        return new ArrayList<>(played);
    }

    /** Unlocks the Spanish course with its audio, then taps week, lesson and section rows. */
    private void openSection(int week, int lesson, int section) throws Exception {
        // The taps below turn the 1-based week, lesson and section into 0-based row positions.
        activity = launch();
        unlock(activity, "9780241327371");
        tapRow(R.id.listView, week - 1);
        tapRow(R.id.listView_lession, lesson - 1);
        tapRow(R.id.listView_section, section - 1);
    }

    private void tapRow(int list, int position) {
        View row = row(list, position);
        // Down and up at the row's middle are dispatched to the list itself, so the list's own
        // touch handling sees a tap on that row.
        touch(list, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row);
        touch(list, MotionEvent.ACTION_UP, row.getWidth() / 2f, row);
        // One second lets the screen change and any posted work finish before the next step.
        run(Duration.ofSeconds(1));
    }

    /** Swipes a phrase row to the left and returns the first button of the menu it opens. */
    private TextView swipe(int position) {
        View row = row(R.id.listView_word, position);
        // The down is 20 px from the right edge, then five moves of 30 px each: width-20, -50,
        // -80, -110, -140. The up at width-170 ends a 150 px drag to the left.
        for (int i = 0; i < 6; i++) {
            touch(R.id.listView_word, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, row.getWidth() - 20 - 30 * i, row);
        }
        touch(R.id.listView_word, MotionEvent.ACTION_UP, row.getWidth() - 170, row);
        idle();
        // The row is fetched again after idle(). Its child 1 is the menu the swipe revealed, and
        // that menu's child 0 is the first button.
        return (TextView) ((ViewGroup) ((ViewGroup) row(R.id.listView_word, position)).getChildAt(1)).getChildAt(0);
    }

    private void touch(int list, int action, float x, View row) {
        // The down time and the event time are the same instant; 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        // y is the row's vertical centre in the list's coordinates, so the event falls on that row
        // whatever x is.
        activity.findViewById(list).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, row.getTop() + row.getHeight() / 2f, 0));
    }

    private View row(int list, int position) {
        ListView listView = activity.findViewById(list);
        // Children exist only for visible rows, so the adapter position is shifted by the first
        // visible one. getChildAt returns null for a row off screen, which is why the screen is
        // 800dp tall.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private View rowButton(int position) {
        return row(R.id.listView_word, position).findViewById(R.id.recording_btn_list);
    }

    /** Taps the row's record button, speaks (writes the file where the recorder was pointed), taps stop. */
    private void record(int position) throws Exception {
        rowButton(position).performClick();
        idle();
        // recorder() is read between the two taps, while the fragment still holds the active
        // recorder.
        Files.write(Paths.get(shadowOf(recorder()).getOutputPath()), new byte[]{1});
        rowButton(position).performClick();
        idle();
    }

    private MediaRecorder recorder() throws Exception {
        // Reads the public field of whatever fragment is shown; getField throws
        // NoSuchFieldException if that fragment declares none.
        return (MediaRecorder) screen(activity).getClass().getField("mediaRecorder").get(screen(activity));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle() runs the click's posted work before the caller looks at the result.
        idle();
    }

    private void back() {
        click(R.id.header_back_button);
    }

    private static int face(View view) {
        // The resource the background drawable was created from tells the icon states apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Lets the given time pass, with the sounds playing and the app's timers running. */
    private static void run(Duration time) {
        // Moves the main looper's clock forward by the given time, running every task and timer
        // that falls due, including sound completions at the provider's one-second length.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The recorded flags of a section's phrases, as the course database holds them. */
    private static List<Boolean> recorded(int week, int lesson, int section) {
        List<Boolean> flags = new ArrayList<>();
        // One flag per phrase, in the order getWordList returns them.
        ApplicationManager.getInstance().getWordList(week, lesson, section).forEach(w -> flags.add(w.isWordIsRecorded()));
        return flags;
    }
}
