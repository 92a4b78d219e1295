/*
 * Drives the library screen through MainActivity. It covers which grid books are owned and what
 * tapping each does, the popup offered for a book not owned, and the audio tab that deletes and
 * re-downloads a language pack. The store link, the delete dialog and a plain text fragment are
 * checked too. Books are unlocked by barcode first, and several tests read the toolbar label, the
 * selected book's language in capitals, to see which book is selected. The helpers find grid items
 * by title, answer the latest alert after checking its message, detect a greyed cover and search a
 * view tree for text.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Adaptors.LibraryAdaptor;
import Fragments.BarcodeFragment;
import Fragments.LibraryFragment;
import Fragments.MyFragment;
import Fragments.WeekFragment;
import Managers.ApplicationManager;
import Managers.LibraryManager;
import Models.BookObj;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LibraryTest extends AppTest {

    /**
     * Barcodes of the Arabic and Spanish books in the seeded store, unlocked by the tests below.
     */
    private static final String ARABIC = "9780241302224";
    private static final String SPANISH = "9780241327371";

    @Test
    public void tappingAnOwnedBookSelectsItAndOpensItsWeeks() throws Exception {
        // Arabic is unlocked first and Spanish second, so Spanish is selected before the tap, and
        // the tap must switch the selection back.
        MainActivity activity = unlock(launch(), ARABIC);
        menu(activity, R.id.nav_barcode);
        unlock(activity, SPANISH);
        assertEquals("SPANISH", label(activity));

        menu(activity, R.id.nav_library);
        tapBook(activity, "Arabic in Daily Steps");

        assertTrue(screen(activity) instanceof WeekFragment);
        assertEquals("Arabic in Daily Steps", LibraryManager.getInstance().getSelectedBookObj().getBookTitle());
        assertEquals("ARABIC", label(activity));
        AdapterView<?> weeks = activity.findViewById(R.id.listView);
        // Opening the first week shows its content, checked by finding this Arabic text anywhere
        // in the main frame.
        weeks.performItemClick(weeks.getChildAt(0), 0, 0);
        idle();
        assertNotNull(findText(activity.findViewById(R.id.mainFrame), "التحيات"));
    }

    @Test
    public void tappingABookNotOwnedOpensThePopup() throws Exception {
        MainActivity activity = unlock(launch(), ARABIC);
        activity.findViewById(R.id.navbar_main_library_icon).performClick();
        idle();
        AdapterView<?> grid = activity.findViewById(R.id.librarylistview);
        assertEquals("Arabic in Daily Steps", ((BookObj) grid.getItemAtPosition(0)).getBookTitle());
        // With only Arabic unlocked, the second cover is greyed and the first is shown as is.
        assertTrue(isGrey(grid.getChildAt(1)));
        assertFalse(isGrey(grid.getChildAt(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_book_button).getVisibility());

        tapBook(activity, "Spanish in Daily Steps");
        // The store button opens the Buy_book address and closes the popup.
        popup().getContentView().findViewById(R.id.btn_store).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(activity.getString(R.string.Buy_book)), store.getData());
        assertFalse(popup().isShowing());

        tapBook(activity, "Spanish in Daily Steps");
        // Cancel only closes the popup and stays on the library.
        popup().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup().isShowing());
        assertTrue(screen(activity) instanceof LibraryFragment);

        tapBook(activity, "Spanish in Daily Steps");
        // Scan closes the popup and opens the barcode screen without changing the selected book.
        popup().getContentView().findViewById(R.id.btn_scan).performClick();
        idle();
        assertFalse(popup().isShowing());
        assertTrue(screen(activity) instanceof BarcodeFragment);
        assertEquals("Arabic in Daily Steps", LibraryManager.getInstance().getSelectedBookObj().getBookTitle());
    }

    @Test
    public void theAudioTabDeletesADownloadedPackAndDownloadsItAgain() throws Exception {
        MainActivity activity = unlock(launch(), ARABIC);
        File model = new File(ApplicationManager.getInstance().getAudioDirectory() + "/Arabic/PreAudioFiles/Arabic/1111");
        activity.findViewById(R.id.navbar_main_library_icon).performClick();
        idle();
        activity.findViewById(R.id.manage_audio).performClick();
        idle();
        ListView list = activity.findViewById(R.id.language_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.librarylistview).getVisibility());
        // Only Arabic has been unlocked, so the first row is its pack.
        View row = list.getChildAt(0);
        assertEquals("Arabic", ((TextView) row.findViewById(R.id.language_title)).getText().toString());

        // A file in a subfolder shows that deleting removes nested files as well as top-level
        // ones.
        File inFolder = new File(model.getParentFile(), "Week1/1111");
        inFolder.getParentFile().mkdirs();
        inFolder.createNewFile();
        row.findViewById(R.id.download_delete_button).performClick();
        answer("Delete audio files?", DialogInterface.BUTTON_POSITIVE);
        // Deleting resets both flags to 0 in the language's download dictionary.
        HashMap<String, String> state = ApplicationManager.getInstance().getDownloadDictionaryForLanguage("Arabic");
        assertEquals("0", state.get("DOWNLOADED"));
        assertEquals("0", state.get("EXTRACTED"));
        assertFalse(model.exists());
        assertFalse(inFolder.exists());

        list.getChildAt(0).findViewById(R.id.download_delete_button).performClick();
        answer("Download audio files?", DialogInterface.BUTTON_POSITIVE);
        // While downloading, the row shows its status view and hides the delete button. After
        // deliverDownloads, the test waits until EXTRACTED reads 1.
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.downloadstatus).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.download_delete_button).getVisibility());
        deliverDownloads();
        waitUntil(() -> "1".equals(ApplicationManager.getInstance().getDownloadDictionaryForLanguage("Arabic").get("EXTRACTED")));
        assertTrue(model.exists());

        // The books button switches back from the audio list to the grid.
        activity.findViewById(R.id.books_button).performClick();
        idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.librarylistview).getVisibility());

        // Leaving the library ends its list refresh timer.
        Field refresh = LibraryFragment.class.getDeclaredField("progresstimer");
        refresh.setAccessible(true);
        // The timer is taken while the library is still showing, then the screen is left by
        // opening a book.
        Timer timer = (Timer) refresh.get(screen(activity));
        tapBook(activity, "Arabic in Daily Steps");
        // A cancelled Timer throws IllegalStateException on schedule, so this proves leaving the
        // screen cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() { }
        }, 0));
    }

    @Test
    public void theGridsStoreLinkFollowsTheCountryItsDeleteDialogClosesAndPagesShowTheirText() throws Exception {
        MainActivity activity = unlock(launch(), ARABIC);
        activity.findViewById(R.id.navbar_main_library_icon).performClick();
        idle();
        // The locale is set to the UK only around the call and restored in finally, so a failure
        // cannot leak it into later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        try {
            ((LibraryAdaptor) ((GridView) activity.findViewById(R.id.librarylistview)).getAdapter()).openExternalLink(0);
        } finally {
            Locale.setDefault(device);
        }
        // The link opened for the first book follows the UK store path.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://books.example/uk/"));

        ((LibraryFragment) screen(activity)).showDialogToDelete();
        // Confirming the delete dialog leaves the library out of edit mode.
        answer(activity.getString(R.string.Fav_Delete_Library), DialogInterface.BUTTON_POSITIVE);
        assertFalse(ApplicationManager.getInstance().getLibraryEditableState());

        // MyFragment shows the text it was created with.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, MyFragment.newInstance("Fragment 2")).commitNow();
        assertEquals("Fragment 2", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    /**
     * Clicks the grid item whose BookObj has this title, using the child at the same index. That
     * holds while the grid starts at position 0 and shows all its books. An unknown title fails
     * the test.
     */
    private static void tapBook(MainActivity activity, String title) {
        AdapterView<?> grid = activity.findViewById(R.id.librarylistview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((BookObj) grid.getItemAtPosition(i)).getBookTitle().equals(title)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Checks the message first, so the test fails when a different dialog is on top, then presses
     * the button and runs idle().
     */
    private static void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * A cover counts as grey when its thumbnail's colour filter matrix differs from the identity
     * matrix; an owned cover matches the identity.
     */
    private static boolean isGrey(View cover) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) cover.findViewById(R.id.thumbnail)).getColorFilter()).getColorMatrix(matrix);
        return !matrix.equals(new ColorMatrix());
    }

    /**
     * Second toolbar name text, read here to tell which book's language is selected.
     */
    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_dic_name_text2)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly;
     * returns the first match or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
