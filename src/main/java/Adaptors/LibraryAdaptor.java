/*
 * Shows book covers in rows, drawing books not yet in the library in grayscale and books already
 * in it in colour. Each bind decides this by comparing titles, ignoring case, against
 * LibraryManager's library list. The shared ImageLoader loads each cover from the book's Cover.png
 * in the store directory. openExternalLink maps a book title and the device country to a store
 * page and passes it to the LibraryFragment in R.id.mainFrame. updateBookObj swaps the list
 * contents and redraws.
 */
package Adaptors;

import Fragments.LibraryFragment;

import Managers.ApplicationManager;
import Managers.LibraryManager;

import Models.BookObj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dk.dk15minutesapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class LibraryAdaptor extends BaseAdapter {

    private FragmentActivity fragmentActivity;
    private ArrayList<BookObj> booksList;
    /**
     * Created on the first getView call and reused after that.
     */
    private LayoutInflater inflater;
    public ArrayList<BookObj> booksToDelete;

    public LibraryAdaptor(FragmentActivity activity,ArrayList<BookObj> data){
        fragmentActivity = activity;
        booksList = data;
        booksToDelete = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return booksList.size();
    }

    @Override
    public Object getItem(int position) {
        return booksList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = ( LayoutInflater )fragmentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);
        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
        BookObj bookObj = booksList.get(position);

        // Saturation 0 turns the thumbnail grey. Applying it on every bind also resets a recycled
        // view that last showed a book from the library.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        thumbNail.setColorFilter(new ColorMatrixColorFilter(matrix));


        // books already in the library get an identity filter, so they show in colour
        for(int i=0; i< LibraryManager.getInstance().getLibraryBooks().size();i++){
            BookObj availableBook = LibraryManager.getInstance().getLibraryBooks().get(i);

            // The match uses the title only, ignoring case, and the loop stops at the first
            // matching library book.
            if(bookObj.getBookTitle().equalsIgnoreCase(availableBook.getBookTitle())){
                ApplicationManager.getInstance().getLibraryEditableState();
                ColorMatrix identityMatrix = new ColorMatrix();
                matrix.setSaturation(0);
                thumbNail.setColorFilter(new ColorMatrixColorFilter(identityMatrix));
                break;
            }

        }





        // The thumbnail's size in pixels, rounded, is the target size for decoding, so the cover
        // is not decoded larger than the view needs.
        float width = fragmentActivity.getResources().getDimension(R.dimen.dp98);
        float height = fragmentActivity.getResources().getDimension(R.dimen.dp170);

        ImageSize size = new ImageSize(Math.round(width), Math.round(height));

        ImageLoader loader = ImageLoader.getInstance();
        // Uses the same cover path scheme as the carousel: store directory, then barcode, then
        // Cover.png, passed as a file URI string.
        loader.displayImage(String.valueOf(Uri.fromFile(new File(ApplicationManager.getInstance().getStoreDirectory() +"/"+bookObj.getBookBarcode()+"/Cover.png"))),thumbNail,size);

        return convertView;
    }

    /**
     * Drawable.createFromPath returns null when the file is missing or cannot be decoded.
     */
    public Drawable getImageFromFile(String url){
        return Drawable.createFromPath(url);
    }

    /**
     * Decodes at one eighth of the width and height, so an 800 x 1200 image becomes 100 x 150,
     * which is 1/64 of the pixels. Returns null if opening or reading throws an IOException, which
     * is caught and ignored, or if BitmapFactory cannot decode the stream.
     */
    public static Bitmap getBitmapFromFile(Context context,File f){
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize =8;
        try {
            InputStream input = new FileInputStream(f);
            b = BitmapFactory.decodeStream(input, null, options);
            input.close();
        }
        catch(IOException e) {
        }

    return b;
    }



    /**
     * Opens a store link chosen by the book title and by the default locale's country. Titles
     * that match none of the four checks fall back to the German book.
     */
    public void openExternalLink(final int position){
        // The country is the default locale's region code, such as "GB" or "US".
        String country = Locale.getDefault().getCountry();

        BookObj bookObj = booksList.get(position);
        boolean germanEnglishTitle = (bookObj.getBookTitle().equalsIgnoreCase("German English Bilingual Visual Dictionary"));

        // 0 = German (default), 1 = Arabic, 2 = French, 3 = Italian, 4 = Spanish
        int bookIndex = 0;
        // Each title check is an exact match apart from case. A later match would overwrite an
        // earlier index, but the five titles differ, so at most one applies.
        boolean arabicEnglishTitle = (bookObj.getBookTitle().equalsIgnoreCase("Arabic English Bilingual Visual Dictionary"));
        if(arabicEnglishTitle){
            bookIndex = 1;
        }
        boolean frenchEnglishTitle = (bookObj.getBookTitle().equalsIgnoreCase("French English Bilingual Visual Dictionary"));
        if(frenchEnglishTitle){
            bookIndex = 2;
        }

        boolean italianEnglishTitle = (bookObj.getBookTitle().equalsIgnoreCase("Italian English Bilingual Visual Dictionary"));
        if(italianEnglishTitle){
            bookIndex = 3;
        }

        boolean spanishEnglishTitle = (bookObj.getBookTitle().equalsIgnoreCase("Spanish English Bilingual Visual Dictionary"));
            if(spanishEnglishTitle){
                bookIndex = 4;
            }

        boolean isUK = false;
        // UK links are used only when the default locale's country equals "gb" ignoring case.
        // Otherwise US links are used.
        if(country.equalsIgnoreCase("gb")){
            isUK = true;
        }
        // The starting URL is the UK page for the German book, which case 0 keeps when isUK is
        // true.
        String url = "https://books.example/uk/9780241292457-german-english-bilingual-visual-dictionary/";

        // For example, the title "French English Bilingual Visual Dictionary" with country "FR"
        // gives bookIndex 2 and isUK false, so the US French page is opened.
        switch(bookIndex){
            case 0:
                if (!isUK){
                    url = "https://books.example/us/9780756612955-germanenglish-bilingual-visual-dictionary/";
                }
                break;
            case 1:
                url = (isUK) ? "https://books.example/uk/9780241292464-arabic-english-bilingual-visual-dictionary/" : "https://books.example/us/9780756649838-arabicenglish-bilingual-visual-dictionary/";
                break;
            case 2:
                url = (isUK) ? "https://books.example/uk/9780241287286-french-english-bilingual-visual-dictionary/" : "https://books.example/us/9780756612979-frenchenglish-bilingual-visual-dictionary/";
                break;
            case 3:
                url = (isUK) ? "https://books.example/uk/9780241292440-italian-english-bilingual-visual-dictionary/" : "https://books.example/us/9780756612962-italianenglish-bilingual-visual-dictionary/";
                break;
            case 4:
                url = (isUK) ? "https://books.example/uk/9780241292433-spanish-english-bilingual-visual-dictionary/" : "https://books.example/us/9780756612986-spanishenglish-bilingual-visual-dictionary/";
                break;
            default:
                if (!isUK){
                    url = "https://books.example/us/9780756612955-germanenglish-bilingual-visual-dictionary/";
                }
                break;
        }

        ((LibraryFragment) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.mainFrame)).openLink(url);
    }

    /**
     * Copies the new books into the adapter's own list and redraws. Because the list is cleared
     * first, passing booksList itself would leave it empty.
     */
    public void updateBookObj(ArrayList<BookObj> bOjs) {
        booksList.clear();
        ArrayList<BookObj> al = new ArrayList<BookObj>();
        al.addAll(bOjs);
        booksList.addAll(al);
        notifyDataSetChanged();
        notifyDataSetChanged();
    }

    public void openDummy(){

    }
}
