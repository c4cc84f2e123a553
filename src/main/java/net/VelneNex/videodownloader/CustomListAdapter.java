package net.VelneNex.videodownloader;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

	// The quality dialog's list: one quality name a row
	public class CustomListAdapter extends ArrayAdapter<String> {

		public CustomListAdapter(Activity context, ArrayList<String> qualities) {
			super(context, android.R.layout.simple_list_item_1, qualities);
		}
	}
