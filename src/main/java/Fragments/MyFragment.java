/*
 * Shows one text message as a page: newInstance puts the message into the fragment's arguments
 * bundle, and onCreateView reads it back into the layout's text view.
 */
package Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dk.dk15minutesapp.R;

public class MyFragment extends Fragment {
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	public static final MyFragment newInstance(String message)
	{
		MyFragment f = new MyFragment();
		// Keeping the message in arguments lets it survive recreation of the fragment by the
		// system.
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.myfragment_layout, container, false);
		TextView messageTextView = (TextView)v.findViewById(R.id.textView);
		messageTextView.setText(getArguments().getString(EXTRA_MESSAGE));
		return v;
	}

}
