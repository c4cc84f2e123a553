/*
 * Opens a full-screen VideoView and plays the first link in Search_Activity's static quality list.
 */
package net.VelneNex.videodownloader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

	// Plays the chosen video's first quality link
	public class Video_play extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			VideoView video = new VideoView(this);
			setContentView(video);
			// The link comes through a static list, not through Intent extras; if the list is
			// empty, the player stays idle.
			if (!Search_Activity.download_quality_url.isEmpty()) {
				video.setVideoURI(Uri.parse(Search_Activity.download_quality_url.get(0)));
				video.start();
			}
		}
	}
