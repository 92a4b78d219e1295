/*
 * Feeds a carousel of book covers. Each row inflates carouselitem once and keeps its ImageView in
 * a ViewHolder stored as the view's tag. On each bind, the shared ImageLoader loads the book's
 * Cover.png from the store directory into that ImageView. The row count comes from the list passed
 * to the constructor, but the bound book comes from StoreManager's carousel list, so every
 * position must be valid in both lists.
 */
package Adaptors;

import Managers.ApplicationManager;
import Managers.StoreManager;

import Models.BookObj;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dk.dk15minutesapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;

public class CoverflowAdaptor extends BaseAdapter {

    private Activity activity;
    private ArrayList<BookObj> data;

    public CoverflowAdaptor(Activity a, ArrayList<BookObj> d) {
        activity = a;
        data = d;

    }

    public int getCount() {
        return data.size();
    }

    public BookObj getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given. Otherwise it inflates a new row with no parent and
     * attaches a holder, so findViewById runs once per row rather than on every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.carouselitem, null, false);
            holder = new ViewHolder(newView);
            newView.setTag(holder);
        }
        else{
            holder =(ViewHolder)newView.getTag();
        }

        BookObj bookObj = StoreManager.getInstance().getCarouselBooks().get(position);
        ImageLoader loader = ImageLoader.getInstance();


        // getDimension returns pixels for the current screen density, so rounding gives
        // whole-pixel bounds. The loader uses these bounds as the target size when decoding the
        // cover, which keeps large images from being decoded at full size.
        float width = activity.getResources().getDimension(R.dimen.dp166);
        float height = activity.getResources().getDimension(R.dimen.dp200);

        ImageSize size = new ImageSize(Math.round(width), Math.round(height));
        // The path is the store directory, then the barcode, then Cover.png, converted to a file
        // URI string because displayImage takes a URI. The target is the holder's ImageView, so a
        // recycled row is given the new cover.
        loader.displayImage(String.valueOf(Uri.fromFile(new File(ApplicationManager.getInstance().getStoreDirectory() +"/"+bookObj.getBookBarcode()+"/Cover.png"))),holder.bookImage,size);

        return newView;
    }

    /**
     * Caches the row's ImageView so that rebinding a recycled row skips the lookup.
     */
    private static class ViewHolder{
        private ImageView bookImage;
        public ViewHolder(View view){
            bookImage = (ImageView) view.findViewById(R.id.image);
        }
    }


}
