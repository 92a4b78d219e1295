/*
 * Drives an unlocked book's course screens under Robolectric and checks what they show. It covers
 * the week, lesson and section lists, their headers, and the previous and next buttons. It also
 * covers the ticks and row looks that follow recorded phrases, rows reused by the list adapter,
 * and a course cut down to one week of one lesson. Helpers find the current screen's list by
 * fragment type, tap rows with raw touch events, and mark words recorded straight in the database.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DatabaseUtils.DatabaseAccess;
import Fragments.LessionFregment;
import Fragments.SectionFragment;
import Fragments.WeekFragment;
import Fragments.WordFragment;
import Fragments.WordFragment1;
import Fragments.WordFragment2;
import Managers.ApplicationManager;
import Managers.LibraryManager;
import Managers.StoreManager;
import Models.BookObj;
import Models.WordObj;

import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

public class CourseNavigationTest extends AppTest {

    private MainActivity activity;

    /** Unlocks the book from the store and opens the app, which starts on its weeks. */
    private void open(String barcode) {
        // Only store books whose barcode matches are added to the library, and this happens before
        // launch, so the app opens with that book already unlocked.
        for (BookObj book : StoreManager.getInstance().getAllStoreBooks()) {
            if (book.getBookBarcode().equals(barcode)) {
                LibraryManager.getInstance().updateLibrary(book);
            }
        }
        activity = launch();
    }

    private View row(int position) {
        // The list id is chosen by the current fragment's type; any screen that is neither weeks
        // nor lessons is taken to be sections.
        ListView list = screen(activity).getView().findViewById(screen(activity) instanceof WeekFragment ? R.id.listView
                : screen(activity) instanceof LessionFregment ? R.id.listView_lession : R.id.listView_section);
        // getChildAt counts the list's laid-out children, so position 0 is the first row on
        // screen.
        return list.getChildAt(position);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String header() {
        return text(screen(activity).getView(), R.id.header_title);
    }

    private int visibility(int id) {
        return screen(activity).getView().findViewById(id).getVisibility();
    }

    private int image(View row, int id) {
        // Compares drawables by the resource id Robolectric records when one is created, so
        // asserts name the expected R.drawable directly.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int background(View row) {
        return shadowOf(row.findViewById(R.id.main_section_row).getBackground()).getCreatedFromResId();
    }

    /** A finger down and up on a row: the rows' touch listeners take the tap. */
    private void tap(View view) {
        // Down and up at (1, 1), inside the row; idle runs the screen change the tap posts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private void click(int id) {
        screen(activity).getView().findViewById(id).performClick();
        idle();
    }

    /** Binds the item at the position into the row's view, as the list does with a row scrolled out of sight. */
    private View recycle(int row, int position) {
        ListAdapter adapter = ((ListView) row(row).getParent()).getAdapter();
        // The row's current view is passed as the view to reuse, so the adapter has to reset every
        // mark it set for the item shown before.
        return adapter.getView(position, row(row), (ListView) row(row).getParent());
    }

    /**
     * Opens the section at the row, stores the first count learner's lines as recorded the way the
     * phrase screens do, and goes back to the sections.
     */
    private void record(int position, int count) {
        tap(row(position));
        ApplicationManager app = ApplicationManager.getInstance();
        for (WordObj word : app.getWordList(Integer.parseInt(app.getSelectedWeek().getReferenceID()),
                Integer.parseInt(app.getSelectedLesson().getReferenceID()), Integer.parseInt(app.getSelectedSection().getSectionRefID()))) {
            // Words of type 2 are skipped and never use up the count, because of the && order.
            // With count 2 and three learner's lines, only the first two are marked.
            if (word.getWordType() != 2 && count-- > 0) {
                // Writes the recorded flag straight to the database, which is where the lists read
                // it when they are built again.
                DatabaseAccess.getInstance(activity).updateWordAudioStatus(true, word);
            }
        }
        click(R.id.header_back_button);
        // The back button must land on the section list again, so the next record call taps the
        // right rows.
        assertTrue(screen(activity) instanceof SectionFragment);
    }

    @Test
    public void weeksLessonsAndSectionsShowAndNavigate() {
        // The app opens on the week list of the unlocked book.
        open("9780241302224");
        assertTrue(screen(activity) instanceof WeekFragment);
        assertEquals(" Week 1: Greetings and introductions", text(row(0), R.id.weekTitle));
        assertEquals(" Week 2: Out and about", text(row(1), R.id.weekTitle));
        // Rows still to be done show the chevron.
        assertEquals(R.drawable.ui_list_entry_chevron, image(row(1), R.id.arrowimage));

        // Week 2 is the last week, so its lesson screen hides Next and offers only Week 1.
        tap(row(1));
        assertEquals("Week 2:", header());
        assertEquals("Out and about", text(screen(activity).getView(), R.id.header_subtitle));
        assertEquals("Lesson 2", text(row(1), R.id.lession_number));
        assertEquals("في المقهى", text(row(1), R.id.flessionTitle));
        assertEquals("At the café", text(row(1), R.id.lessionTitle));
        assertEquals("Page 14-15", text(row(1), R.id.lessonPageNumber));
        assertEquals(View.GONE, visibility(R.id.next_button_layout));
        assertEquals("Week 1", text(screen(activity).getView(), R.id.prev_button));

        // Lesson 2 is the last of week 2, so its section screen hides Next and offers Lesson 1.
        tap(row(1));
        assertEquals("Week 2: Lesson 2:", header());
        assertEquals("في المقهى", text(screen(activity).getView(), R.id.header_subtitle));
        assertEquals("At the café", text(screen(activity).getView(), R.id.header_subsubtitle));
        String[] titles = {"Useful phrases (5 mins)", "Conversation (4 mins)", "Put into practice (4 mins)", "Culture note (2 mins)\n(no audio)"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(row(i), R.id.sectionTitle));
            // The bullet is looked up by name, and that name carries the position and the week
            // number.
            assertEquals(ApplicationManager.getInstance().getImage("ui_0" + (i + 1) + "_bullet_week_02"), image(row(i), R.id.sectionnumber));
            // Only the fourth section, whose title says it has no audio, shows the no-audio icon
            // instead of a chevron.
            assertEquals(i < 3 ? R.drawable.ui_list_entry_chevron : R.drawable.ui_no_audio_icon, image(row(i), R.id.arrowimage));
        }
        assertEquals(View.GONE, visibility(R.id.next_button_layout));
        assertEquals("Lesson 1", text(screen(activity).getView(), R.id.prev_button));

        // Lesson 1 is the first lesson, so Previous hides and Next names Lesson 2.
        click(R.id.prev_button_layout);
        assertEquals("Week 2: Lesson 1:", header());
        assertEquals("Directions", text(screen(activity).getView(), R.id.header_subsubtitle));
        assertEquals(View.GONE, visibility(R.id.prev_button_layout));
        assertEquals("Lesson 2", text(screen(activity).getView(), R.id.next_button));
        click(R.id.next_button_layout);
        assertEquals("Week 2: Lesson 2:", header());

        // A section without phrases stays on the list; the others open their phrase screen by type.
        Fragment sections = screen(activity);
        tap(row(3));
        assertSame(sections, screen(activity));
        // Sections 1 to 3 each open a different phrase screen class, and back returns to the same
        // lesson's sections.
        Class<?>[] phraseScreens = {WordFragment.class, WordFragment1.class, WordFragment2.class};
        for (int i = 0; i < 3; i++) {
            tap(row(i));
            assertEquals(phraseScreens[i], screen(activity).getClass());
            click(R.id.header_back_button);
            assertEquals("Week 2: Lesson 2:", header());
        }

        // Back goes up to the lessons; Previous then moves to week 1, the first week, which hides
        // Previous.
        click(R.id.header_back_button);
        assertEquals("Week 2:", header());
        click(R.id.prev_button_layout);
        assertEquals("Week 1:", header());
        assertEquals(View.GONE, visibility(R.id.prev_button_layout));
        assertEquals("Week 2", text(screen(activity).getView(), R.id.next_button));
        assertEquals("التحيات", text(row(0), R.id.flessionTitle));
        click(R.id.next_button_layout);
        assertEquals("Week 2:", header());
        click(R.id.header_back_button);
        assertTrue(screen(activity) instanceof WeekFragment);
    }

    @Test
    public void recordedSectionsLessonsAndWeeksAreTicked() {
        // A second book, used for the recording tests.
        open("9780241327371");
        // Opens week 1 and then lesson 1.
        tap(row(0));
        tap(row(0));
        assertEquals("Week 1: Lesson 1:", header());

        // Phrases only: every phrase must be recorded.
        record(0, 2);
        // Two of the three lines are not enough: the row keeps its chevron and its plain
        // background.
        assertEquals(R.drawable.ui_list_entry_chevron, image(row(0), R.id.arrowimage));
        assertEquals(R.drawable.separator_line, background(row(0)));
        record(0, 3);
        // Once all three lines are recorded, the row gets the tick, the highlighted bullet and
        // week 1's row background.
        assertEquals(R.drawable.ui_tick_icon, image(row(0), R.id.arrowimage));
        assertEquals(R.drawable.ui_01_bullet_over, image(row(0), R.id.sectionnumber));
        assertEquals(R.drawable.row_bg_w1, background(row(0)));
        // A dialogue needs the learner's lines only, not the other speaker's.
        record(1, 1);
        assertEquals(R.drawable.ui_tick_icon, image(row(1), R.id.arrowimage));
        assertEquals(R.drawable.ui_list_entry_chevron, image(row(2), R.id.arrowimage));

        click(R.id.header_back_button);
        // Lesson 1 is not ticked while its third section still has lines to record.
        assertEquals(R.drawable.ui_list_entry_chevron, image(row(0), R.id.arrowimage));
        tap(row(0));
        record(2, 1);
        assertEquals(R.drawable.ui_tick_icon, image(row(2), R.id.arrowimage));
        // The no-audio section keeps its own icon and does not need to be recorded.
        assertEquals(R.drawable.ui_no_audio_icon, image(row(3), R.id.arrowimage));

        // The lesson is done once every section with phrases is; its week once every lesson is.
        click(R.id.header_back_button);
        assertEquals(R.drawable.ui_tick_icon, image(row(0), R.id.arrowimage));
        assertEquals(R.drawable.row_bg_w1, background(row(0)));
        assertEquals(R.drawable.ui_list_entry_chevron, image(row(1), R.id.arrowimage));
        click(R.id.header_back_button);
        // Week 1 stays unticked while lesson 2 is not done.
        assertEquals(R.drawable.ui_list_entry_chevron, image(row(0), R.id.arrowimage));

        tap(row(0));
        tap(row(1));
        for (int i = 0; i < 3; i++) {
            // Three lines in each of lesson 2's three sections finish it.
            record(i, 3);
        }
        click(R.id.header_back_button);
        assertEquals(R.drawable.ui_tick_icon, image(row(1), R.id.arrowimage));
        click(R.id.header_back_button);
        assertEquals(R.drawable.ui_tick_icon, image(row(0), R.id.arrowimage));
        assertEquals(R.drawable.row_bg_w1, background(row(0)));
        // Week 1 gets the tick and its row background; week 2 is untouched.
        assertEquals(R.drawable.ui_list_entry_chevron, image(row(1), R.id.arrowimage));
    }

    @Test
    public void aTickedRowReusedForAnUndoneSectionOrLessonShowsItUndone() {
        open("9780241327371");
        tap(row(0));
        tap(row(0));
        record(0, 3);
        record(1, 1);
        // Section 1's ticked row is reused for section 3, which is not recorded yet, so it must
        // show the chevron and a black title again.
        View section = recycle(0, 2);
        assertEquals(R.drawable.ui_list_entry_chevron, image(section, R.id.arrowimage));
        assertEquals(activity.getColor(R.color.colorBlack), ((TextView) section.findViewById(R.id.sectionTitle)).getCurrentTextColor());
        record(2, 1);
        click(R.id.header_back_button);
        assertEquals(R.drawable.ui_tick_icon, image(row(0), R.id.arrowimage));
        // The same check one level up: lesson 1's ticked row reused for lesson 2 must go back to
        // the chevron and plain background.
        View lesson = recycle(0, 1);
        assertEquals(R.drawable.ui_list_entry_chevron, image(lesson, R.id.arrowimage));
        assertEquals(R.drawable.separator_line, background(lesson));
    }

    @Test
    public void aBookWithOneWeekOfOneLessonOffersNoNextWeekOrLesson() {
        open("9780241327371");
        // Edits the book's course database in place, removing week 2 and lesson 2 of week 1, so
        // only one week with one lesson is left.
        SQLiteDatabase course = SQLiteDatabase.openDatabase(activity.getDatabasePath("9780241327371_15minTemplate.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        course.execSQL("DELETE FROM weeks WHERE wrefid = 2");
        course.execSQL("DELETE FROM lesson WHERE wrefid = 1 AND lrefid = 2");
        course.close();
        // Going into the week and back shows the week list again, and the count proves it now
        // reads the edited data.
        tap(row(0));
        click(R.id.header_back_button);
        assertEquals(1, ((ListView) row(0).getParent()).getCount());

        tap(row(0));
        // With a single week the lesson screen shows neither Previous nor Next, and the section
        // screen below it likewise shows neither.
        assertEquals(View.GONE, visibility(R.id.prev_button_layout));
        assertEquals(View.GONE, visibility(R.id.next_button_layout));
        tap(row(0));
        assertEquals("Week 1: Lesson 1:", header());
        assertEquals(View.GONE, visibility(R.id.prev_button_layout));
        assertEquals(View.GONE, visibility(R.id.next_button_layout));
    }
}
