/*
 * Drives the drawer menu of MainActivity: reset progress with its confirm popup, the how-to popup
 * and its topics, the about and credits web pages, and the shop link. Reset is checked against a
 * word marked recorded and a file at the path the app gives for that recording, both of which must
 * go. The corner helpers tell which image a view shows by comparing one pixel with the decoded
 * drawable.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DatabaseUtils.DatabaseAccess;
import Fragments.WeekFragment;
import Managers.ApplicationManager;
import Models.WordObj;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;


import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MenuTest extends AppTest {

    /**
     * Pixel at (5, 5) of the bitmap an ImageView shows; the drawable must be a BitmapDrawable at
     * least 6 pixels wide and high.
     */
    private static int corner(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * The same pixel decoded straight from a drawable resource, for comparison with the one shown.
     */
    private static int corner(MainActivity activity, int drawable) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(5, 5);
    }

    @Test
    public void resetClearsARecordedPhrase() throws Exception {
        MainActivity activity = launch();
        unlock(activity, "9780241327371");
        DatabaseAccess access = DatabaseAccess.getInstance(activity);
        access.open();
        ApplicationManager.getInstance().setmSelectedWeek(access.getWeekObjects().get(0));
        ApplicationManager.getInstance().setmSelectedLesson(access.getLessionObjects(1).get(0));
        ApplicationManager.getInstance().setmSelectedSection(access.getSectionObjects(1, 1).get(0));
        // The first word of week 1, lesson 1, section 1 is marked recorded after selecting that
        // place, and its recording file is created where the app looks for it.
        WordObj word = access.getTwoWordsObjects(1, 1, 1).get(0);
        access.updateWordAudioStatus(true, word);
        File recording = new File(ApplicationManager.getInstance().getRecordedAudioDirectory(true), ApplicationManager.getInstance().getAudioFileName(word));
        assertTrue(recording.createNewFile());

        menu(activity, R.id.nav_reset);
        PopupWindow confirm = popup();
        // Cancel closes the popup and keeps the recorded flag.
        confirm.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(confirm.isShowing());
        access.open();
        assertTrue(access.getTwoWordsObjects(1, 1, 1).get(0).isWordIsRecorded());

        Fragment weeks = screen(activity);
        menu(activity, R.id.nav_reset);
        // Confirming reset clears the flag, deletes the recording and puts up a new WeekFragment
        // in place of the one shown before.
        popup().getContentView().findViewById(R.id.btn_reset).performClick();
        idle();
        assertFalse(popup().isShowing());
        access.open();
        assertFalse(access.getTwoWordsObjects(1, 1, 1).get(0).isWordIsRecorded());
        assertFalse(recording.exists());
        assertTrue(screen(activity) instanceof WeekFragment);
        assertNotSame(weeks, screen(activity));
    }

    @Test
    public void resetWithNoBookAsksForTheBarcode() {
        MainActivity activity = launch();
        menu(activity, R.id.nav_reset);
        // With no book unlocked, reset only shows this toast and opens no popup.
        assertEquals("Please scan the barcode first.", ShadowToast.getTextOfLatestToast());
        assertNull(popup());
    }

    @Test
    public void pickingAHowToTopicShowsItsImage() {
        MainActivity activity = launch();
        menu(activity, R.id.nav_howtouse);
        View page = popup().getContentView();
        ImageView image = page.findViewById(R.id.howtoimage);
        // The popup opens on the image for how the app works.
        assertEquals(corner(activity, R.drawable.howto_app_works), corner(image));

        // Closing the current topic brings up the topic list.
        page.findViewById(R.id.button_close).performClick();
        View topics = page.findViewById(R.id.open_layout);
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals(activity.getString(R.string.HTU_2), ((Button) page.findViewById(R.id.button_1)).getText().toString());
        Button reset = page.findViewById(R.id.button_4);
        assertEquals(activity.getString(R.string.HTU_4), reset.getText().toString());
        // Picking the reset topic hides the list, names the close button after the topic and shows
        // its image.
        reset.performClick();
        assertEquals(View.GONE, topics.getVisibility());
        assertEquals(activity.getString(R.string.HTU_4), ((Button) page.findViewById(R.id.button_close)).getText().toString());
        assertEquals(corner(activity, R.drawable.howto_reset_progress), corner(image));

        page.findViewById(R.id.cross_close_btn).performClick();
        assertFalse(popup().isShowing());
        // The info icon in the navigation bar opens the same how-to popup.
        activity.findViewById(R.id.navbar_main_info_icon).performClick();
        assertTrue(popup().isShowing());
        assertTrue(popup().getContentView().findViewById(R.id.howtoimage) != null);
    }

    @Test
    public void aboutAndCreditsShowTheirPagesInTheAppFonts() throws Exception {
        MainActivity activity = launch();
        // Styles for size 14; the expected page wraps each string in them.
        String styles = ApplicationManager.getInstance().mCustomFontHTMLStyles(14);
        // AssetManager.open throws when a file is absent, so opening the two Roboto files proves
        // they are in the assets the pages load against.
        activity.getAssets().open("Roboto/Roboto-Bold.ttf").close();
        activity.getAssets().open("Roboto/Roboto-Regular.ttf").close();
        int[][] pages = {{R.id.nav_aboutdk, R.string.About_DK}, {R.id.nav_credits, R.string.Credits_DK}};
        for (int[] item : pages) {
            menu(activity, item[0]);
            WebView web = popup().getContentView().findViewById(R.id.about_dk_webview);
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
            assertEquals("file:///android_asset/", page.baseUrl);
            assertEquals("<html><head><style>" + styles + "</style></head><body>" + activity.getString(item[1]) + "</body></html>", page.data);
            popup().getContentView().findViewById(R.id.cross_close_btn).performClick();
            assertFalse(popup().isShowing());
        }
    }

    @Test
    public void theShopItemOpensTheShopInABrowser() {
        MainActivity activity = launch();
        menu(activity, R.id.nav_shop);
        // The shop item hands the Buy_book address to a browser through a view intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.Buy_book), intent.getDataString());
    }
}
