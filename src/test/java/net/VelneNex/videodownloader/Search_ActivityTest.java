package net.VelneNex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import standin.ServiceStandIn;

// Runs the screen as the manifest starts it, against the stand-in servers of stubs/standin
@RunWith(RobolectricTestRunner.class)
public class Search_ActivityTest {

	private ServiceStandIn server;
	private Search_Activity activity;

	@Before
	public void setUp() throws Exception {
		// The server reads its videos from the catalog file and listens on a free port.
		server = new ServiceStandIn(Paths.get("stubs/standin/catalog.tsv"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// This checks that the manifest's launcher entry is Search_Activity, so the test starts
		// the same screen that users get.
		assertEquals(Search_Activity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(Search_Activity.class, launch).setup().get();
	}

	@After
	public void tearDown() {
		// Clearing the properties keeps the next test from using this server's stopped port.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Polls for at most 1000 rounds of about 10 ms, roughly ten seconds. Each round runs the tasks
	 * that background threads posted to the main looper, then sleeps so that those threads can
	 * progress. The final assert fails with "timed out".
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private GridView search(String words) throws InterruptedException {
		activity.edt_search.setText(words);
		assertTrue(activity.findViewById(R.id.searchButtonLayout).performClick());
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		// The grid gets its adapter only after the search's background work posts its results.
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	/**
	 * Works for both the grid and the quality list, since each adapter's getItem returns a String.
	 */
	private List<String> items(Adapter adapter) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return items;
	}

	// Taps a video in the grid and waits for its quality dialog
	private ListView choose(GridView grid, int position) throws InterruptedException {
		// The grid creates child views only on a layout pass, which the looper runs, and
		// performItemClick needs that child.
		waitFor(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
		waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
		return (ListView) activity.dialog.findViewById(R.id.yt_list);
	}

	@Test
	public void searchFillsGridWithNamesAndCachedThumbnails() throws Exception {
		assertNotNull(activity.findViewById(R.id.edit_seach));
		GridView grid = search("mountain");
		// The match ignores case and keeps catalog order, so both titles containing "Mountain"
		// appear.
		assertEquals(List.of("MountainBikeTrailRide", "MountainLakeSunrise"), items(grid.getAdapter()));
		FileCache cache = new FileCache(activity);
		// Thumbnails land in the cache files named after Song_image's URLs; only after the redraw
		// does the cell hold a drawable.
		waitFor(() -> cache.getFile(Search_Activity.Song_image.get(0)).exists()
				&& cache.getFile(Search_Activity.Song_image.get(1)).exists());
		waitFor(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
		assertEquals("MountainLakeSunrise", ((TextView) grid.getChildAt(1).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void searchFallsBackWhenTheFirstServiceFails() throws Exception {
		// The first service now answers 500, so the results must come from the second one; "OCEAN"
		// also checks that matching ignores case.
		server.failing = "/NewAPI.asmx";
		assertEquals(List.of("OceanWavesAtNight"), items(search("OCEAN").getAdapter()));
	}

	@Test
	public void searchWithoutMatchLeavesGridEmpty() throws Exception {
		GridView grid = search("mountain");
		waitFor(() -> grid.getChildCount() == 2);
		// A second search empties the results off the UI thread: the grid shows none of them meanwhile
		activity.edt_search.setText("no such video");
		assertTrue(activity.findViewById(R.id.searchButtonLayout).performClick());
		// The sleep does not run the looper, so nothing posted from the search thread reaches the
		// grid before the assert.
		while (!Search_Activity.Song_list.isEmpty()) {
			Thread.sleep(10);
		}
		assertEquals(0, grid.getChildCount());
		// Once the looper runs, the grid gets an adapter with no rows.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void chosenVideoListsQualitiesWithPreviewAndDownloadsOne() throws Exception {
		ListView list = choose(search("lake"), 0);
		assertEquals(List.of("High Quality-1080", "Standar-480", "Low Quality-240", "Medium Quality-380"), items(list.getAdapter()));
		ImageView preview = (ImageView) activity.dialog.findViewById(R.id.yt_preview);
		assertEquals(64, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

		// Row 1 is "Standar-480": picking it closes the dialog and queues exactly one download.
		list.performItemClick(null, 1, 1);
		assertFalse(activity.dialog.isShowing());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals("http://video.service.example/x4d1n5r/480.mp4", request.getUri().toString());
		assertEquals("MountainLakeSunrise", request.getTitle().toString());
		// The file name is the title followed by the quality label, saved under Download.
		assertTrue(request.getDestination().getPath().endsWith("/Download/MountainLakeSunriseStandar-480.mp4"));
	}

	@Test
	public void previewPlaysFirstLinkAndCancelClosesDialog() throws Exception {
		choose(search("bike"), 0);
		assertTrue(activity.dialog.findViewById(R.id.yt_preview).performClick());
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Video_play.class.getName(), play.getComponent().getClassName());
		// No extras are passed; the player reads its link from Search_Activity's static list.
		assertEquals(null, play.getExtras());
		Video_play player = Robolectric.buildActivity(Video_play.class, play).setup().get();
		// The VideoView is the only child of the content frame.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The first link of the bike video is its 720 one.
		assertEquals("http://video.service.example/x2b3k7p/720.mp4", shadowOf(video).getVideoURIString());
		assertTrue(activity.dialog.findViewById(R.id.yt_cancel).performClick());
		assertFalse(activity.dialog.isShowing());
	}

	@Test
	public void videoMissingFromTheSiteGivesEmptyList() throws Exception {
		GridView grid = search("night");
		Search_Activity.song_link.set(0, "/video/x9unknown");
		assertEquals(0, choose(grid, 0).getAdapter().getCount());
	}

	@Test
	public void publicCallsAdsAndBack() throws Exception {
		activity.Download_list_url = "/video/x2b3k7p";
		activity.download_parse();
		// The stored text is the NewDataSet content of the server's reply, not the whole reply.
		assertEquals("{\"Table1\":[{\"Quality\":\"720\",\"Link\":\"http://video.service.example/x2b3k7p/720.mp4\"},"
				+ "{\"Quality\":\"380\",\"Link\":\"http://video.service.example/x2b3k7p/380.mp4\"}]}", activity.jsonparsing_detail);

		activity.parse_video_info();
		// parse_video_info logs the embed page's info script under the tag "data".
		String info = ShadowLog.getLogsForTag("data").get(0).msg;
		assertTrue(info, info.startsWith("var info = {\"id\":\"x1025w1\""));

		search("city");
		assertEquals(1, ShadowLog.getLogsForTag("LOG_TAG").size());
		// The ad stub always answers no fill, so the search's one ad load logs one failure.
		assertEquals("onAdFailedToLoad (No fill)", ShadowLog.getLogsForTag("LOG_TAG").get(0).msg);
		activity.loadInterstitial(null);
		activity.showInterstitial(null);
		activity.displayInterstitial();
		// The later calls log another no-fill, and then "not ready", because the stub never
		// reports an ad as loaded.
		assertEquals("onAdFailedToLoad (No fill)", ShadowLog.getLogsForTag("LOG_TAG").get(1).msg);
		assertEquals("Interstitial ad was not ready to be shown.", ShadowLog.getLogsForTag("LOG_TAG").get(2).msg);

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
