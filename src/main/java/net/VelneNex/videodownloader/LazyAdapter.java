/*
 * Fills the grid's cells with video names and thumbnails. getView shows a thumbnail straight from
 * its FileCache file when the file exists. Otherwise it blanks the image and calls fetch, which
 * downloads on a new thread and, once the file is in place, calls notifyDataSetChanged on the UI
 * thread. The grid then calls getView again, and this time the file is found. A static set of URLs
 * in flight, shared by every adapter, keeps a URL from being downloaded twice at once.
 */
package net.VelneNex.videodownloader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

	// The grid's adapter: a video's name and thumbnail a cell; a thumbnail
	// is fetched off the main thread into its FileCache file, then shown
	public class LazyAdapter extends BaseAdapter {

		/**
		 * Static and concurrent because it is shared by every adapter and is changed from the
		 * fetch threads; a URL is in it only while its download runs.
		 */
		private static Set<String> loading = ConcurrentHashMap.newKeySet();
		private Activity activity;
		private ArrayList<String> names;
		private ArrayList<String> images;
		private FileCache fileCache;

		public LazyAdapter(Activity activity, ArrayList<String> names,
				ArrayList<String> images) {
			this.activity = activity;
			this.names = names;
			this.images = images;
			fileCache = new FileCache(activity);
		}

		public int getCount() {
			return names.size();
		}

		public Object getItem(int position) {
			return names.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null)
				vi = activity.getLayoutInflater().inflate(R.layout.grid_item,
						parent, false);
			((TextView) vi.findViewById(R.id.text)).setText(names.get(position));
			ImageView image = (ImageView) vi.findViewById(R.id.image);
			// The cache file's name is the URL encoded, so a thumbnail URL shared by two videos
			// uses one file.
			File file = fileCache.getFile(images.get(position));
			if (file.exists()) {
				image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			} else {
				// A recycled view would otherwise keep the previous video's thumbnail until the
				// fetch finishes.
				image.setImageDrawable(null);
				fetch(images.get(position), file);
			}
			return vi;
		}

		// Fetches a thumbnail into its cache file, then redraws the grid
		private void fetch(final String url, final File file) {
			// add returns false when the URL is already being fetched, so repeated getView calls
			// during one download start no second thread.
			if (!loading.add(url))
				return;
			new Thread() {
				public void run() {
					// Writing to a side file and renaming it at the end means getView's exists()
					// check never sees a half-written image.
					File part = new File(file.getPath() + ".part");
					try (InputStream in = new URL(url).openStream()) {
						Files.copy(in, part.toPath(),
								StandardCopyOption.REPLACE_EXISTING);
						part.renameTo(file);
						// Adapter changes must be signalled on the UI thread, so the redraw is
						// posted there.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								notifyDataSetChanged();
							}
						});
					} catch (IOException e) {
						// On failure no file is written; because the URL is still removed from
						// loading below, a later getView tries again.
						Log.v("LazyAdapter", String.valueOf(e));
					}
					loading.remove(url);
				}
			}.start();
		}
	}
