/*
 * Shows the user's library as a grid of books and, on a second tab, the list of languages whose
 * audio packages can be downloaded or deleted. Tapping a book opens its weeks screen through
 * MainActivity when LibraryManager holds a book with that title, and otherwise opens a centred
 * popup offering barcode scan, store or cancel. Audio downloads and deletions go through
 * ApplicationManager's per-language download dictionary, and a download starts a repeating timer
 * that refreshes the language list on the UI thread until it is replaced or the fragment is
 * destroyed. Deleting marked library books goes through a confirmation dialog that also leaves
 * edit mode. The host activity must implement OnFragmentInteractionListener, which receives the
 * screen title.
 */
package Fragments;

import Adaptors.CoverflowAdaptor;
import Adaptors.LanguagesListViewAdaptor;
import Adaptors.LibraryAdaptor;

import Managers.ApplicationManager;
import Managers.DownloadHelper;
import Managers.LibraryManager;
import Managers.LocalizationManager;
import Managers.StoreManager;

import Models.BookObj;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dk.dk15minutesapp.MSApplication;
import com.dk.dk15minutesapp.MainActivity;
import com.dk.dk15minutesapp.R;
import com.dk.dk15minutesapp.barcodereader.BarcodeGraphic;
import com.dk.dk15minutesapp.barcodereader.CameraSource;
import com.dk.dk15minutesapp.barcodereader.CameraSourcePreview;
import com.dk.dk15minutesapp.barcodereader.GraphicOverlay;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LibraryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LibraryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LibraryFragment extends Fragment {
    //displays list of books
    GridView mBooksListView;
    public int position =0;
    private boolean isUnlocked = false;
    //Library layout is the root relative layout
    RelativeLayout mLibraryLayout;
    LanguagesListViewAdaptor mLanguagesAdaptor;
    //Library textview title
    TextView mLibraryTitle;
    //Adaptor for the listview, handles the displaying of individual books
    LibraryAdaptor mLibraryAdaptor;
    //button to be clicked when buying new book
    Button mBuyButton;
    Button mManageAudio;
    Button mBooksButton;

    private ProgressBar mProgresslang1;
    private ProgressBar mProgresslang2;

    Button mEditButton;
    Button mCancelButton;
    MyPageAdapter pageAdapter;
    private TextView mProg1Title;
    private TextView mProg2Title;
    private TextView mtxt_continue;

    private ImageView mImageBook;
    private CoverflowAdaptor adapter;
    private FeatureCoverFlow coverFlow;
    private ImageView mSnapView;
    String snap_file = "";
    /**
     * Pair of languages (first, second) of the store book the cover flow last scrolled to; stays
     * null until onScrolledToPosition fills it.
     */
    private String[] mSelectedSampleLanguage;
    ImageView mBCBookThumbImage;
    private TextView mAudioSelectorText;
    TextView mBCBookTitleLabel;
    TextView mBCDownloadLabelOne;
    TextView mBCDownloadLabelTwo;
    Button mBCDownloadButtonOne;
    Button mBCDownloadButtonTwo;
    Button mBCNextButton;
    /**
     * True while the library is in edit mode; the delete confirmation sets it back to false
     * together with ApplicationManager's shared editable flag.
     */
    boolean mIsEdiatableState = false;

    private Button mLanguage1btn;
    private Button mLanguage2btn;
    View mViewOneSelector;
    View mViewTwoSelector;
    // This is the list view which contains list of languages
    ListView mLanguageListView;
    private ListView mSampleListView;

    public static String BarcodeObject = "Barcode";
    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    private static final int RC_HANDLE_GMS = 9001;
    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    // constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "Barcode-reader";
    private EditText mBarcodeHelper;
    private TextView mBarcodeHelperText;
    private Button mBarcodeSampleButton;
    private ImageView dispalyBarcode;
    private ImageView dot1;
    private ImageView dot2;
    private Timer barcodetimer;
    private TimerTask barcodetimertask;
    ImageView img_menu;
    ImageView img_delete;
    Toolbar toolbar;
    Toolbar mToolBar;
    private Context mContext;
    /**
     * Host activity cast in onAttach and set back to null in onDetach, so it is only usable
     * between those two calls.
     */
    private OnFragmentInteractionListener mListener;
    private TextView txt_continue;

    public LibraryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LibraryFragment.
     */
    public static LibraryFragment newInstance() {
        LibraryFragment fragment = new LibraryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pager adapter that serves the fragments of a fixed list by index; the page count is the list
     * size, so positions run from 0 to size minus 1.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // The list is held by reference, so changes made to it by the caller show up in
            // getItem and getCount.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    /**
     * Builds three MyFragment pages, each carrying its own label text through its arguments
     * bundle.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        fList.add(MyFragment.newInstance("Fragment 1"));
        fList.add(MyFragment.newInstance("Fragment 2"));
        fList.add(MyFragment.newInstance("Fragment 3"));

        return fList;
    }

    // Alpha spacing for the cover flow, chosen by screen density bucket
    private float getAlphaSpacing() {
        // The density bucket comes from an integer resource, so each screen class can supply its
        // own value; buckets 1 to 4 raise the spacing by 0.05 each, e.g. bucket 3 gives 0.7, and
        // any other value falls back to 0.55.
        int density = getResources().getInteger(R.integer.density);
        switch (density) {
            case 1:
                return 0.6f;
            case 2:
                return 0.65f;
            case 3:
                return 0.7f;
            case 4:
                return 0.75f;
            default:
                return 0.55f;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_library, container, false);
        // Tells the host which title to show for this screen; skipped when the fragment is not
        // attached to a listener.
        if (mListener != null) {
            mListener.onFragmentInteraction("Your library");
        }

        // Library layout setup
        mLibraryLayout = (RelativeLayout) view.findViewById(R.id.library_layout);

        mLibraryTitle = (TextView) view.findViewById(R.id.lib_header);
        mLibraryTitle.setTypeface(MSApplication.getRobotoRegular());

        mBuyButton = (Button) view.findViewById(R.id.buy_book_button);
        mBuyButton.setTextColor(Color.BLACK);
        mBuyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mBuyButton.setTypeface(MSApplication.getRobotoRegular());
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the buy page whose address is kept in the Buy_book string resource, in
                // whatever app handles a view intent for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.Buy_book)));
                startActivity(intent);
            }
        });
        // The buy button is shown only where LocalizationManager says the in-app shop is required.
        if (!LocalizationManager.shared().isOurShopRequired()) {
            mBuyButton.setVisibility(View.GONE);
        }
        // This light face and 24 sp size replace the regular face set on the title just above,
        // since the later call wins.
        mLibraryTitle.setTypeface(MSApplication.getRobotoLight());
        mLibraryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        //Initialized the listview adaptor and set it to the listview
        mBooksListView = (GridView) view.findViewById(R.id.librarylistview);
        // The grid is fed from StoreManager's library books, while the language tab gets its own
        // ArrayList copy of ApplicationManager's languages.
        mLibraryAdaptor = new LibraryAdaptor(getActivity(), StoreManager.getInstance().getLibraryBooks());
        mLanguagesAdaptor = new LanguagesListViewAdaptor(getActivity(), new ArrayList<String>(ApplicationManager.getInstance().getAllLanguages()));
        mBooksListView.setAdapter(mLibraryAdaptor);
        mLanguageListView = (ListView) view.findViewById(R.id.language_list_view);
        mLanguageListView.setAdapter(mLanguagesAdaptor);
        mViewOneSelector = view.findViewById(R.id.view_one_selector);
        mViewTwoSelector = view.findViewById(R.id.view_two_selector);
        // The two tab buttons only switch which list is visible; both lists are already filled
        // with data here.
        mBooksButton = (Button) view.findViewById(R.id.books_button);
        mBooksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSelectedTab(0);
            }
        });
        mManageAudio = (Button) view.findViewById(R.id.manage_audio);
        mManageAudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSelectedTab(1);
            }
        });
        mBooksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                // Tapping a book looks it up again in LibraryManager by title, and a non-null
                // title in the result means the book is in the library.
                final BookObj book = (BookObj) parent.getItemAtPosition(position);
                if (LibraryManager.getInstance().getBookObject(book.getBookTitle()).getBookTitle() != null) {
                    // The library entry is updated and marked as selected before MainActivity
                    // switches to the weeks screen, so that screen reads the chosen book.
                    LibraryManager.getInstance().updateLibrary(LibraryManager.getInstance().getBookObject(book.getBookTitle()));
                    LibraryManager.getInstance().setSelectedBookObject();
                    ((MainActivity) getActivity()).launchWeeksFragment();
                } else {
                    // A book not found in the library leads to the scan/store/cancel popup instead
                    // of opening.
                    initiatePopupWindowCenter();
                }
            }
        });

        return view;
    }

    /**
     * Returns the first language of the pair set by the cover flow scroll listener; it reads from
     * that array, so a scroll must have happened first.
     */
    public String getSelectedSampleLanguageOne() {
        return mSelectedSampleLanguage[0];
    }

    public String getSelectedSampleLanguageTwo() {
        return mSelectedSampleLanguage[1];
    }

    /**
     * Listener for the cover flow that records the languages of the store book at the position it
     * settles on.
     */
    private FeatureCoverFlow.OnScrollPositionListener onScrollListener() {
        return new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {
                Log.v("MainActiivty", "position: " + position);
                // The position indexes StoreManager's filtered store books, so it must lie inside
                // that list; e.g. position 2 takes both languages of the third filtered book.
                mSelectedSampleLanguage = new String[]{StoreManager.getInstance().getAllFilteredStoreBooks().get(position).getBookLanguageOne(), StoreManager.getInstance().getAllFilteredStoreBooks().get(position).getBookLanguageTwo()};
            }

            @Override
            public void onScrolling() {
                Log.i("MainActivity", "scrolling");
            }
        };
    }


    /**
     * Position 0 shows the books grid and position 1 the language list; any other value changes
     * nothing.
     */
    private void setSelectedTab(int position) {
        switch (position) {
            case 0: {
                mBooksListView.setVisibility(View.VISIBLE);
                mLanguageListView.setVisibility(View.GONE);
                // The active tab gets a black underline of height dp2 and the other a gray one of
                // height dp1; the heights are resolved to pixels and rounded.
                mViewOneSelector.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                mViewTwoSelector.setBackgroundColor(getResources().getColor(R.color.colorGray));

                // The layout params are edited and set back, since setLayoutParams is what makes
                // the view lay out again with the new height.
                final ViewGroup.LayoutParams mViewOneSelectorParams = mViewOneSelector.getLayoutParams();
                mViewOneSelectorParams.height = Math.round(getResources().getDimension(R.dimen.dp2));
                mViewOneSelector.setLayoutParams(mViewOneSelectorParams);


                final ViewGroup.LayoutParams mViewTwoSelectorParams = mViewTwoSelector.getLayoutParams();
                mViewTwoSelectorParams.height = Math.round(getResources().getDimension(R.dimen.dp1));
                mViewTwoSelector.setLayoutParams(mViewTwoSelectorParams);
                break;
            }
            // Mirror of case 0: the language list becomes visible and the underline colours and
            // heights swap.
            case 1: {
                mLanguageListView.setVisibility(View.VISIBLE);
                mBooksListView.setVisibility(View.GONE);


                mViewOneSelector.setBackgroundColor(getResources().getColor(R.color.colorGray));
                mViewTwoSelector.setBackgroundColor(getResources().getColor(R.color.colorBlack));

                final ViewGroup.LayoutParams mViewTwoSelectorParams = mViewTwoSelector.getLayoutParams();
                mViewTwoSelectorParams.height = Math.round(getResources().getDimension(R.dimen.dp2));
                mViewTwoSelector.setLayoutParams(mViewTwoSelectorParams);

                final ViewGroup.LayoutParams mViewOneSelectorParams = mViewOneSelector.getLayoutParams();
                mViewOneSelectorParams.height = Math.round(getResources().getDimension(R.dimen.dp1));
                mViewOneSelector.setLayoutParams(mViewOneSelectorParams);
                break;
            }
        }
    }

    /**
     * Only screen 0 has an action, refreshing the library grid and showing its layout; the
     * requested value is stored in mActiveScreen in every case.
     */
    private void changeScreens(int activeScreen) {
        switch (activeScreen) {
            case 0: {
                mLibraryAdaptor.notifyDataSetChanged();
                mLibraryLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        mActiveScreen = activeScreen;
    }

    /**
     * Reads the current display size in pixels from the host activity's window manager, so it
     * needs the fragment to be attached.
     */
    private DisplayMetrics getScreenDimensions() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list refresh timer ends with the screen.
        if (progresstimer != null) {
            progresstimer.cancel();
            progresstimer = null;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }


    int mActiveScreen;


    /**
     * Repeating timer and its task that refresh the language list while an audio download runs;
     * both are replaced together in createNewDownloadTimerTask.
     */
    private Timer progresstimer;
    private TimerTask progresstimertask;


    /**
     * Runs on the UI thread so the language adaptor redraws each row with the latest download
     * state.
     */
    private Runnable updateprogressrunnable = new Runnable() {
        @Override
        public void run() {
            mLanguagesAdaptor.notifyDataSetChanged();
        }

    };

    /**
     * Resets the language's download dictionary to all flags "0" and download id "-1" before
     * deleting the files, so the list refreshed in between already shows the package as not
     * downloaded.
     */
    private void deleteAudioPackage(String language) {
        HashMap<String, String> downloadDetails = new HashMap<String, String>();
        downloadDetails.put("DOWNLOADING", "0");
        downloadDetails.put("DOWNLOADED", "0");
        downloadDetails.put("EXTRACTING", "0");
        downloadDetails.put("EXTRACTED", "0");
        downloadDetails.put("DOWNLOADID", "-1");
        ApplicationManager.getInstance().setDownloadDictionaryForLanguage(language, downloadDetails);
        mLanguagesAdaptor.notifyDataSetChanged();
        ApplicationManager.getInstance().deleteAudioPackageForLanguage(language);
    }

    /**
     * Marks the language as downloading, replaces any running download for it, stores the new
     * download id and starts the progress refresh timer.
     */
    private void downloadAudioPackage(String language) {
        HashMap<String, String> downloadDetails = new HashMap<String, String>();
        downloadDetails.put("DOWNLOADING", "1");
        downloadDetails.put("DOWNLOADED", "0");
        downloadDetails.put("EXTRACTING", "0");
        downloadDetails.put("EXTRACTED", "0");
        downloadDetails.put("DOWNLOADID", "-1");

        LibraryManager.getInstance().getSelectedBookObj();
        // Any download already running for this language is stopped before a new one is started,
        // so at most one download per language is recorded.
        DownloadHelper.getInstance().killifrequired(language);
        long downloadId = DownloadHelper.getInstance().startdownloadForLang(language);

        // The download id is narrowed to int and stored as decimal text, e.g. an id of 42 is kept
        // as "42".
        downloadDetails.put("DOWNLOADID", String.format("%d", (int) downloadId));

        // The dictionary is stored only after the id is known, so the language list never sees the
        // downloading flag with an id other than the one just started.
        ApplicationManager.getInstance().setDownloadDictionaryForLanguage(language, downloadDetails);

        createNewDownloadTimerTask();
    }

    /**
     * Shows the message in a dialog that cannot be dismissed by back press or an outside tap; only
     * the OK button closes it.
     */
    public void showErrorMessage(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(error).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Asks for confirmation and deletes the language's audio package only when the positive button
     * is pressed; Cancel just closes the dialog.
     */
    public void showDialogToDelete(final String language) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteAudioPackage(language);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = builder.setMessage("Delete audio files?").setPositiveButton("Delete", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();

        // The message view can be looked up only after show(), because the dialog builds its
        // content view then.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(MSApplication.getRobotoRegular());
    }

    /**
     * Asks for confirmation and starts the language's audio download only on the positive button.
     */
    public void showDialogToDownload(final String language) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        downloadAudioPackage(language);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = builder.setMessage("Download audio files?").setPositiveButton("Download", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();

        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(MSApplication.getRobotoRegular());
    }

    /**
     * Cancels any previous timer and task first, so only one refresh loop runs no matter how many
     * downloads are started.
     */
    public void createNewDownloadTimerTask() {
        if (progresstimer != null) {
            progresstimer.cancel();
            progresstimer = null;
        }
        if (progresstimertask != null) {
            progresstimertask.cancel();
            progresstimertask = null;
        }

        progresstimertask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's own thread, so it posts the refresh onto the UI
                // thread, and it skips the tick while the fragment has no activity.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(updateprogressrunnable);
                }
            }
        };
        progresstimer = new Timer();
        // The first tick comes after 1000 ms, then one every 500 ms until the next call here
        // replaces the timer or the screen is destroyed.
        progresstimer.scheduleAtFixedRate(progresstimertask, 1000, 500);
    }

    /**
     * Opens the given address in whatever app handles a view intent for it.
     */
    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(intent);

    }

    /**
     * Confirms deletion of the books marked in the library adaptor, then leaves edit mode.
     */
    public void showDialogToDelete() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Books are deleted before the marked list is cleared further down, since
                        // deleteLibraryObject reads that list.
                        deleteLibraryObject();
                        // Leaving edit mode here keeps the shared editable flag, the button label,
                        // the cancel button and mIsEdiatableState in agreement. The library's
                        // layout has no edit or cancel button, so those may be unset.
                        ApplicationManager.getInstance().setLibraryEditableState(false);
                        if (mEditButton != null)
                            mEditButton.setText("Edit");
                        if (mCancelButton != null)
                            mCancelButton.setVisibility(View.GONE);
                        mIsEdiatableState = false;
                        // Clearing the marked books ensures the next edit session starts with
                        // nothing selected.
                        mLibraryAdaptor.booksToDelete.clear();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = builder.setMessage(getString(R.string.Fav_Delete_Library)).setPositiveButton("Delete", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();

        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(MSApplication.getRobotoRegular());
    }

    /**
     * For each marked book, removes it from the library by title and deletes the audio package of
     * its second language, then tells the grid its data is no longer valid.
     */
    public void deleteLibraryObject() {
        for (int i = 0; i < mLibraryAdaptor.booksToDelete.size(); i++) {
            BookObj book = mLibraryAdaptor.booksToDelete.get(i);
            LibraryManager.getInstance().deleteBookObjectFromLibraryWithName(book.getBookTitle());
            ApplicationManager.getInstance().deleteAudioPackageForLanguage(book.getBookLanguageTwo());
        }
        // Invalidation makes the grid drop its current views and read the adaptor again after the
        // deletions.
        mLibraryAdaptor.notifyDataSetInvalidated();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener interface fails at once with a RuntimeException
        // naming the host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private PopupWindow mMenuPopupWindowCenter;
    private TextView mTopHeader;
    private TextView mMiddleHeader;

    /**
     * Builds and shows a focusable popup in the centre of the screen sized at 75 percent of screen
     * width and 38 percent of screen height; any exception during this is caught and printed,
     * leaving no popup.
     */
    private void initiatePopupWindowCenter() {

        View mPopupView = null;

        try {
            // We need to get the instance of the LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The popup layout is inflated into the popup_element view of this fragment's layout,
            // so the fragment must have its view.
            mPopupView = inflater.inflate(R.layout.library_popup, (ViewGroup) getView().findViewById(R.id.popup_element));

            DisplayMetrics displaymetrics = new DisplayMetrics();
            int height = getScreenDimensions().heightPixels;
            int width = getScreenDimensions().widthPixels;
            // E.g. on a 1080 by 1920 pixel screen the popup is 810 by 729 pixels, as the products
            // 810.0 and 729.6 are cut down to whole pixels.
            double popupwidth = width * .75;
            double popupheight = height * .38;

            // The last argument makes the popup focusable, so it takes touch and key input while
            // shown.
            mMenuPopupWindowCenter = new PopupWindow(
                    mPopupView, (int) popupwidth, (int) popupheight, true);

            // Initialize the elements of our window, install the handler
            mMenuPopupWindowCenter.showAtLocation(mPopupView, Gravity.CENTER, 0, 0);

            Button scan = (Button) mPopupView
                    .findViewById(R.id.btn_scan);
            // All three button listeners dismiss mMenuPopupWindowCenter, which is why the popup is
            // stored in that field before they are set.
            scan.setOnClickListener(scan_button_click_listener_center);

            Button store = (Button) mPopupView
                    .findViewById(R.id.btn_store);
            store.setOnClickListener(store_button_click_listener_center);

            Button cancel_popup = (Button) mPopupView
                    .findViewById(R.id.btn_cancel);
            cancel_popup.setOnClickListener(cancel_button_click_listener_center);

            // The store button is hidden under the same rule as the buy button on the main screen.
            if (!LocalizationManager.shared().isOurShopRequired()) {
                store.setVisibility(View.GONE);
            }

            TextView mTopHeader = (TextView) mPopupView.findViewById(R.id.title_text_1);

            mTopHeader.setTypeface(MSApplication.getRobotoBold());
            TextView mMiddleHeader = (TextView) mPopupView.findViewById(R.id.sub_title_text_1);

            mMiddleHeader.setTypeface(MSApplication.getRobotoRegular());
            store.setTypeface(MSApplication.getRobotoRegular());
            store.setTypeface(MSApplication.getRobotoRegular());
            cancel_popup.setTypeface(MSApplication.getRobotoRegular());

            mTopHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mMiddleHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            scan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            store.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            cancel_popup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        } catch (Exception e) {
            // Failures are only printed, so a broken popup layout shows nothing and the tap on the
            // book has no visible effect.
            e.printStackTrace();
        }
    }

    /**
     * Closes the popup without any other action.
     */
    private View.OnClickListener cancel_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {
            mMenuPopupWindowCenter.dismiss();
        }
    };

    /**
     * Opens the barcode scanner screen through MainActivity and then closes the popup.
     */
    private View.OnClickListener scan_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {


            ((MainActivity) getActivity()).launchBarcodeFragment();

            mMenuPopupWindowCenter.dismiss();

        }
    };
    /**
     * Button Click event listener that opens the store link
     */
    private View.OnClickListener store_button_click_listener_center = new View.OnClickListener() {
        public void onClick(View v) {


            ((MainActivity) getActivity()).openStoreLink();

            // The popup is dismissed after the store link is opened, in the same order as the scan
            // button.
            mMenuPopupWindowCenter.dismiss();
        }
    };


}
