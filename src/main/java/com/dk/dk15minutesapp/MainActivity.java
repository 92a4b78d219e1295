/*
 * Hosts the app's one screen: a toolbar, a side drawer and a frame (mainFrame) into which a
 * barcode, weeks or library fragment is swapped, plus PopupWindows for reset, how-to-use, about,
 * credits and cancelling a download. onCreate sets up the managers, wires the drawer and toolbar,
 * then picks the first fragment by whether LibraryManager has a selected book. Toolbar buttons and
 * drawer items first call isDownloading, and while the selected book's language is downloading or
 * extracting they show the cancel-download popup instead of navigating. Popups are built on demand
 * and kept in fields so their click listeners can dismiss them. The how-to-use popup shares its
 * buttons, scroll view and image view with changeTitle, changeImage and setDrawable.
 */
package com.dk.dk15minutesapp;

import Fragments.BarcodeFragment;
import Fragments.LibraryFragment;
import Fragments.WeekFragment;

import Managers.ApplicationManager;
import Managers.DownloadHelper;
import Managers.LibraryManager;
import Managers.LocalizationManager;
import Managers.StoreManager;

import Models.BookObj;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the NavigationView's item listener, set in onCreate, and implements the listener
 * interfaces of the three content fragments.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, WeekFragment.OnFragmentInteractionListener, LibraryFragment.OnFragmentInteractionListener, BarcodeFragment.OnFragmentInteractionListener {
    Toolbar mTopBar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Custom views inside the toolbar layout, looked up in configureToolBar; they stay null until
     * it runs.
     */
    LinearLayout mMenuButton;
    Button mInfoButton;
    Button mLibraryButton;

    /**
     * Read by updateDicNameDisplay, so that method must not run before configureToolBar has
     * assigned them.
     */
    LinearLayout mDicNameLayout;
    TextView mDicNameText1;
    TextView mDicNameText2;

    private static final int RC_HANDLE_CAMERA_PERM = 2;


    /**
     * Each field holds the most recently shown popup of its kind so that its close listener can
     * dismiss it; building the popup again replaces the reference.
     */
    private PopupWindow mMenuPopupWindowCreditCenter;
    private PopupWindow mMenuPopupWindowHowToUseCenter;
    private PopupWindow mMenuPopupWindowAboutDKCenter;
    private PopupWindow mMenuPopupWindowCenter;
    private PopupWindow mMenuPopupWindowCenterCancelDownload;


    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final int REQUEST_CAMERA = 113;
    String TAG = "PERMISSION";
    /**
     * Views of the how-to-use popup, reassigned each time it is built; changeTitle, changeImage
     * and setDrawable read them, so they work only after initiateResetPopupWindowHowToUseCenter
     * has run.
     */
    private ScrollView mScrollView;
    private ImageView mImageView;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;
    private Button mButton5;

    /**
     * Shows the currently chosen how-to-use topic; tapping it opens the topic list, and its text
     * seeds the shuffle in changeTitle.
     */
    private Button mButtonMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The toolbar becomes the support action bar here; its custom child buttons are wired
        // later in configureToolBar, after the manager setup calls have run.
        mTopBar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopBar);

        // set page header list data
        ApplicationManager.getInstance().setPageNumberList();

        // Create or load files and db
        this.initialiseAppWithDefaults();

        // Update local store db with any new contents
        this.updateStore();

        // Update local library db with any new contents?
        this.updateLibraryForSelectedObject();

        // The built-in title and home icon are hidden so only the custom toolbar views show; the
        // null check covers a missing support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setIcon(R.drawable.ui_slider_menu_button);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The open and closed callbacks only call through to the superclass, so the toggle just
        // keeps its own state in step with the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mTopBar, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        // With the indicator off the toggle draws no hamburger icon; the drawer is opened instead
        // by mMenuButton's click listener in configureToolBar.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Aligns the toggle with whether the drawer is currently open.
        mDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The shop entry is hidden when LocalizationManager reports the shop is not required, so
        // openStoreLink can only be reached from the drawer where it is.
        if (!LocalizationManager.shared().isOurShopRequired()) {
            MenuItem navShop = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_shop);
            navShop.setVisible(false);
        }

        // Passing null removes the tint so menu icons keep their own drawable colours.
        navigationView.setItemIconTintList(null);

        // Handle initial setup and link up
        this.configureToolBar();

        // Update the Toolbar Display
        this.updateDicNameDisplay();

        // Setup initial Content Layout
        this.launchRequiredFragment();
    }

    /**
     * Chooses the first content: with no selected book the barcode scanner is shown, otherwise the
     * weeks fragment, which also refreshes the toolbar language.
     */
    public void launchRequiredFragment() {
        // Load required
        if (LibraryManager.getInstance().getSelectedBookObj() == null) {
            // Load Barcode Reader
            this.launchBarcodeFragment();
        } else {

            this.launchWeeksFragment();
        }

    }

    /**
     * Must run before updateDicNameDisplay, which reads the three dictionary-name views found
     * here. The info and library buttons both go through isDownloading, so a running download
     * blocks navigation and offers to cancel it; the menu button opens the drawer without that
     * check.
     */
    private void configureToolBar() {
        mMenuButton = (LinearLayout)mTopBar.findViewById(R.id.menu_button);
        mInfoButton = (Button)mTopBar.findViewById(R.id.navbar_main_info_icon);
        mLibraryButton = (Button)mTopBar.findViewById(R.id.navbar_main_library_icon);

        mDicNameLayout = (LinearLayout)mTopBar.findViewById(R.id.toolbar_dic_name_layout);
        mDicNameText1 = (TextView)mTopBar.findViewById(R.id.toolbar_dic_name_text1);
        mDicNameText2 = (TextView)mTopBar.findViewById(R.id.toolbar_dic_name_text2);

        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloading()){
                    initiateResetPopupWindowCenterCancelDownload();
                }else{
                    launchInfoFragment();
                }


            }
        });

        mLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloading()){
                    initiateResetPopupWindowCenterCancelDownload();
                }else{
                    launchLibraryFragment();
                }
            }
        });

        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.START is the same edge that onBackPressed and onNavigationItemSelected
                // test and close.
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

    }

    /**
     * Back first closes an open drawer and consumes the press; only with the drawer shut does the
     * default handling run. Fragment swaps made in this class are not added to the back stack.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the dictionary-name block only when a book is selected; otherwise it is hidden and
     * nothing else changes. The second line is the book's second language turned into a display
     * name by LocalizationManager and uppercased. The lines use 14sp and 24sp bold text with font
     * padding removed so they sit tight together.
     */
    public void updateDicNameDisplay() {
        BookObj selectedBookObj;
        selectedBookObj = LibraryManager.getInstance().getSelectedBookObj();

        if (selectedBookObj == null) {
            mDicNameLayout.setVisibility(View.GONE);
            return;
        } else {
            mDicNameLayout.setVisibility(View.VISIBLE);
        }

        mDicNameText1.setTypeface(MSApplication.getRobotoBold());
        mDicNameText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDicNameText2.setTypeface(MSApplication.getRobotoBold());
        mDicNameText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mDicNameText2.setIncludeFontPadding(false);
        mDicNameText1.setIncludeFontPadding(false);

        mDicNameText1.setText(getText(R.string.TOP_NAV_RLBL));
        String language = selectedBookObj.getBookLanguageTwo();
        language = LocalizationManager.shared().getLanguageName(language).toUpperCase();
        mDicNameText2.setText(language);

    }

    /**
     * No menu is inflated, so returning true shows an empty options menu; the toolbar's actions
     * come from its custom views instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is consumed here with only a log entry, so it never reaches the
        // superclass; the drawer is opened by mMenuButton instead.
        if (id == android.R.id.home) {
            Log.d("Home Pressed", "Heelo");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the drawer first so it is shut whichever branch runs. During a download the item is
     * refused by returning false, so it is not shown as selected, and the cancel-download popup
     * appears. Otherwise only library and barcode set a fragment for the shared replace at the
     * end. Weeks calls the launch methods directly, and the other items open popups, the store
     * link or the reset dialog, leaving fragment null so no transaction is made.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        if (isDownloading()){
            initiateResetPopupWindowCenterCancelDownload();
            return false;
        }else{

            Fragment fragment = null;
            int id = item.getItemId();
            if (id == R.id.nav_library) {
                fragment = new LibraryFragment();
            } else if (id == R.id.nav_weeks) {
                // Weeks falls back to the barcode scanner when no book is selected, the same
                // choice launchRequiredFragment makes.
                if (LibraryManager.getInstance().getSelectedBookObj() == null) {
                    // Load Barcode Reader
                    this.launchBarcodeFragment();
                } else {
                    this.launchWeeksFragment();
                }
            } else if (id == R.id.nav_barcode) {
                fragment = new BarcodeFragment();
            } else if (id == R.id.nav_howtouse) {
                initiateResetPopupWindowHowToUseCenter();
            } else if (id == R.id.nav_shop) {
                openStoreLink();
            } else if (id == R.id.nav_aboutdk) {
                initiateResetPopupWindowAboutDKCenter();
            } else if (id == R.id.nav_credits) {
                initiateResetPopupWindowCreditCenter();
            } else if (id == R.id.nav_reset) {
                // Reset needs a selected book; without one a toast asks for a scan and no dialog
                // opens.
                if (LibraryManager.getInstance().getSelectedBookObj() == null) {
                    Toast.makeText(getApplicationContext(), "Please scan the barcode first.", Toast.LENGTH_SHORT).show();
                } else {
                    this.resetButtonClicked();
                }
            }
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // replace removes whatever fragment is in mainFrame, so only one content fragment
                // is shown at a time.
                transaction.replace(R.id.mainFrame, fragment);
                transaction.commit();
            }
        }


        return true;
    }

    /**
     * Shows the scanner in mainFrame and leaves the toolbar language as it is, unlike
     * launchWeeksFragment.
     */
    public void launchBarcodeFragment() {
        Fragment fragment = new BarcodeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mainFrame, fragment);
        transaction.commit();
    }

    /**
     * Refreshes the toolbar language before the swap so it matches the selected book whenever the
     * weeks view is shown, including after a reset.
     */
    public void launchWeeksFragment() {
        Fragment fragment = new WeekFragment();
        updateDicNameDisplay();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mainFrame, fragment);
        transaction.commit();
    }

    public void launchLibraryFragment() {
        Fragment fragment = new LibraryFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mainFrame, fragment);
        transaction.commit();
    }

    /**
     * Only opens the reset confirmation; progress is reset in reset_button_click_listener_center.
     */
    public void resetButtonClicked() {
        this.initiateResetPopupWindowCenter();
    }

    /**
     * The info button shows the how-to-use popup rather than a fragment.
     */
    public void launchInfoFragment() {
        this.initiateResetPopupWindowHowToUseCenter();
    }


    /**
     * Clears the action bar title; this single override answers all three fragment listener
     * interfaces.
     */
    @Override
    public void onFragmentInteraction(String data) {
        getSupportActionBar().setTitle("");
    }


    /**
     * Directories are configured before databases, and onCreate calls this before the store and
     * library calls.
     */
    public void initialiseAppWithDefaults() {
        // Ensure correct directories are created
        ApplicationManager.getInstance().configureDirectories();
        // Ensure correct databases are created
        ApplicationManager.getInstance().configureDatabases();
    }

    /**
     * onCreate calls this before updateDicNameDisplay and launchRequiredFragment, which read the
     * selection through getSelectedBookObj.
     */
    public void updateLibraryForSelectedObject() {
        LibraryManager.getInstance().setSelectedBookObject();
    }

    /**
     * Only fetches the store's book list and logs its size; the list is not kept or passed on.
     */
    public void updateStore() {
        ArrayList<BookObj> allBooks = StoreManager.getInstance().getAllStoreBooks();
        Log.d("Book Count", String.valueOf(allBooks.size()));
        Log.d("Hello", "Got it");
    }

    /**
     * Fills fresh metrics from the default display; callers read widthPixels and heightPixels,
     * both in pixels.
     */
    private DisplayMetrics getScreenDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }


    /**
     * Builds the reset confirmation as a focusable popup, 75% of screen width by 25% of its
     * height, centred. The layout's reset and cancel buttons get the shared listeners. Any
     * exception while building is printed and swallowed, so a failure never leaves this method.
     */
    private void initiateResetPopupWindowCenter() {
        View layout;

        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from a predefined XML layout
            layout = inflater.inflate(R.layout.delete_popup, (ViewGroup) findViewById(R.id.popup_element));

            int width = 0;
            int height = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            width = getScreenDimensions().widthPixels;
            height = getScreenDimensions().heightPixels;
            // Casting after the multiply truncates: on a 1080x1920 screen 1080 × 0.75 gives 810,
            // and 1920 × 0.25 gives 480.
            width = (int) (((double) width) * 0.75);
            height = (int) (((double) height) * 0.25);

            // create a focusable PopupWindow with the given layout and correct size
            mMenuPopupWindowCenter = new PopupWindow(layout, width, height, true);

            // show the popup in the centre of the screen
            mMenuPopupWindowCenter.showAtLocation(layout, Gravity.CENTER, 0, 0);

            Button reset_button = (Button) layout.findViewById(R.id.btn_reset);
            reset_button.setOnClickListener(reset_button_click_listener_center);

            Button close_button = (Button) layout.findViewById(R.id.btn_cancel);
            close_button.setOnClickListener(cancel_button_click_listener_center);

            TextView titleTextView = (TextView) layout.findViewById(R.id.title_text_1);
            titleTextView.setTypeface(MSApplication.getRobotoBold());

            TextView subtitleTextView = (TextView) layout.findViewById(R.id.sub_title_text_1);
            subtitleTextView.setTypeface(MSApplication.getRobotoRegular());
            close_button.setTypeface(MSApplication.getRobotoRegular());

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            reset_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            close_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts dp to pixels with the system density and truncates: at density 2.75, 10dp is 27.5
     * and returns 27. It uses Resources.getSystem, not this activity's resources.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Only dismisses the dialog; progress is untouched.
     */
    private View.OnClickListener cancel_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            mMenuPopupWindowCenter.dismiss();
        }
    };

    /**
     * Resets all progress, closes the dialog, then puts a fresh WeekFragment into mainFrame.
     */
    private View.OnClickListener reset_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            ApplicationManager.getInstance().resetAllProgress();
            mMenuPopupWindowCenter.dismiss();
            launchWeeksFragment();
        }
    };

    /**
     * Shows the about text nearly full-screen below the system bars. Width is the screen minus 10;
     * height is the screen minus 10, minus both bar heights, minus 30; the window sits at x 5 and
     * y equal to both bar heights plus 30. On a 1080x1920 screen with a 63px status bar and a
     * 126px navigation bar that gives 1070x1691 at (5, 219), so its bottom edge lands at 1910.
     */
    private void initiateResetPopupWindowAboutDKCenter() {
        View layout;

        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from a predefined XML layout
            layout = inflater.inflate(R.layout.about_dk_popup, (ViewGroup) findViewById(R.id.popup_element));

            int width = 0;
            int height = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            width = this.getScreenDimensions().widthPixels;
            height = this.getScreenDimensions().heightPixels;
            width = width - 10;
            height = height - 10;
            height = Math.round(height - this.getNavigationBarHeight() - this.getStatusBarHeight() - 30);

            // create a focusable PopupWindow with the given layout and correct size
            mMenuPopupWindowAboutDKCenter = new PopupWindow(layout, width, height, true);

            // show the popup below the status and navigation bar offsets
            mMenuPopupWindowAboutDKCenter.showAtLocation(layout, Gravity.NO_GRAVITY, 5, this.getNavigationBarHeight() + this.getStatusBarHeight() + 30);

            ImageButton close_button = (ImageButton) layout.findViewById(R.id.cross_close_btn);
            close_button.setOnClickListener(about_dk_cross_button_click_listener_center);

            TextView titleTextView = (TextView) layout.findViewById(R.id.popup_dk_title);
            titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            titleTextView.setTypeface(MSApplication.getRobotoBold());
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            titleTextView.setText(Html.fromHtml(this.getResources().getString(R.string.buy_now_title)));
            titleTextView.setText("");

            WebView aboutDKWebview = (WebView) layout.findViewById(R.id.about_dk_webview);
            // With the asset folder as base URL, relative references in the HTML resolve against
            // the app's assets.
            String baseUrl = "file:///android_asset/";

            // The About_DK string becomes the page body, styled by the rules that
            // mCustomFontHTMLStyles(14) returns.
            String html = "<html><head><style>" + ApplicationManager.getInstance().mCustomFontHTMLStyles(14) + "</style></head><body>" + this.getResources().getString(R.string.About_DK) + "</body></html>";
            aboutDKWebview.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private View.OnClickListener about_dk_cross_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            mMenuPopupWindowAboutDKCenter.dismiss();
        }
    };

    /**
     * Same layout, sizing and placement as the about popup, but the WebView shows the Credits_DK
     * string. The window is kept in its own field so its own close listener dismisses it.
     */
    private void initiateResetPopupWindowCreditCenter() {
        View layout;

        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from a predefined XML layout
            layout = inflater.inflate(R.layout.about_dk_popup, (ViewGroup) findViewById(R.id.popup_element));

            int width = 0;
            int height = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            width = this.getScreenDimensions().widthPixels;
            height = this.getScreenDimensions().heightPixels;
            width = width - 10;
            height = height - 10;
            height = Math.round(height - this.getNavigationBarHeight() - this.getStatusBarHeight() - 30);

            // create a focusable PopupWindow with the given layout and correct size
            mMenuPopupWindowCreditCenter = new PopupWindow(layout, width, height, true);

            // show the popup below the status and navigation bar offsets
            mMenuPopupWindowCreditCenter.showAtLocation(layout, Gravity.NO_GRAVITY, 5, this.getNavigationBarHeight() + this.getStatusBarHeight() + 30);

            ImageButton close_button = (ImageButton) layout.findViewById(R.id.cross_close_btn);
            close_button.setOnClickListener(credits_cross_button_click_listener_center);

            TextView titleTextView = (TextView) layout.findViewById(R.id.popup_dk_title);
            titleTextView.setTypeface(MSApplication.getRobotoBold());
            titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            titleTextView.setText(Html.fromHtml(this.getResources().getString(R.string.buy_now_title)));

            titleTextView.setText("");

            WebView aboutDKWebview = (WebView) layout.findViewById(R.id.about_dk_webview);
            String baseUrl = "file:///android_asset/";

            // Customize text size here;
            String html = "<html><head><style>" + ApplicationManager.getInstance().mCustomFontHTMLStyles(14) + "</style></head><body>" + this.getResources().getString(R.string.Credits_DK) + "</body></html>";
            aboutDKWebview.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private View.OnClickListener credits_cross_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            mMenuPopupWindowCreditCenter.dismiss();
        }
    };

    /**
     * Opens the URI held in the Buy_book string with whatever app handles ACTION_VIEW for it.
     */
    public void openStoreLink() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.Buy_book)));
        startActivity(i);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
     * such resource exists, and the height is then taken as 0, which moves the popups up by that
     * amount.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup for navigation_bar_height. Only the resource's existence is checked, so the
     * value comes from the resource alone, whether or not a bar is on screen.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * Builds the how-to-use popup with the same geometry as the about popup and stores its scroll
     * view, image view and buttons in fields. It opens on the app-works picture. mButtonMain shows
     * the current topic and reveals the topic list (open_layout); each of the five topic buttons
     * hides the list again and passes its own label to changeImage.
     */
    private void initiateResetPopupWindowHowToUseCenter() {
        View layout;

        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from a predefined XML layout
            layout = inflater.inflate(R.layout.howtouse_dk_popup, (ViewGroup) findViewById(R.id.popup_element));

            int width = 0;
            int height = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            width = this.getScreenDimensions().widthPixels;
            height = this.getScreenDimensions().heightPixels;
            width = width - 10;
            height = height - 10;
            height = Math.round(height - this.getNavigationBarHeight() - this.getStatusBarHeight() - 30);

            // create a focusable PopupWindow with the given layout and correct size
            mMenuPopupWindowHowToUseCenter = new PopupWindow(layout, width, height, true);

            // show the popup below the status and navigation bar offsets
            mMenuPopupWindowHowToUseCenter.showAtLocation(layout, Gravity.NO_GRAVITY, 5, this.getNavigationBarHeight() + this.getStatusBarHeight() + 30);


            mScrollView = (ScrollView)layout.findViewById(R.id.scrollView);

            mImageView = (ImageView)layout.findViewById(R.id.howtoimage);
            // mImageView must be assigned first, since setDrawable draws into it.
            setDrawable((String) getText(R.string.img_HowTo_app_works));

            // Final so the anonymous listeners below can capture it.
            final RelativeLayout lPopUpLayout = (RelativeLayout)layout.findViewById(R.id.open_layout);

            mButtonMain = (Button) layout.findViewById(R.id.button_close);
            mButtonMain.setTypeface(MSApplication.getRobotoBold());
            mButtonMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mButtonMain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The list is refilled from the current topic before it becomes visible, so
                    // the five buttons show the order getShuffledArray gives for that topic.
                    changeTitle(mButtonMain.getText().toString());
                    lPopUpLayout.setVisibility(View.VISIBLE);

                }
            });

            mButton1 = (Button) layout.findViewById(R.id.button_1);
            mButton2 = (Button) layout.findViewById(R.id.button_2);
            mButton3 = (Button) layout.findViewById(R.id.button_3);
            mButton4 = (Button) layout.findViewById(R.id.button_4);
            mButton5 = (Button) layout.findViewById(R.id.button_5);

            // Only the first topic button is bold; the other four use the regular face.
            mButton1.setTypeface(MSApplication.getRobotoBold());
            mButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mButton2.setTypeface(MSApplication.getRobotoRegular());
            mButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mButton3.setTypeface(MSApplication.getRobotoRegular());
            mButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mButton4.setTypeface(MSApplication.getRobotoRegular());
            mButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mButton5.setTypeface(MSApplication.getRobotoRegular());
            mButton5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // Each topic button reads its label at click time, not when wired, so the text set
            // later by changeTitle is what reaches changeImage.
            mButton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lPopUpLayout.setVisibility(View.GONE);
                    changeImage(mButton1.getText().toString());
                }
            });
            mButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lPopUpLayout.setVisibility(View.GONE);
                    changeImage(mButton2.getText().toString());
                }
            });
            mButton3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lPopUpLayout.setVisibility(View.GONE);
                    changeImage(mButton3.getText().toString());
                }
            });
            mButton4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lPopUpLayout.setVisibility(View.GONE);
                    changeImage(mButton4.getText().toString());
                }
            });
            mButton5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    lPopUpLayout.setVisibility(View.GONE);
                    changeImage(mButton5.getText().toString());
                }
            });

            ImageButton close_button = (ImageButton) layout.findViewById(R.id.cross_close_btn);
            close_button.setOnClickListener(howtouse_cross_button_click_listener_center);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refills the five topic buttons from getShuffledArray(selected). Indexes 0 to 4 are read, so
     * the list must hold at least five entries or get throws IndexOutOfBoundsException.
     */
    private void changeTitle(String selected){

        ArrayList<String> strings = ApplicationManager.getInstance().getShuffledArray(selected);
        mButton1.setText(strings.get(0));
        mButton2.setText(strings.get(1));
        mButton3.setText(strings.get(2));
        mButton4.setText(strings.get(3));
        mButton5.setText(strings.get(4));
    }
    /**
     * Puts the chosen label on mButtonMain, then matches it against the five HTU strings to pick
     * the picture; a label matching none leaves the current picture in place. The scroll reset is
     * posted to the view's queue, so it runs after the current click handling and brings the view
     * back to the top.
     */
    private void changeImage(String selected){
        mButtonMain.setText(selected);
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
        if (selected.equals(getText(R.string.HTU_1))){
            setDrawable((String) getText(R.string.img_HowTo_unlock_book));
        }else if (selected.equals(getText(R.string.HTU_2))){
            setDrawable((String) getText(R.string.img_HowTo_app_works));
        }else if (selected.equals(getText(R.string.HTU_3))){
            setDrawable((String) getText(R.string.img_HowTo_record_audio));
        }else if (selected.equals(getText(R.string.HTU_4))){
            setDrawable((String) getText(R.string.img_HowTo_reset_progress));
        }else if (selected.equals(getText(R.string.HTU_5))){
            setDrawable((String) getText(R.string.img_HowTo_delete_audio));
        }
    }
    /**
     * Decodes the drawable whose id getImage returns for the name, then scales it to two-thirds of
     * its width, keeping the aspect ratio. The width step divides integers before becoming a
     * float: a 900x1200 bitmap gives 900*2/3 = 600 and a height of 600/900*1200 = 800, while a
     * 100-pixel width gives 66, not 66.67.
     */
    private void setDrawable(String imageName){
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), ApplicationManager.getInstance().getImage(imageName));
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        float scaledWidth = bmp.getWidth()*2/3;
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, Math.round(scaledWidth),Math.round(scaledWidth /width*height), true);
        mImageView.setImageBitmap(bitmap);
    }

    private View.OnClickListener howtouse_cross_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            mMenuPopupWindowHowToUseCenter.dismiss();
        }
    };

    /**
     * Restarts this screen by finishing it and starting a new instance with the same intent.
     */
    private void refreshActivity(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Reports whether the selected book's language is downloading or extracting; with no selected
     * book the result is false. The download record is found by the language key built from the
     * book's second language and region, and either flag equal to 1 makes the result true.
     * DOWNLOADID, DOWNLOADING and EXTRACTING are parsed with Integer.parseInt, so each must hold
     * integer text or a NumberFormatException is thrown.
     */
    private Boolean isDownloading(){
        Boolean isDowloading = false;
        BookObj bObj;
        if (LibraryManager.getInstance().getSelectedBookObj() != null) {
            bObj = LibraryManager.getInstance().getSelectedBookObj();
            HashMap<String, String> downloadDetails = ApplicationManager.getInstance().getDownloadDictionaryForLanguage(ApplicationManager.getInstance().getlangugageFromLanguage(bObj.getBookLanguageTwo(), bObj.getBookRegion()));

            String downloadID = downloadDetails.get("DOWNLOADID");

            DownloadHelper.getInstance().getProgress(Integer.parseInt(downloadID));

            if (Integer.parseInt(downloadDetails.get("DOWNLOADING")) == 1 || Integer.parseInt(downloadDetails.get("EXTRACTING")) == 1) {
                isDowloading = true;
            }

        }
        return isDowloading;
    }


    /**
     * Asks whether to stop a running download in a focusable popup, centred, 75% of screen width
     * by 20% of height (810x384 on a 1080x1920 screen). It reuses the reset layout's two buttons,
     * relabelled with the download-status strings.
     */
    private void initiateResetPopupWindowCenterCancelDownload() {
        View layout;

        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from a predefined XML layout
            layout = inflater.inflate(R.layout.delete_popup_download, (ViewGroup) findViewById(R.id.popup_element));

            int width = 0;
            int height = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            width = this.getScreenDimensions().widthPixels;
            height = this.getScreenDimensions().heightPixels;
            width = (int) (((double) width) * 0.75);
            height = (int) (((double) height) * 0.2);

            // create a focusable PopupWindow with the given layout and correct size
            mMenuPopupWindowCenterCancelDownload = new PopupWindow(layout, width, height, true);

            // show the popup in the centre of the screen
            mMenuPopupWindowCenterCancelDownload.showAtLocation(layout, Gravity.CENTER, 0, 0);

            Button reset_button = (Button) layout.findViewById(R.id.btn_reset);
            reset_button.setOnClickListener(stopDownload_button_click_listener_center);

            Button close_button = (Button) layout.findViewById(R.id.btn_cancel);
            close_button.setOnClickListener(cancel_download_button_click_listener_center);

            reset_button.setText(this.getResources().getString(R.string.Menu_DownloadStatus_ConfirmButton));
            close_button.setText(this.getResources().getString(R.string.Menu_DownloadStatus_CancelButton));

            TextView titleTextView = (TextView) layout.findViewById(R.id.title_text_1);
            titleTextView.setTypeface(MSApplication.getRobotoBold());
            titleTextView.setText(this.getResources().getString(R.string.Menu_DownloadStatus_Title));

            TextView subtitleTextView = (TextView) layout.findViewById(R.id.sub_title_text_1);
            subtitleTextView.setTypeface(MSApplication.getRobotoRegular());
            subtitleTextView.setText(this.getResources().getString(R.string.Menu_DownloadStatus_SubTitle));
            close_button.setTypeface(MSApplication.getRobotoRegular());

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            reset_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            close_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Closes the dialog only; the download keeps running.
     */
    private View.OnClickListener cancel_download_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            mMenuPopupWindowCenterCancelDownload.dismiss();
        }
    };

    /**
     * Closes the popup, cancels the current download through ApplicationManager, then shows the
     * barcode scanner in mainFrame.
     */
    private View.OnClickListener stopDownload_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            mMenuPopupWindowCenterCancelDownload.dismiss();

            ApplicationManager.getInstance().cancelCurrentDownload();

            launchBarcodeFragment();
        }
    };

}
