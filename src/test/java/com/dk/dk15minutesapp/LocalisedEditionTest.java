/*
 * Checks that resource qualifiers change the edition. With hu the store is seeded from store_hu
 * with its own two books, and audio goes under Audio_hu. With lv every shop entry point checked is
 * hidden.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Managers.ApplicationManager;
import Managers.StoreManager;
import Models.BookObj;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LocalisedEditionTest extends AppTest {

    @Test
    @Config(qualifiers = "hu")
    public void aHungarianDeviceUnlocksABookOfTheHungarianCatalogue() throws Exception {
        MainActivity activity = launch();
        ArrayList<String> barcodes = new ArrayList<>();
        for (BookObj book : StoreManager.getInstance().getAllStoreBooks()) {
            barcodes.add(book.getBookBarcode());
        }
        // Both Hungarian catalogue barcodes, in the order the store returns them.
        assertEquals("[9789634478287, 9789635820108]", barcodes.toString());
        assertTrue(new File(ApplicationManager.dataStoragePath() + "databases/store_hu.sqlite").exists());

        unlock(activity, "9789635820108");
        // Unlocking the second one shows its language label as the hu resources give it, and
        // prepares its audio folder.
        assertEquals("NÉMET", ((TextView) activity.findViewById(R.id.toolbar_dic_name_text2)).getText().toString());
        assertTrue(new File(ApplicationManager.dataStoragePath() + "Audio_hu/German/PreAudioFiles").isDirectory());
    }

    @Test
    @Config(qualifiers = "lv")
    public void aLatvianDeviceHasNoShop() {
        MainActivity activity = launch();
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_shop).isVisible());
        // Besides the drawer shop item, the button for readers without the book and the library's
        // buy button are hidden as well.
        assertEquals(View.GONE, activity.findViewById(R.id.donot_have_button).getVisibility());
        activity.findViewById(R.id.navbar_main_library_icon).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.buy_book_button).getVisibility());
    }
}
