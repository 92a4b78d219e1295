/*
 * Runs the book-unlock flow across three screens tracked in mActiveScreen: 1 is the camera
 * scanner, 2 is the captured book with its audio download progress, and 3 is a carousel of sample
 * books. A code arrives either from the camera or from the text field. For camera input,
 * BoxDetector crops each frame and feeds the barcode detector, whose trackers draw into
 * mGraphicOverlay, and barcodetimer polls that overlay every 100 ms. Both inputs normalise the
 * code, match it against StoreManager's store books, add the match to the library through
 * LibraryManager, switch to screen 2 and call onDownload2Clicked. The download is then polled
 * every 500 ms through progresstimer2 until the audio is installed and
 * MainActivity.launchWeeksFragment runs. The flags lastCode and isUnlocked, shared by the timer
 * task, the text watcher and changeScreens, keep one code from being reported or unlocked twice.
 */
package Fragments;

import Adaptors.CoverflowAdaptor;
import Adaptors.LanguagesListViewAdaptor;
import Adaptors.LibraryAdaptor;

import Managers.ApplicationManager;
import Managers.DownloadHelper;
import Managers.LibraryManager;
import Managers.LocalizationManager;
import Managers.Prefs;
import Managers.StoreManager;

import Models.BookObj;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.MainActivity;
import com.dk.dk15minutesapp.R;
import com.dk.dk15minutesapp.barcodereader.BarcodeGraphic;
import com.dk.dk15minutesapp.barcodereader.BarcodeTrackerFactory;
import com.dk.dk15minutesapp.barcodereader.CameraSource;
import com.dk.dk15minutesapp.barcodereader.CameraSourcePreview;
import com.dk.dk15minutesapp.barcodereader.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BarcodeFragment extends Fragment {

    public static String BarcodeObject = "Barcode";
    /**
     * Log tag for the camera, detector and permission messages below.
     */
    private static final String TAG = "Barcode-reader";
    ImageView img_menu, img_delete;

    RelativeLayout mSampleScreenLayout;
    RelativeLayout mBarcodeScannerLayout, mBarcodeCaptureLayout;

    RelativeLayout mLibraryLayout;
    private EditText mBarcodeHelper;
    private TextView mBarcodeHelperTitle, mBarcodeHelperText, mProgressBarText;
    private Button mBarcodeSampleButton;
    private TextView mProg1Title, mProg2Title;
    private ProgressBar mProgresslang1, mProgresslang2, mProgressBar;
    private TextView txt_continue, mtxt_continue;
    private FeatureCoverFlow coverFlow;
    private CoverflowAdaptor adapter;

    private ImageView mSnapView;
    private Button mLanguage1btn, mLanguage2btn;
    private TextView mAudioSelectorText;
    private TextView mTopHeader;
    private ImageView dot1, dot2, mImageBook;
    /**
     * Holds language one at index 0 and language two at index 1 for the carousel book in focus.
     * updateSampleScreen sets it and the scroll listener replaces it. It stays null until screen 3
     * has been shown, so the two getters need that screen first.
     */
    private String[] mSelectedSampleLanguage;
    Toolbar toolbar;
    private ListView mSampleListView;

    // Timers
    private Timer barcodetimer;
    /**
     * The scanner task polls the overlay every 100 ms. It can stay null when
     * createNewBarcodeTimerTask returns early because the overlay still shows lastCode, and then
     * startTimer schedules nothing.
     */
    private TimerTask barcodetimertask;
    private Timer progresstimer1;
    private TimerTask progresstimertask1;
    /**
     * Drives updateprogressrunnable2: the first run is after 1 s, then every 500 ms until
     * stopTimerTwo cancels it.
     */
    private Timer progresstimer2;
    private TimerTask progresstimertask2;
    View mMainView;

    /**
     * Set to true only after a code unlocks a book, and only after changeScreens(2) has run,
     * because that call resets it to false. While it is true, pausePreview leaves the preview
     * running and the scanner task stops reporting unknown codes.
     */
    private boolean isUnlocked = false;
    /**
     * Read from the hosting activity's intent extra "position", which defaults to -1. The text
     * watcher sets it to 0 before it searches.
     */
    public int position = 0;
    String snap_file = "";
    /**
     * The last code seen. It holds either the overlay's raw displayValue or the normalised scanned
     * code. createNewBarcodeTimerTask uses it to skip building a task for a code already handled,
     * and the scanner task uses it to show the unknown-code dialog only once per distinct code. It
     * is reset to "" in onResume and whenever the overlay's graphic has no barcode.
     */
    private String lastCode = "";
    private static final int RC_BARCODE_CAPTURE = 9001;
    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Request code for checkStoragePermission. That request goes through the activity, so this
     * fragment's onRequestPermissionsResult does not receive it.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    // constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";
    /**
     * Both keys are read from the hosting activity's intent. AutoFocus defaults to true and
     * UseFlash defaults to false when the extra is absent.
     */
    public static final String UseFlash = "UseFlash";
    private WeekFragment.OnFragmentInteractionListener mListener;

    //*************************************************************** Vision API
    private CameraSource mCameraSource;
    /**
     * Hosts the camera preview. startCameraSource starts it, pausePreview stops it, and it is
     * stopped and released again in onDestroy and after a snapshot.
     */
    private CameraSourcePreview mPreview;
    /**
     * The tracker factory draws one BarcodeGraphic per tracked barcode here. The scanner timer
     * reads only the first graphic as its source of camera codes.
     */
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    Toolbar mToolBar;
    Button mBackButton;
    ImageButton mInfoButton;
    ListView mListView;
    LibraryAdaptor mLibraryAdaptor;
    LanguagesListViewAdaptor mLanguagesAdaptor;
    TextView mBCBookTitleLabel;
    ImageView mBCBookThumbImage;
    TextView mBCDownloadLabel;
    ProgressBar mBCProgressBar;
    TextView mBCProgressBarLabel;
    Button mBCNextButton;
    /**
     * Shows the selected book's cover on screen 2, loaded by showImageView.
     */
    private ImageView dispalyBarcode;
    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;


    /**
     * Runs on the UI thread for each tick of progresstimer2. It works from the selected book: the
     * language key comes from language two and the region, and that key gives the download
     * dictionary kept by ApplicationManager. DOWNLOADID must hold an integer, which startDownload
     * stores before polling starts; otherwise parseInt throws.
     */
    private Runnable updateprogressrunnable2 = new Runnable() {
        @Override
        public void run() {
            BookObj sbo = LibraryManager.getInstance().getSelectedBookObj();
            HashMap<String, String> m = ApplicationManager.getInstance().getDownloadDictionaryForLanguage(ApplicationManager.getInstance().getlangugageFromLanguage(sbo.getBookLanguageTwo(), sbo.getBookRegion()));

            // Download Part
            String redownloadid = m.get("DOWNLOADID");
            int dlid = Integer.parseInt(redownloadid);
            // DownloadHelper reports the download as a percentage. The value 100 moves the flow on
            // to the extraction checks below.
            int dp = (int) DownloadHelper.getInstance().getProgress(dlid); // progress for downloading.

            // The same key computed inside the lookup above. It names both the extract progress
            // and the dictionary that is read again as mx.
            String lang = ApplicationManager.getInstance().getlangugageFromLanguage(sbo.getBookLanguageTwo(), sbo.getBookRegion());

            // When the download is complete there are three cases. If extraction is running, the
            // bar shows extraction progress. If the EXTRACTED flag is set, polling stops and the
            // weeks screen opens. Otherwise the bar is reset to 0 until the next tick.
            if (dp == 100) {
                mProgressBar.setProgress(100);
                mProgressBarText.setText(String.format(" %s %s", sbo.getBookLanguageTwo(), "audio downloaded"));
                int extractProgress = DownloadHelper.getInstance().getZipExtractProgress(lang);
                HashMap<String, String> mx = ApplicationManager.getInstance().getDownloadDictionaryForLanguage(lang);
                int extracting = Integer.parseInt(mx.get("EXTRACTING"));
                int extracted = Integer.parseInt(mx.get("EXTRACTED"));
                // Extraction progress is shown only while EXTRACTING is 1 and the reported value
                // is neither -1 nor 100 or more. For example, extractProgress 37 shows a bar at 37
                // with the extracting message.
                if (extracting == 1 && extractProgress != -1 && extractProgress < 100) {
                    mProgressBar.setProgress(extractProgress);
                    mProgressBarText.setText(getText(R.string.Extracting_Message));
                    if (extractProgress == 100) {
                        mProgressBar.setProgress(100);
                        mProgressBarText.setText(String.format("%s %s", sbo.getBookLanguageTwo(), "audio installed"));
                        boolean[] downloadingFlags = sbo.getIsdownloading();
                        boolean[] extractingFlags = sbo.getIsextracting();
                        downloadingFlags[1] = false;
                        extractingFlags[1] = false;
                        sbo.setIsdownloading(downloadingFlags);
                        sbo.setIsextracting(extractingFlags);
                        ApplicationManager.getInstance().setSelectedDictionaryPosition(-1);
                        stopTimerTwo();
                    }
                } else if (extracted == 1) {
                    // Polling stops before the screen is replaced, so no later tick updates this
                    // fragment's views after the weeks fragment launches.
                    stopTimerTwo();
                    mProgressBar.setProgress(100);
                    mProgressBarText.setText(String.format("%s %s", sbo.getBookLanguageTwo(), "audio installed"));
                    ((MainActivity) getActivity()).launchWeeksFragment();
                } else {
                    mProgressBar.setProgress(0);
                }
            } else {
                // The download id may not report 100 even when the stored flags already show the
                // audio downloaded and extracted. In that case the audio counts as installed and
                // the flow moves on at once.
                if (Integer.parseInt(m.get("EXTRACTED")) == 1 && Integer.parseInt(m.get("DOWNLOADED")) == 1) {
                    mProgressBar.setProgress(100);
                    mProgressBarText.setText(String.format("%s %s", sbo.getBookLanguageTwo(), "audio installed"));
                    stopTimerTwo();
                    ((MainActivity) getActivity()).launchWeeksFragment();
                } else {
                    // The bar shows the raw download percentage, so dp 42 draws the bar at 42 with
                    // the downloading message.
                    mProgressBar.setProgress(dp);
                    mProgressBarText.setText(getText(R.string.Downloading_Message));
                }
            }
        }
    };


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; this one
     * only logs.
     */
    public BarcodeFragment() {
        Log.d("BarCode Fragment", "BarcodeFragment: ");
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment BarcodeFragment.
     */
    public static BarcodeFragment newInstance() {
        Log.d("newInstance", "BarcodeFragment:");
        // No arguments bundle is attached; the fragment reads its options from the hosting
        // activity's intent instead.
        BarcodeFragment fragment = new BarcodeFragment();
        return fragment;
    }

    /**
     * Builds the view and runs the first scanner setup. It then shows screen 1 through
     * changeScreens(1), which starts the polling timer and the camera source.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.activity_barcode, container, false);

        mBarcodeScannerLayout = mMainView.findViewById(R.id.barcode_layout);
        mBarcodeCaptureLayout = mMainView.findViewById(R.id.barcode_captured);
        mSampleScreenLayout = mMainView.findViewById(R.id.sample_Layout);

        mProgressBar = mMainView.findViewById(R.id.progress_bar);
        mProgressBarText = mMainView.findViewById(R.id.progress_bar_text);

        // The one-time setup runs only while mBarcodeHelper is unset. initBarcodeScanner uses the
        // same guard, so the changeScreens(1) call at the end does not repeat it.
        if (mBarcodeHelper == null) {
            mBarcodeHelper = mMainView.findViewById(R.id.help_barcode_editText);
            mBarcodeHelperTitle = mMainView.findViewById(R.id.scanner_info);
            mBarcodeHelperText = mMainView.findViewById(R.id.help_barcode_textview);
            mBarcodeSampleButton = mMainView.findViewById(R.id.donot_have_button);
            mBarcodeSampleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL held in the Buy_book string resource with any app that handles
                    // ACTION_VIEW.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.Buy_book)));
                    startActivity(i);
                }
            });

            // The buy button is shown only when the localization manager says the shop is
            // required.
            if (!LocalizationManager.shared().isOurShopRequired()) {
                mBarcodeSampleButton.setVisibility(View.GONE);
            }
            // Attaches the touch and text listeners to mBarcodeHelper, so it must run after that
            // field is found above.
            checkBarCode();
            boolean autoFocus = getActivity().getIntent().getBooleanExtra(AutoFocus, true);
            boolean useFlash = getActivity().getIntent().getBooleanExtra(UseFlash, false);
            position = getActivity().getIntent().getIntExtra("position", -1);

            // Check for the camera permission before accessing the camera.  If the
            // permission is not granted yet, request permission.
            findAllViews();
            // findAllViews must run before createCameraSource, because the tracker factory and the
            // permission Snackbar both use mGraphicOverlay. Without the permission, the camera
            // source is created later in onRequestPermissionsResult.
            int rc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (rc == PackageManager.PERMISSION_GRANTED) {
                createCameraSource(autoFocus, useFlash);
            } else {
                requestCameraPermission();
            }
        }

        coverFlow = (FeatureCoverFlow) mMainView.findViewById(R.id.coverflow);
        mSampleListView = mMainView.findViewById(R.id.sampleListView);
        mTopHeader = mMainView.findViewById(R.id.top_header);

        mTopHeader.setMovementMethod(LinkMovementMethod.getInstance()); //always do this when using links
        String linkText = "Buy your Eyewitness Travel Phrase Book from <a href ='http://www.publisher.example' style='color:#0073BF; text-decoration:none;'>www.publisher.example</a>";
        // Cast to Spannable so the loop below can add spans to the parsed HTML text.
        Spannable s = (Spannable) Html.fromHtml(linkText);
        // Hide the underline of every link in the header
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            // Each link range gets an extra UnderlineSpan whose draw state turns underlining off.
            // This drops the underline while the link stays clickable through LinkMovementMethod.
            s.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
        mTopHeader.setText(s);

        mTopHeader.setTypeface(MSApplication.getRobotoBold());

        // Carousel spacing depends on the density resource; see getAlphaSpacing.
        coverFlow.setSpacing(getAlphaSpacing());
        // Shows the scanner screen and records mActiveScreen = 1. onResume and backButtonPressed
        // check that value.
        changeScreens(1);
        // Styles the helper views found in the guarded block above. Those fields must be set by
        // this point.
        applyStyles();
        return mMainView;
    }


    /**
     * Sets fixed sizes in sp, Roboto faces from MSApplication and colours for the scanner's title,
     * help text, entry field, buy button and progress label.
     */
    private void applyStyles(){
        // Header
        mBarcodeHelperTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mBarcodeHelperTitle.setTypeface(MSApplication.getRobotoBold());
        mBarcodeHelperTitle.setTextColor(getResources().getColor(R.color.colorVoilet));

        // Content
        mBarcodeHelperText.setTextColor(Color.rgb(110,110,110));
        mBarcodeHelperText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mBarcodeHelperText.setTypeface(MSApplication.getRobotoRegular());

        // Texfield
        mBarcodeHelper.setTextColor(Color.RED);
        mBarcodeHelper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mBarcodeHelper.setTypeface(MSApplication.getRobotoRegular());

        // Button
        mBarcodeSampleButton.setTextColor(Color.BLACK);
        mBarcodeSampleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mBarcodeSampleButton.setTypeface(MSApplication.getRobotoRegular());

        // Progressbar
        mProgressBarText.setTypeface(MSApplication.getRobotoRegular());
        mProgressBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /**
     * Does the same guarded setup as onCreateView, except that it finds the views through the
     * activity's hierarchy and does not set mBarcodeHelperTitle. Its last step runs on every call,
     * so each return to screen 1 restarts scan polling.
     */
    public void initBarcodeScanner(){

        if (mBarcodeHelper==null) {

            mBarcodeHelper = getActivity().findViewById(R.id.help_barcode_editText);
            mBarcodeHelperText = getActivity().findViewById(R.id.help_barcode_textview);
            mBarcodeSampleButton = getActivity().findViewById(R.id.donot_have_button);
            mBarcodeSampleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.Buy_book)));
                    startActivity(i);
                }
            });
            checkBarCode();
            boolean autoFocus = getActivity().getIntent().getBooleanExtra(AutoFocus, true);
            boolean useFlash = getActivity().getIntent().getBooleanExtra(UseFlash, false);
            position = getActivity().getIntent().getIntExtra("position", -1);

            // Check for the camera permission before accessing the camera.  If the
            // permission is not granted yet, request permission.
            findAllViews();
            int rc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (rc == PackageManager.PERMISSION_GRANTED) {
                createCameraSource(autoFocus, useFlash);
            } else {
                requestCameraPermission();
            }
        }
        // Runs whether or not the guarded block ran. startTimer cancels any earlier timer first,
        // so repeated calls leave only one timer.
        startTimer();
    }

    /**
     * Wires the activity's custom toolbar. The back button calls backButtonPressed, the info
     * button sets the how-to-use flag in ApplicationManager, and the logo gets a click listener
     * with no action.
     */
    void configureToolBar() {
        mToolBar = getActivity().findViewById(R.id.custom_toolbar);
        mBackButton = mToolBar.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonPressed();
            }
        });
        mBackButton.setTypeface(MSApplication.getRobotoRegular());

        mInfoButton = mToolBar.findViewById(R.id.info_Button);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationManager.getInstance().setHowToUseSelected(true);
            }
        });

        ImageView img = (ImageView)mToolBar.findViewById(R.id.imagelogo);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Does nothing on screen 1. It also does nothing when no book is selected, unless the active
     * screen is 3. From screen 2 or 3 it returns to the scanner with a fresh polling timer.
     */
    public void backButtonPressed() {
        if (LibraryManager.getInstance().getSelectedBookObj() == null && mActiveScreen != 3)
            return;
        if (mActiveScreen == 2) {
            changeScreens(1);
            // stopTimer clears both the timer and the task, so startTimer builds them again from
            // the current overlay and lastCode.
            stopTimer();
            startTimer();
        } else if (mActiveScreen == 3) {
            changeScreens(1);
            stopTimer();
            startTimer();
        }
    }

    /**
     * Fills a new DisplayMetrics from the activity's default display.
     */
    private DisplayMetrics getScreenDimensions() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    /**
     * Maps the density integer resource to carousel spacing: 1 gives 0.60, 2 gives 0.65, 3 gives
     * 0.70 and 4 gives 0.75. Any other value gives 0.55. For example, a resource value of 3
     * returns 0.70f.
     */
    private float getAlphaSpacing() {
        int density = getResources().getInteger(R.integer.density);
        switch (density) {
            case 1:
                return 0.60f;

            case 2:
                return 0.65f;

            case 3:
                return 0.70f;

            case 4:
                return 0.75f;

            default:
                return 0.55f;
        }
    }

    public String getSelectedSampleLanguageOne() {
        // Needs mSelectedSampleLanguage to be set by screen 3 first; otherwise this throws a
        // NullPointerException.
        return mSelectedSampleLanguage[0];
    }

    public String getSelectedSampleLanguageTwo() {
        return mSelectedSampleLanguage[1];
    }

    /**
     * Builds screen 3. It rebinds the carousel, list and header through the activity, restyles the
     * header link, and seeds the selected languages from the first carousel book. It then attaches
     * the adapter and the scroll and click listeners.
     */
    private void updateSampleScreen() {

        coverFlow = (FeatureCoverFlow) getActivity().findViewById(R.id.coverflow);
        mSampleListView = getActivity().findViewById(R.id.sampleListView);
        mTopHeader = getActivity().findViewById(R.id.top_header);

        mTopHeader.setMovementMethod(LinkMovementMethod.getInstance()); //always do this when using links
        String linkText = "Buy your Eyewitness Travel Phrase Book from <a href ='http://www.publisher.example' style='color:#0073BF; text-decoration:none;'>www.publisher.example</a>";
        Spannable s = (Spannable) Html.fromHtml(linkText);
        // Hide the underline of every link in the header
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            s.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }

            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
        mTopHeader.setText(s);
        mTopHeader.setTypeface(MSApplication.getRobotoBold());
        // Reads index 0 of the carousel list, so an empty list throws IndexOutOfBoundsException
        // here.
        mSelectedSampleLanguage = new String[]{StoreManager.getInstance().getCarouselBooks().get(0).getBookLanguageOne(), StoreManager.getInstance().getCarouselBooks().get(0).getBookLanguageTwo()};

        coverFlow.setSpacing(getAlphaSpacing());
        adapter = new CoverflowAdaptor(getActivity(), StoreManager.getInstance().getCarouselBooks());
        coverFlow.setAdapter(adapter);
        // The scroll listener keeps mSelectedSampleLanguage in step with the book in focus.
        coverFlow.setOnScrollPositionListener(onScrollListener());

        coverFlow.setOnItemClickListener(onItemClickListener());
    }

    /**
     * Each time the carousel settles, it copies that position's two languages into
     * mSelectedSampleLanguage.
     */
    private FeatureCoverFlow.OnScrollPositionListener onScrollListener() {
        return new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {
                Log.v("MainActiivty", "position: " + position);
                mSelectedSampleLanguage = new String[]{StoreManager.getInstance().getCarouselBooks().get(position).getBookLanguageOne(), StoreManager.getInstance().getCarouselBooks().get(position).getBookLanguageTwo()};
            }

            @Override
            public void onScrolling() {
                Log.i("MainActivity", "scrolling");
            }
        };
    }

    /**
     * A tap on a carousel book opens a store search in a browser. The search URL ends with that
     * book's language two in lower case, so "French" is appended as "french".
     */
    private AdapterView.OnItemClickListener onItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeatureCoverFlow coverFlow = (FeatureCoverFlow) parent;
                BookObj cobj = adapter.getItem(position);
                // The adapter can return null for a position. Then nothing opens.
                if (cobj != null) {
                    String buyUrl = "https://www.publisher.example/uk/search/15%20Minute%20Language%20Course%20" + cobj.getBookLanguageTwo().toLowerCase();

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl));
                    startActivity(i);
                }
            }
        };
    }

    /**
     * Rewrites alternate codes to the codes used by the store books, and only in the English
     * version. The checks run in sequence, but no target is also a later source, so at most one
     * rewrite applies. For example, "9781553633075" becomes "9781465462947", while any code not
     * listed is returned unchanged.
     */
    public String replaceBarcode(String code) {
        // Map alternate ISBNs to the ones used by the store books
        if (LocalizationManager.shared().isEnglighVersion()) {
            if (code.equals("9781553633075") || code.equals("9781465484598")) {
                code ="9781465462947";
            }

            if (code.equals("9781553633112")) {
                code ="9781465479396";
            }

            if (code.equals("9781553633082") || code.equals("9781465484611")) {
                code ="9781465462985";
            }

            if (code.equals("9781553633099")) {
                code ="9781465462954";
            }

            if (code.equals("9781553633129") || code.equals("9781465484628")) {
                code ="9781465462978";
            }

            if (code.equals("9781553633105") || code.equals("9781465484604")) {
                code ="9781465462961";
            }

            if (code.equals("9780241379844") || code.equals("9780241397844")) {
                code ="9780241302224";
            }

            if (code.equals("9780241379851")) {
                code ="9780241327388";
            }

            if (code.equals("9780241379868")) {
                code ="9780241327371";
            }

            if (code.equals("9780241379875")) {
                code ="9780241325582";
            }
        }

        return code;
    }

    /**
     * Makes the entry field a typed alternative to the camera. A touch shows the keyboard, and
     * each edit is checked in afterTextChanged.
     */
    private void checkBarCode() {

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBarcodeHelper.setCursorVisible(true);
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mBarcodeHelper, 0);
                // Returning false lets the EditText handle the touch itself, so focus and cursor
                // placement still work.
                return false;
            }
        };
        mBarcodeHelper.setOnTouchListener(touchListener);

        mBarcodeHelper.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBarcodeHelper.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d("Barcode Inside", s.toString());
                // Strips hyphens and then the prefix. For example, "978-1-4654-6294-7" becomes the
                // 13-character "9781465462947", which starts the search.
                String enteredCode = s.toString().replace("-", "");
                enteredCode = enteredCode.toString().replace("DK15MINUTEISBN","");
                // Fewer than 13 characters only resets the text to black. At 13 or more, the whole
                // string is compared with each store barcode, so extra characters lead to the
                // not-found dialog.
                if (enteredCode.length() >= 13) {
                    enteredCode = replaceBarcode(enteredCode);
                    Log.d("Barcode Inside", s.toString());
                    position = 0;
                    boolean found = false;
                    // Linear scan of the store books. The first book whose barcode equals the code
                    // wins, and the break below ends the loop.
                    for (int i = 0; i < StoreManager.getInstance().getAllStoreBooks().size(); i++) {
                        BookObj obj = StoreManager.getInstance().getAllStoreBooks().get(i);
                        if (obj.getBookBarcode().equals(enteredCode)) {
                            found = true;
                            BookObj alreadypurchasedbook = StoreManager.getInstance().isDictionaryPurchased(obj);
                            if (alreadypurchasedbook != null) {
                                // A book that isDictionaryPurchased returns with the same title
                                // but a different region blocks the unlock. Region 1 is labelled
                                // UK and any other region US. For example, an owned region-1 book
                                // reports that the UK edition is already added and the US edition
                                // cannot be unlocked.
                                if (alreadypurchasedbook.getBookTitle().equalsIgnoreCase(obj.getBookTitle()) && alreadypurchasedbook.getBookRegion() != obj.getBookRegion()) {
                                    String message = String.format("The %s edition of the %s has already been added to your Library. Unable to unlock %s edition.", alreadypurchasedbook.getBookRegion() == 1 ? "UK" : "US", alreadypurchasedbook.getBookTitle(), alreadypurchasedbook.getBookRegion() == 1? "US" : "UK");
                                    showErrorMessage(message);
                                } else {
                                    // Take a SnapShot
                                    try {
                                        // Snapshot failures are swallowed so the unlock continues
                                        // without the picture.
                                        takeSnapShot();
                                    } catch (Exception e) {
                                    }
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(mBarcodeHelper.getWindowToken(), 0);
                                    // Adds the book to the library. This branch then looks the
                                    // book up by title, where the branch below calls
                                    // setSelectedBookObject.
                                    LibraryManager.getInstance().updateLibrary(obj);
                                    LibraryManager.getInstance().getBookObject(obj.getBookTitle());
                                    // changeScreens(2) stops scan polling and the preview before
                                    // onDownload2Clicked reads the selected book and decides
                                    // whether to download.
                                    changeScreens(2);
                                    onDownload2Clicked();
                                    // Set after changeScreens, because changeScreens(2) resets the
                                    // flag to false.
                                    isUnlocked = true;
                                }
                            } else {
                                // Take a SnapShot
                                try {
                                    takeSnapShot();
                                } catch (Exception e) {
                                }
                                // Update selected Object
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mBarcodeHelper.getWindowToken(), 0);
                                LibraryManager.getInstance().updateLibrary(obj);
                                LibraryManager.getInstance().setSelectedBookObject();
                                changeScreens(2);
                                onDownload2Clicked();
                                isUnlocked = true;
                            }
                            break;
                        }
                    }
                    if (!found) {
                        // The text turns red and the error dialog shows. This repeats on each
                        // further edit that keeps 13 or more unmatched characters.
                        mBarcodeHelper.setTextColor(Color.parseColor("#FF0000"));
                        String message = getString(R.string.wrong_isbn);
                        showErrorMessage(message);
                    }

                } else {
                    mBarcodeHelper.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
    }

    /**
     * Replaces any running scan timer with a new one. The task fires immediately and then every
     * 100 ms, unless createNewBarcodeTimerTask left it null.
     */
    public void startTimer() {
        if (barcodetimer != null) {
            barcodetimer.cancel();
            barcodetimer = null;
        }
        barcodetimer = new Timer();
        createNewBarcodeTimerTask();
        // No task is made while the overlay still shows the last code.
        if (barcodetimertask != null)
            barcodetimer.scheduleAtFixedRate(barcodetimertask, 0, 100);
    }

    /**
     * Cancels and clears both the scan timer and its task. It does nothing when both are already
     * null, so it can be called on any screen.
     */
    public void stopTimer() {
        if (barcodetimer != null) {
            barcodetimer.cancel();
            barcodetimer.purge();
            barcodetimer = null;
        }
        if (barcodetimertask != null) {
            barcodetimertask.cancel();
            barcodetimertask = null;
        }
    }

    /**
     * Binds the preview, the overlay and the screen-2 cover image from this fragment's own view,
     * so mMainView must be inflated first.
     */
    private void findAllViews() {
        mPreview = (CameraSourcePreview) mMainView.findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) mMainView.findViewById(R.id.graphicOverlay);

        dispalyBarcode = mMainView.findViewById(R.id.img_barcode);
    }

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When no rationale is needed, permission is requested at once. Otherwise an indefinite
        // Snackbar explains why, and its OK action sends the same request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            // Asked through the fragment, so the answer comes to onRequestPermissionsResult here.
            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = getActivity();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions(permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        // Anchored to the overlay and shown until the user presses OK.
        Snackbar.make(mGraphicOverlay, "Please allow camera access to scan barcode",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", listener)
                .show();
    }

    /**
     * Creates the camera source with a barcode detector attached.
     *
     * Suppressing InlinedApi since there is a check that the minimum version is met before using
     * the constant.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getActivity().getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        // Every frame passes through BoxDetector before the barcode detector sees it. The 200 by
        // 200 sizes are overwritten from the frame's size on each detect call.
        BoxDetector boxdetector = new BoxDetector(barcodeDetector, 200, 200);
        // Trackers made by this factory draw into mGraphicOverlay, which is where the scan timer
        // picks up codes.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay);
        boxdetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!boxdetector.isOperational()) {
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the sticky low-storage broadcast if one is
            // current, so a non-null result means storage is low.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(getActivity(), "low storage", Toast.LENGTH_LONG).show();
                Log.w(TAG, "low storage");
            }
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // Uses the rear camera with a requested 1280x720 preview at 15 fps. Every frame is handed
        // to boxdetector.
        CameraSource.Builder builder = new CameraSource.Builder(getActivity().getApplicationContext(), boxdetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 720)
                .setRequestedFps(15.0f);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Continuous-picture focus when autoFocus is true; null leaves the focus mode unset.
            builder = builder.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        mCameraSource = builder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    //==============================================================================================
    // Activity Methods
    //==============================================================================================

    @Override
    public void onPause() {
        super.onPause();
        // The scanner's camera and polling stop while the app is in the background.
        pausePreview();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning starts again if a pause stopped it on the scanner screen. A code still shown
        // from before the pause is taken afresh, so the restarted timer gets a task.
        if (mActiveScreen == 1 && barcodetimer == null) {
            lastCode = "";
            startTimer();
            // Does nothing when mCameraSource is still null, for example when camera permission is
            // still pending.
            startCameraSource();
        }
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled so neither can post work to the activity after this fragment
        // is gone. The preview is then stopped and released.
        super.onDestroy();
        stopTimerTwo();
        stopTimer();
        if (mPreview != null) {
            mPreview.stop();
            mPreview.release();
        }
    }

    /**
     * Asks for storage write permission only when it is not granted yet. The request goes through
     * the activity, so its answer goes to the activity's callback, not this fragment's.
     */
    public void checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // One time Permission for Storage permission;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
    }


    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions(android.app.Activity,
     * String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(
     *android.app.Activity, String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the superclass unchanged.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was cancelled, and it is treated like a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = getActivity().getIntent().getBooleanExtra(AutoFocus, true);
            boolean useFlash = getActivity().getIntent().getBooleanExtra(UseFlash, false);
            // onCreateView skipped creation when permission was missing, so the source is created
            // here and started at once.
            createCameraSource(autoFocus, useFlash);
            startCameraSource();
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // The dialog's button only dismisses it. The scanner remains without a camera source.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Multitracker sample")
                .setMessage("No Camera access")
                .setPositiveButton("Ok", listener)
                .show();
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getActivity().getApplicationContext());
        // Shows Play services' own error dialog when the services are not available. The camera
        // start below is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        // A null source, before permission or after an earlier failure, makes this a no-op. A
        // start failure releases the source and clears it, so later calls skip it.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }

    }

    //==============Screens
    int mActiveScreen;

    /**
     * Switches among 1 (scanner), 2 (captured book and download) and 3 (sample carousel).
     * mActiveScreen is recorded after the switch, even for values with no case. Case 2 resets
     * isUnlocked, so callers must set it afterwards.
     */
    private void changeScreens(int whichScreen) {
        switch (whichScreen) {
            case 2: {
                isUnlocked = false;
                // Reads the selected book for the cover path, so LibraryManager's selection must
                // already be set.
                showImageView();
                stopTimer();
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBarText.setVisibility(View.VISIBLE);
                mBarcodeHelper.setVisibility(View.INVISIBLE);
                // isUnlocked was just set to false, so pausePreview stops the preview here.
                pausePreview();
                stopPreview();
            }
            break;

            case 1: {
                // Only a hint to the runtime to collect garbage before the camera restarts.
                System.gc();
                // The first call does the scanner setup; every call restarts scan polling.
                initBarcodeScanner();
                mBarcodeScannerLayout.setVisibility(View.VISIBLE);
                mBarcodeCaptureLayout.setVisibility(View.GONE);
                isUnlocked = false;
                mBarcodeHelper.setVisibility(View.VISIBLE);
                mBarcodeHelperText.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mProgressBarText.setVisibility(View.GONE);
                mBarcodeHelper.setVisibility(View.VISIBLE);
                startCameraSource();
            }
            break;

            case 3: {
                updateSampleScreen();
                mBarcodeScannerLayout.setVisibility(View.GONE);
                mBarcodeCaptureLayout.setVisibility(View.GONE);
                mSampleScreenLayout.setVisibility(View.VISIBLE);
                pausePreview();
                stopTimer();
            }
            break;
        }
        mActiveScreen = whichScreen;
    }

    /**
     * Stops the preview only while no book is unlocked. Because changeScreens(2) clears isUnlocked
     * first, screen changes always stop it.
     */
    public void pausePreview() {
        if (mPreview != null) {
            if (!isUnlocked)
                mPreview.stop();
        }
    }

    /**
     * Binds the captured-book views once, guarded by the title label. The Next button stops
     * download polling and returns to the scanner.
     */
    public void initBarcodeCapturedView() {
        if (mBCBookTitleLabel == null) {
            mBCBookTitleLabel = (TextView) mMainView.findViewById(R.id.bc_book_title);
            mBCBookThumbImage = (ImageView) mMainView.findViewById(R.id.bc_book_image);
            mBCDownloadLabel = (TextView) mMainView.findViewById(R.id.bc_download_progress_label);
            mBCProgressBar = (ProgressBar) mMainView.findViewById(R.id.bc_progress_bar);
            mBCProgressBarLabel = (TextView) mMainView.findViewById(R.id.bc_progress_bar_label);
            mBCNextButton = (Button) mMainView.findViewById(R.id.bc_next_button);
            mBCBookTitleLabel.setTypeface(MSApplication.getRobotoBold());
            mBCDownloadLabel.setTypeface(MSApplication.getRobotoBold());
            mBCNextButton.setTypeface(MSApplication.getRobotoBold());
            mBCProgressBarLabel.setTypeface(MSApplication.getRobotoBold());
            mBCNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopTimerTwo();
                    changeScreens(1);
                }
            });
        }
    }

    /**
     * Needs initBarcodeCapturedView to have run and a book to be selected. It loads Cover.png from
     * the book's barcode folder in the store directory, and only if that file exists.
     */
    public void updateBCScreen() {
        BookObj sbo = LibraryManager.getInstance().getSelectedBookObj();
        mBCBookTitleLabel.setText(sbo.getBookTitle() + " has been added to your library.");
        mBCDownloadLabel.setText("Downloading Audio Package");
        mBCProgressBarLabel.setText(sbo.getBookLanguageTwo());
        // Load image_dictionary from file
        File imgfile = new File(ApplicationManager.getInstance().getStoreDirectory() + "/" + sbo.getBookBarcode() + "/Cover.png");
        if (imgfile.exists()) {
            Bitmap imagebitmap = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
            mBCBookThumbImage.setImageBitmap(imagebitmap);
        }
    }

    /**
     * Cancels the old task first. If the overlay's first graphic still shows lastCode (compared
     * ignoring case), it returns with no task, so the same code is not handled twice. Otherwise it
     * records that code in lastCode and builds the polling task.
     */
    private void createNewBarcodeTimerTask() {
        if (barcodetimertask != null) {
            barcodetimertask.cancel();
            barcodetimertask = null;
        }
        BarcodeGraphic bigraphic = mGraphicOverlay.getFirstGraphic();
        if (bigraphic != null && bigraphic.getBarcode() != null) {
            Barcode currentbarcode = bigraphic.getBarcode();
            if (lastCode.equalsIgnoreCase(currentbarcode.displayValue))
                return;
            lastCode = currentbarcode.displayValue;
        }
        // Runs on the timer's background thread and reads only the overlay's first graphic. A
        // graphic with a barcode starts UI-thread handling; a graphic without one clears lastCode.
        barcodetimertask = new TimerTask() {
            @Override
            public void run() {
                BarcodeGraphic graphic = mGraphicOverlay.getFirstGraphic();
                if (graphic != null) {
                    final Barcode barcode;
                    barcode = graphic.getBarcode();
                    if (barcode != null) {
                        // Handling moves to the UI thread because it changes views, shows dialogs
                        // and switches screens.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("barcode", "" + barcode.displayValue);
                                // Normalises the scanned value by stripping the known prefix and
                                // the two known suffixes, trimming after each step.
                                String scannedCode = barcode.displayValue.toString().replace("DK15MINUTEISBN", "").trim();
                                scannedCode = scannedCode.toString().replace("_15MinLatvianEnglish","").trim();
                                scannedCode = scannedCode.toString().replace("_15MinLatvianGerman","").trim();
                                // Substitutions that depend on the app locale. In the "et" locale
                                // one store code is replaced with another, and in "hu" and "sk"
                                // fixed link values map to codes.
                                if (LocalizationManager.shared().getCurrentLocaleForApp().equals("et") && scannedCode.equals("9780241327371")) {
                                    scannedCode = "9789985042984";
                                }

                                if (LocalizationManager.shared().getCurrentLocaleForApp().equals("hu")) {
                                    if (scannedCode.equals("http://onelink.to/98avc3")) {
                                        scannedCode = "9789634478287";
                                    }
                                    if (scannedCode.equals("http://onelink.to/vau7p3")) {
                                        scannedCode = "9789635820108";
                                    }
                                }

                                if (LocalizationManager.shared().getCurrentLocaleForApp().equals("sk")) {
                                    if (scannedCode.equals("http://onelink.to/aa25nm")) {
                                        scannedCode = "9788055646985";
                                    }
                                }

                                // for English Version
                                if (LocalizationManager.shared().isEnglighVersion()) {
                                    // In the English version, each of four link values maps to one
                                    // code when the device locale's country is "US" and to another
                                    // code for any other country, such as "GB".
                                    String countryname = getResources().getConfiguration().locale.getCountry();
                                    if (scannedCode.equals("http://onelink.to/qdkmxu")) {
                                        if (countryname.equals("US")) {
                                            scannedCode = "9781465462978";
                                        } else {
                                            scannedCode = "9780241325582";
                                        }
                                    }
                                    if (scannedCode.equals("http://onelink.to/yqh4nd")) {
                                        if (countryname.equals("US")) {
                                            scannedCode = "9781465462947";
                                        } else {
                                            scannedCode = "9780241302224";
                                        }
                                    }
                                    if (scannedCode.equals("http://onelink.to/c8qfth")) {
                                        if (countryname.equals("US")) {
                                            scannedCode = "9781465462985";
                                        } else {
                                            scannedCode = "9780241327371";
                                        }
                                    }

                                    if (scannedCode.equals("http://onelink.to/yy4d3c")) {
                                        if (countryname.equals("US")) {
                                            scannedCode = "9781465462961";
                                        } else {
                                            scannedCode = "9780241327388";
                                        }
                                    }
                                }
                                // replaceBarcode comes after the link mapping. The codes produced
                                // above are not among its inputs, so they pass through unchanged.
                                scannedCode = replaceBarcode(scannedCode);
                                boolean contains = false;
                                for (int i = 0; i < StoreManager.getInstance().getAllStoreBooks().size(); i++) {
                                    BookObj obj = StoreManager.getInstance().getAllStoreBooks().get(i);
                                    // A book matches by barcode, or by QR code when it has one. &&
                                    // binds tighter than ||, so the null check guards only the QR
                                    // comparison.
                                    if (obj.getBookBarcode().equals(scannedCode) || obj.getBookQRCode() != null && scannedCode.equals(obj.getBookQRCode())) {
                                        stopPreview();
                                        // Polling stops before any dialog or screen change so
                                        // later ticks do not handle the same code again. This
                                        // runnable has already been posted, so it still finishes.
                                        stopTimer();

                                        boolean isalreadypurchased = false;
                                        BookObj alreadypurchasedbook = StoreManager.getInstance().isDictionaryPurchased(obj);
                                        // The region conflict check runs only while no book is
                                        // unlocked. An owned book with the same title and a
                                        // different region gives the UK/US message.
                                        if (alreadypurchasedbook != null && ! isUnlocked) {
                                            if (alreadypurchasedbook.getBookTitle().equalsIgnoreCase(obj.getBookTitle()) && alreadypurchasedbook.getBookRegion() != obj.getBookRegion()) {
                                                String message = String.format("The %s edition of the %s has already been added to your Library. Unable to unlock %s edition.", alreadypurchasedbook.getBookRegion() == 1 ? "UK" : "US", alreadypurchasedbook.getBookTitle(), alreadypurchasedbook.getBookRegion() == 1? "US" : "UK");
                                                showErrorMessage(message);
                                                // Scan polling stays stopped after this return. It
                                                // restarts only through a later startTimer call,
                                                // such as onResume after a pause.
                                                return;
                                            } else {
                                                isalreadypurchased = true;
                                            }
                                        } else {
                                            isalreadypurchased = false;
                                        }

                                        contains = true;
                                        // Both branches take the same steps: snapshot, library
                                        // update, selection, screen 2 and the download check.
                                        if (! isalreadypurchased) {
                                            // Take a Snap Shot
                                            try {
                                                takeSnapShot();
                                            } catch (Exception e) {
                                            }

                                            LibraryManager.getInstance().updateLibrary(obj);
                                            LibraryManager.getInstance().setSelectedBookObject();
                                            changeScreens(2);
                                            onDownload2Clicked();
                                            // Set after changeScreens(2), which clears the flag,
                                            // so later ticks and pausePreview see the unlocked
                                            // state.
                                            isUnlocked = true;

                                        } else {
                                            try {
                                                takeSnapShot();
                                            } catch (Exception e) {
                                            }
                                            LibraryManager.getInstance().updateLibrary(obj);
                                            LibraryManager.getInstance().setSelectedBookObject();
                                            changeScreens(2);
                                            onDownload2Clicked();
                                            isUnlocked = true;
                                        }
                                        // Only the first matching store book is unlocked.
                                        break;
                                    }
                                }
                                // An unknown code shows the error dialog once per distinct code
                                // while nothing is unlocked. For example, scanning X twice shows
                                // one dialog and sets lastCode to X, and a later scan of Y shows a
                                // dialog again.
                                if (!contains) {
                                    // Report an unknown code only once per distinct scan
                                    if (!isUnlocked) {
                                        if (lastCode.length() == 0 || lastCode.length() > 0 && !lastCode.equalsIgnoreCase(scannedCode)) {
                                            showErrorMessage(getString(R.string.wrong_isbn));
                                        }
                                        lastCode = scannedCode;
                                    }
                                }
                            }
                        });
                    } else {
                        // Once the overlay's graphic no longer has a barcode, lastCode is cleared,
                        // so the same code can be reported again when it returns.
                        lastCode = "";
                    }
                }
            }
        };

    }

    private void showImageView() {
        // Loads the selected book's Cover.png through the image loader into dispalyBarcode. The
        // image is fitted to the dp89 by dp155 dimension resources, so a book must be selected
        // first.
        BookObj sbo = LibraryManager.getInstance().getSelectedBookObj();
        ImageSize targetsize = new ImageSize(Math.round(getActivity().getResources().getDimension(R.dimen.dp89)),
                Math.round(getActivity().getResources().getDimension(R.dimen.dp155))); // result Bitmap will be fit to this size
        ImageLoader.getInstance().displayImage(String.valueOf(Uri.fromFile(new File(ApplicationManager.getInstance().getStoreDirectory() + "/" + sbo.getBookBarcode() + "/Cover.png"))), dispalyBarcode, targetsize);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwards focus changes to the hosting activity.
        getActivity().onWindowFocusChanged(hasFocus);
    }

    private void takeSnapShot() {

        // Asks the camera for a picture only when a source exists. The callback only stops and
        // releases the preview once the picture arrives.
        if (mCameraSource != null) {
            mCameraSource.takePicture(null, new CameraSource.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes) {
                    if (mPreview != null) {
                        mPreview.stop();
                        mPreview.release();
                    }
                }
            });
        }
    }


    /**
     * Decodes the bytes at a quarter of their size in RGB_565 and rotates the image 90 degrees
     * when it is wider than tall. It then writes a PNG to the file; PNG is lossless, so the
     * quality value has no effect. For example, a 4000x3000 image decodes to 1000x750 and is saved
     * as 750x1000. Errors are printed, and the stream is closed in finally.
     */
    private void imgcorrector(byte[] data, File file) {
        Bitmap b = null;
        FileOutputStream outStream = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 4;
            options.inDither = true;
            b = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = b;
            // Portrait images, including square ones, are kept as decoded.
            if (b.getWidth() > b.getHeight()) {
                rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }

            outStream = new FileOutputStream(file);
            rotated.compress(Bitmap.CompressFormat.PNG, 20, outStream);
            b.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels any running download for the book's language key and starts a new one. It stores a
     * fresh state map with DOWNLOADING 1 and the new id under that key, then starts progress
     * polling. The map is saved before polling starts, so the first tick can parse DOWNLOADID.
     */
    public void startDownload() {

        BookObj sbo = LibraryManager.getInstance().getSelectedBookObj();
        HashMap<String, String> m = new HashMap<>();
        m.put("DOWNLOADING", "1");
        m.put("DOWNLOADED", "0");
        m.put("EXTRACTING", "0");
        m.put("EXTRACTED", "0");
        m.put("DOWNLOADID", "-1");
        DownloadHelper.getInstance().killifrequired(ApplicationManager.getInstance().getlangugageFromLanguage(sbo.getBookLanguageTwo(), sbo.getBookRegion()));
        int downloadid = (int) DownloadHelper.getInstance().startdownload(sbo.getBookLanguageTwo(), sbo.getBookRegion());
        m.put("DOWNLOADID", String.format("%d", downloadid));
        ApplicationManager.getInstance().setDownloadDictionaryForLanguage(ApplicationManager.getInstance().getlangugageFromLanguage(sbo.getBookLanguageTwo(), sbo.getBookRegion()), m);
        // Starts the 500 ms progress polling that ends in launchWeeksFragment once the audio is
        // installed.
        createNewDownloadTimerTaskTwo();
    }

    /**
     * Decides from the flags stored in Prefs under the book's language key whether to launch at
     * once, wait, or download. A missing map always starts a download.
     */
    public void onDownload2Clicked() {
        Log.e("Inside Download", "Check");
        BookObj sbo = LibraryManager.getInstance().getSelectedBookObj();
        HashMap<String, String> m = Prefs.getHashMap(MSApplication.getContext(), ApplicationManager.getInstance().getlangugageFromLanguage(sbo.getBookLanguageTwo(), sbo.getBookRegion()), "");
        if (m != null) {
            // Get Values; a value that fails to parse leaves it and the ones after it at 0.
            int DOWNLOADING = 0;
            int DOWNLOADED = 0;
            int EXTRACTING = 0;
            int EXTRACTED = 0;
            int DOWNLOADID = 0;
            try {
                DOWNLOADING = Integer.parseInt(m.get("DOWNLOADING"));
                DOWNLOADED = Integer.parseInt(m.get("DOWNLOADED"));
                EXTRACTING = Integer.parseInt(m.get("EXTRACTING"));
                EXTRACTED = Integer.parseInt(m.get("EXTRACTED"));
                DOWNLOADID = Integer.parseInt(m.get("DOWNLOADID"));
            } catch (Exception e) {
            }

            // Check the Values.
            if (DOWNLOADED == 1 && EXTRACTED == 1) {
                // Move to Next Screen.
                mProgressBar.setProgress(100);
                // The audio is already downloaded and extracted, so the weeks screen opens with no
                // download and no polling.
                mProgressBarText.setText(String.format("%s %s", sbo.getBookLanguageTwo(), "audio already installed"));
                ((MainActivity) getActivity()).launchWeeksFragment();
            } else if (DOWNLOADING == 1 && EXTRACTING == 1) {
                // Download and extraction already in progress.
            } else {
                // Any other flag combination downloads again. For example, DOWNLOADED 1 with
                // EXTRACTED 0 starts a new download.
                startDownload();
            }

        } else {
            startDownload();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, using the AlertDialogCustom style, with an OK
     * button that only dismisses it.
     */
    public void showErrorMessage(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Replaces any earlier progress timer and task. The new task posts updateprogressrunnable2 to
     * the UI thread after 1000 ms and then every 500 ms.
     */
    public void createNewDownloadTimerTaskTwo() {

        if (progresstimer2 != null) {
            progresstimer2.cancel();
            progresstimer2 = null;
        }
        if (progresstimertask2 != null) {
            progresstimertask2.cancel();
            progresstimertask2 = null;
        }
        progresstimertask2 = new TimerTask() {
            @Override
            public void run() {
                // The runnable changes views, so it runs on the UI thread, not on the timer
                // thread.
                getActivity().runOnUiThread(updateprogressrunnable2);
            }
        };
        progresstimer2 = new Timer();
        progresstimer2.scheduleAtFixedRate(progresstimertask2, 1000, 500);
    }

    /**
     * Cancels and clears the first progress timer and its task. It does nothing when both are
     * null.
     */
    public void stopTimerOne() {
        if (progresstimer1 != null) {
            progresstimer1.cancel();
            progresstimer1.purge();
            progresstimer1 = null;
        }
        if (progresstimertask1 != null) {
            progresstimertask1.cancel();
            progresstimertask1 = null;
        }
    }

    /**
     * Cancels and clears the download polling timer and its task. It does nothing when both are
     * null, so onDestroy, Next and the runnable can all call it.
     */
    public void stopTimerTwo() {
        if (progresstimer2 != null) {
            progresstimer2.cancel();
            progresstimer2.purge();
            progresstimer2 = null;
        }
        if (progresstimertask2 != null) {
            progresstimertask2.cancel();
            progresstimertask2 = null;
        }
    }

    /**
     * A confirmed single tap goes to onTap first. Because onTap returns false, the superclass
     * result is what is returned.
     */
    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Listens for scale gestures to handle zoom.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false makes the detector keep accumulating the scale until the gesture
            // ends.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector follow the rest of the gesture.
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p/>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The zoom is applied once when the gesture ends, using the scale factor the detector
            // reports then. mCameraSource must be non-null here.
            mCameraSource.doZoom(detector.getScaleFactor());
        }
    }

    /** Begin Code for Box detector */
    public class BoxDetector extends Detector {
        /**
         * The detector that receives the cropped frames; this wrapper forwards its own calls to
         * it.
         */
        private Detector mDelegate;
        private int mBoxWidth;
        private int mBoxHeight;

        /**
         * Stores the delegate and the box sizes. detect replaces the sizes on every frame.
         */
        public BoxDetector(Detector delegate, int centerWidth, int centerHeight) {
            mDelegate = delegate;
            mBoxWidth = centerWidth;
            mBoxHeight = centerHeight;
        }

        // Crops the frame to its left half before handing it to the delegate detector.
        @Override
        public SparseArray detect(Frame frame) {
            int W =  frame.getMetadata().getWidth();
            int H =  frame.getMetadata().getHeight();

            // These two fields are reset from the frame size on each call. The crop below uses
            // only boxRight and H.
            mBoxHeight = W;
            mBoxWidth = H/3;

            // Half the frame width. For example, a 1280x720 frame gives boxRight 640, so a 640x720
            // region is kept.
            int boxRight = W / 2;

            // The grayscale buffer is wrapped as an NV21 image of size W by H so that YuvImage can
            // crop and encode it.
            YuvImage yuvImage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, W, H, null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes only the rectangle from x 0 to boxRight at full height, as a JPEG at quality
            // 100.
            yuvImage.compressToJpeg(new Rect(0, 0, boxRight, H), 100, baos);
            byte[] jdata = baos.toByteArray();

            Bitmap bmp1 = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);

            // The new frame keeps the original rotation. Coordinates in the results are therefore
            // relative to the cropped bitmap, not the full frame.
            Frame croppedFrame =
                    new Frame.Builder()
                            .setBitmap(bmp1)
                            .setRotation(frame.getMetadata().getRotation())
                            .build();

            return mDelegate.detect(croppedFrame);
        }

        /**
         * Reports whether the wrapped detector is operational; createCameraSource checks this.
         */
        @Override
        public boolean isOperational() {
            return mDelegate.isOperational();
        }

        @Override
        public boolean setFocus(int id) {
            return mDelegate.setFocus(id);
        }

        @Override
        public void release() {
            // Releases this wrapper and then the wrapped detector.
            super.release();
            mDelegate.release();
        }

    }

    /**
     * Always returns false, so taps are left to the gesture listener's default handling.
     */
    private boolean onTap(float rawX, float rawY) {
        return false;
    }

    public void stopPreview() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }
}
