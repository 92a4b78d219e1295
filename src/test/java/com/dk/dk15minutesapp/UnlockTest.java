/*
 * Exercises unlocking a book: typed ISBNs, scanned codes, the camera permission flow, the scanner
 * across pause and resume, refusal of another region's edition, and the popup shown when leaving
 * during a download. Scans skip the camera: scan() fills a Barcode and hands it to a tracker from
 * the app's BarcodeTrackerFactory, and onMissing later ends that item. dialogMessage() returns the
 * showing dialog's message or null, and tests wait on it with waitUntil after a scan rather than
 * reading it at once.
 */
package com.dk.dk15minutesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fragments.BarcodeFragment;
import Managers.LibraryManager;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dk.dk15minutesapp.barcodereader.BarcodeGraphic;
import com.dk.dk15minutesapp.barcodereader.BarcodeTrackerFactory;
import com.dk.dk15minutesapp.barcodereader.CameraSourcePreview;
import com.dk.dk15minutesapp.barcodereader.GraphicOverlay;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class UnlockTest extends AppTest {

    /** The message of the latest dialog while it shows. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null dialog, a dismissed one, or one without a message view all give null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Plays the camera and the Play services detector: the barcode is handed to a tracker of the app's factory on the screen's overlay. */
    private static Tracker<Barcode> scan(MainActivity activity, String value) {
        GraphicOverlay<BarcodeGraphic> overlay = activity.findViewById(R.id.graphicOverlay);
        Barcode barcode = new Barcode();
        // Only displayValue is filled in; these tests' ISBNs and links go through it.
        barcode.displayValue = value;
        Tracker<Barcode> tracker = new BarcodeTrackerFactory(overlay).create(barcode);
        // Id 1 is reported as a new item, the way a real detector reports a fresh barcode. The
        // tracker is returned so a test can call onMissing when the code leaves view.
        tracker.onNewItem(1, barcode);
        return tracker;
    }

    @Test
    public void typingAKnownIsbnUnlocksTheBookAndAnUnknownOneIsRefused() throws Exception {
        MainActivity activity = launch();
        // Without a camera grant, the first launch asks for the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A well-formed ISBN that is not in the catalogue gets the wrong_isbn dialog and leaves no
        // book selected.
        typeIsbn(activity, "9780000000000");
        assertEquals(activity.getString(R.string.wrong_isbn), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(LibraryManager.getInstance().getSelectedBookObj());

        // A prefixed, hyphenated code is accepted too; the assertion shows which stored barcode it
        // resolves to.
        typeIsbn(activity, "DK15MINUTEISBN978-0-241-37986-8");
        assertEquals("9780241327371", LibraryManager.getInstance().getSelectedBookObj().getBookBarcode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        ImageView cover = activity.findViewById(R.id.img_barcode);
        // The progress bar shows while the cover loads, and waitUntil polls until the cover image
        // has a drawable.
        waitUntil(() -> cover.getDrawable() != null);
    }

    @Test
    public void aScannedCodeHandedToTheTrackerUnlocksTheBook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        // Granted before launch, so no request is made and the fragment's camera source already
        // exists.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Field camera = BarcodeFragment.class.getDeclaredField("mCameraSource");
        camera.setAccessible(true);
        assertNotNull(camera.get(screen(activity)));

        // The Arabic book's link stands for its US edition in the US, which the catalogue lacks.
        Tracker<Barcode> unknown = scan(activity, "http://onelink.to/yqh4nd");
        waitUntil(() -> activity.getString(R.string.wrong_isbn).equals(dialogMessage()));
        // The unknown code is ended before the next scan.
        unknown.onMissing(null);
        ShadowDialog.getLatestDialog().dismiss();

        scan(activity, "http://onelink.to/c8qfth");
        waitUntil(() -> LibraryManager.getInstance().getSelectedBookObj() != null);
        // This link selects the book with barcode 9781465462985.
        assertEquals("9781465462985", LibraryManager.getInstance().getSelectedBookObj().getBookBarcode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void grantingTheCameraWhenAskedStartsTheScanner() throws Exception {
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The callback gets the request code and permissions that were asked for, with a granted
        // result, as the system would deliver it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        Field camera = CameraSourcePreview.class.getDeclaredField("mCameraSource");
        camera.setAccessible(true);
        // After the grant, the camera source is held by the preview view.
        assertNotNull(camera.get(activity.findViewById(R.id.preview)));
    }

    @Test
    public void leavingTheAppStopsTheScannerAndComingBackStartsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A controller, unlike launch(), lets the test drive pause, stop, start and resume itself.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity activity = app.get();
            String refused = activity.getString(R.string.wrong_isbn);
            app.pause().stop();
            Tracker<Barcode> whilePaused = scan(activity, "9780000000000");
            Thread.sleep(300);
            idle();
            // While the activity is stopped, an unknown code must raise no dialog; the 300 ms
            // sleep and idle() leave time for one to appear if it were going to.
            assertNotEquals(refused, dialogMessage());
            whilePaused.onMissing(null);
            app.start().resume();
            Tracker<Barcode> unknown = scan(activity, "9780000000001");
            // After resuming, an unknown code is refused again, showing that scanning has
            // restarted.
            waitUntil(() -> refused.equals(dialogMessage()));
            ShadowDialog.getLatestDialog().dismiss();

            // The timer restarts, as the scanner's back handler does, and the app is left and
            // resumed, all while the refused code still shows; then a book is scanned.
            ((BarcodeFragment) screen(activity)).startTimer();
            app.pause().stop().start().resume();
            unknown.onMissing(null);
            scan(activity, "http://onelink.to/c8qfth");
            waitUntil(() -> LibraryManager.getInstance().getSelectedBookObj() != null);
            assertEquals("9781465462985", LibraryManager.getInstance().getSelectedBookObj().getBookBarcode());
        } finally {
            // In finally, so the lifecycle is ended even when an assertion fails.
            app.pause().stop().destroy();
        }
    }

    @Test
    public void theOtherRegionsEditionOfAnOwnedBookIsRefusedTypedOrScanned() throws Exception {
        MainActivity activity = launch();
        unlock(activity, "9780241327371");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_barcode, 0);
        idle();
        String refused = "The UK edition of the Spanish in Daily Steps has already been added to your Library. Unable to unlock US edition.";

        typeIsbn(activity, "9781465484611");
        // Typing the other edition's ISBN gets the refusal text above.
        assertEquals(refused, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        scan(activity, "http://onelink.to/c8qfth");
        waitUntil(() -> refused.equals(dialogMessage()));
        assertEquals(1, LibraryManager.getInstance().getLibraryBooks().size());
        // Scanning its link is refused the same way; the library still holds just the first book,
        // and that book is still selected.
        assertEquals("9780241327371", LibraryManager.getInstance().getSelectedBookObj().getBookBarcode());
    }

    @Test
    public void stoppingTheDownloadRemovesTheBookAndContinuingOnlyClosesThePopup() throws Exception {
        MainActivity activity = launch();
        typeIsbn(activity, "9780241302224");
        Fragment barcode = screen(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_library, 0);
        idle();
        // Leaving for the library right after typing this ISBN shows a popup with reset and cancel
        // buttons.
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.btn_reset).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertNull(LibraryManager.getInstance().getSelectedBookObj());
        assertTrue(LibraryManager.getInstance().getLibraryBooks().isEmpty());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reset closes the popup, empties the library, clears the selection, leaves no download
        // request and shows the barcode screen.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        barcode = screen(activity);
        assertTrue(barcode instanceof BarcodeFragment);

        typeIsbn(activity, "9780241302224");
        activity.findViewById(R.id.navbar_main_library_icon).performClick();
        popup = popup();
        // Here the toolbar's library icon shows the popup.
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals("9780241302224", LibraryManager.getInstance().getSelectedBookObj().getBookBarcode());
        // Cancel only closes the popup: the book stays selected and the same barcode fragment
        // stays on screen.
        assertEquals(barcode, screen(activity));
    }
}
