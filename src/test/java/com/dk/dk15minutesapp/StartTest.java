/*
 * Checks where the app opens on launch. With no book selected it shows the barcode screen, with
 * the typed-ISBN field visible and the toolbar's book label gone. With a book in the library it
 * opens on that book's weeks and names the language in the toolbar.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Fragments.BarcodeFragment;
import Fragments.WeekFragment;
import Managers.LibraryManager;
import Managers.StoreManager;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void aFirstRunStartsOnTheBarcodeScreenWithoutABookLabel() {
        MainActivity activity = launch();
        assertTrue(screen(activity) instanceof BarcodeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_dic_name_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.help_barcode_editText).isShown());
    }

    @Test
    public void withABookSelectedItStartsOnItsWeeks() {
        // Store book 2 goes into the library before launch, so launch takes the selected-book
        // path.
        LibraryManager.getInstance().updateLibrary(StoreManager.getInstance().getAllStoreBooks().get(2));
        MainActivity activity = launch();
        assertTrue(screen(activity) instanceof WeekFragment);
        assertEquals("ARABIC", ((TextView) activity.findViewById(R.id.toolbar_dic_name_text2)).getText().toString());
    }
}
