/*
 * Searches for videos through a SOAP web service, shows the results in a grid and lets the user
 * download one chosen quality through the system DownloadManager. A tap on the search layout
 * starts a background thread that refills the three static result lists through o_data_parse,
 * which falls back to data_parse when its call fails. Back on the UI thread, a posted runnable
 * builds the grid and requests an interstitial ad. Tapping a result stores its name, link and
 * image, and a second background thread scrapes that video's embed page for quality URLs.
 * Alert_list then lists those qualities, and picking a row enqueues the download.
 */
package net.VelneNex.videodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

	public class Search_Activity extends Activity {

		EditText edt_search;
		String Download_list_url = "";
		LinearLayout searchButtonLayout;
		String detail_url;

		/**
		 * These lists run in parallel: index i of Song_list, song_link and Song_image describes
		 * the same search result, because both search parsers add one entry to each list per JSON
		 * row inside the same loop.
		 */
		public static ArrayList<String> Song_list;
		public static ArrayList<String> song_link;
		/**
		 * quality_song and download_quality_url are also paired by index, since
		 * parse_quality_links adds each label together with its URL. Alert_list relies on that
		 * pairing when a row is picked.
		 */
		public static ArrayList<String> quality_song;
		public static ArrayList<String> download_quality_url;
		public static ArrayList<String> Song_image;
		public static ArrayList<String> more_song_list;
		GridView Glist;

		// Progress bar
		ProgressDialog progressBar;
		private int progressBarStatus = 0;
		private Handler progressBarHandler = new Handler();

		/**
		 * Set only when parse_quality_links fails to fetch the page. The UI thread reads it and
		 * resets it to choose between the error toast and the quality dialog.
		 */
		boolean isUpdateRequired = false;

		Bitmap myBitmap;
		AlertDialog dialog;
		LazyAdapter l_adapter;

		String jsonparsing = "";
		String jsonparsing_detail = "";
		String image_show_list;
		boolean show_list = false;


		// Advertisement
		private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
		// Admob interstitial ad
		InterstitialAd interstitialAd;
		private Context mContext;
		/**
		 * Only download_name is used in this class; it holds the tapped result's name and becomes
		 * both the download title and the file name prefix.
		 */
		String str_hd_url = "", str_md_url = "", str_strd_url = "", str_lw_url = "", download_name = "";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_search_video);

			mContext = this;

			// The lists are static, so each new instance of the activity replaces the lists that
			// any earlier instance filled.
			quality_song = new ArrayList<String>();
			download_quality_url = new ArrayList<String>();
			song_link = new ArrayList<String>();
			Song_list = new ArrayList<String>();
			Song_image = new ArrayList<String>();

			edt_search = (EditText) findViewById(R.id.edit_seach);

			searchButtonLayout = (LinearLayout) findViewById(R.id.searchButtonLayout);

			// Button click
			searchButtonLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// A fresh dialog is made per tap. It stays cancelable until the background
					// thread turns that off, and the posted runnable dismisses it.
					progressBar = new ProgressDialog(Search_Activity.this);
					progressBar.setCancelable(true);
					progressBar.setMessage("Loading ...");
					progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressBar.setProgress(0);

					progressBar.show();

					basicInitializations();

				}

			});

		}

		@Override
		protected void onPause() {
			super.onPause();
			// Removing the listener stops onAdLoaded from showing the interstitial once the
			// activity is no longer in front.
			if (interstitialAd != null) {
				interstitialAd.setAdListener(null);
			}
		}

		// Initalization
		public void basicInitializations() {
			try {
				Thread background = new Thread() {

					public void run() {

						// Once the work has started, the spinner can no longer be cancelled by the
						// user; only the posted runnable closes it.
						progressBar.setCancelable(false);
						// do initialization of required objects objects here
						initializeApp();
						// progressBarHandler was created with the activity on the UI thread, so
						// this runnable touches views and the ad there. It runs only after
						// o_data_parse has returned, so the lists are already refilled, or empty
						// on failure.
						progressBarHandler.post(new Runnable() {
							public void run() {

								// Interstitial ad for the search results
								interstitialAd = new InterstitialAd(Search_Activity.this);
								interstitialAd.setAdUnitId(AD_UNIT_ID);
								// onAdLoaded shows the ad as soon as it arrives, so each search
								// whose ad loads shows one. Load failures are only logged, with
								// the text from getErrorReason.
								interstitialAd.setAdListener(new AdListener() {
									@Override
									public void onAdLoaded() {
										Log.d("LOG_TAG", "onAdLoaded");
										displayInterstitial();
									}

									@Override
									public void onAdFailedToLoad(int errorCode) {

										String message = String.format("onAdFailedToLoad (%s)",
												getErrorReason(errorCode));
										Log.d("LOG_TAG", message);
									}
								});
								AdRequest adRequest = new AdRequest.Builder().build();
								interstitialAd.loadAd(adRequest);

								progressBar.dismiss();

								// Search results
								Glist = (GridView) findViewById(R.id.grid_view);
								// The adapter holds the static list objects themselves, so later
								// clears and refills reach it directly; this is why the adapter is
								// detached before each new search.
								l_adapter = new LazyAdapter(Search_Activity.this, Song_list, Song_image);
								Glist.setAdapter(l_adapter);
								Glist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

										// One position indexes all three parallel lists, so the
										// name, link and image all belong to the same result.
										download_name = Song_list.get(position);
										Download_list_url = song_link.get(position);
										image_show_list = Song_image.get(position);

										progressBar = new ProgressDialog(Search_Activity.this);
										progressBar.setCancelable(true);
										progressBar.setMessage("Loading ...");
										progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressBar.setProgress(0);

										progressBar.show();

										basicInitializations_download_url_list();
									}
								});

							}
						});
					}

					public void initializeApp() {
						o_data_parse();
					}

				};

				// The grid lets go of the lists that the search refills off the UI thread
				((GridView) findViewById(R.id.grid_view)).setAdapter(null);
				// start thread
				background.start();
			} catch (Exception e) {
			}
		}

		// Playlist
		public void basicInitializations_download_url_list() {
			try {
				Thread background = new Thread() {

					public void run() {

						// do initialization of required objects objects here
						progressBar.setCancelable(false);
						initializeApp();
						progressBarHandler.post(new Runnable() {
							public void run() {
								// The flag is true only when the embed page could not be fetched.
								// It is reset here so the next tap starts clean. When the page
								// loads but holds no qualities, the dialog still opens, with an
								// empty list.
								if (isUpdateRequired) {
									isUpdateRequired = false;
									progressBar.dismiss();
									Toast.makeText(
											getApplicationContext(),
											"Internet Connection Break Please try Again!",
											32).show();
								} else {
									progressBar.dismiss();
									Alert_list();
								}
							}
						});
					}

					public void initializeApp() {
						parse_quality_links();
					}

				};

				// start thread
				background.start();
			} catch (Exception e) {
			}
		}

		/**
		 * Fallback search against htmlservice.asmx with type ".mp4". It clears the three lists
		 * again and fills them from the "Table1" array of the JSON reply. A failed call returns
		 * with the lists empty, while a JSON error keeps whatever rows were added before it.
		 */
		public void data_parse() {
			Song_image.clear();
			Song_list.clear();
			song_link.clear();
			String METHOD_NAME = "DMVideosAndMp3Search";

			String SOAP_ACTION = "http://tempuri.org/DMVideosAndMp3Search";

			String NAMESPACE = "http://tempuri.org/";

			String URL = "http://api.service.example/htmlservice.asmx";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("SearchText", edt_search.getText().toString());

			request.addProperty("SearcType", ".mp4");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				Log.v("Phase1", "Phase1");

				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject result = (SoapObject) envelope.bodyIn;
				Log.v("Phase2", "Phase2");
				Log.v("Result User list=", String.valueOf(result));

				jsonparsing_detail = result.getProperty(0).toString();
				// Drops the first 14 characters and the last one, so a 40-character reply keeps
				// indices 14 to 38. A reply shorter than 15 characters throws, and the method
				// returns.
				jsonparsing_detail = jsonparsing_detail.substring(14,
						jsonparsing_detail.length() - 1);
			} catch (Exception e) {
				return;
			}

			try {
				JSONObject object = new JSONObject(jsonparsing_detail);
				try {
					JSONArray jarray = object.getJSONArray("Table1");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject j_obj = jarray.getJSONObject(i);
						song_link.add(j_obj.getString("ALink"));
						// Newlines and spaces are removed, so "My Clip\n" becomes "MyClip". This
						// name later prefixes the downloaded file's name.
						Song_list.add(j_obj.getString("AName")
								.replace("\n", "").replace(" ", ""));
						Song_image.add(j_obj.getString("AImg"));
					}

				} catch (Exception e) {

				}
			} catch (Exception e) {

			}
		}

		/**
		 * Primary search against NewAPI.asmx with type "mp4", without the dot. The JSON object is
		 * built inside the outer try, so a network failure or a malformed reply falls back to
		 * data_parse. A missing "Table1" array or a bad row is only logged and keeps the rows
		 * already added.
		 */
		public void o_data_parse() {
			Song_image.clear();
			Song_list.clear();
			song_link.clear();
			String METHOD_NAME = "DMVideosAndMp3Search";

			String SOAP_ACTION = "http://tempuri.org/DMVideosAndMp3Search";

			String NAMESPACE = "http://tempuri.org/";

			String URL = "http://api.service.example/NewAPI.asmx";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("SearchText", edt_search.getText().toString());

			request.addProperty("SearcType", "mp4");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				Log.v("Phase1", "Phase1");

				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject result = (SoapObject) envelope.bodyIn;
				Log.v("Phase2", "Phase2");
				Log.v("Result User list=", String.valueOf(result));

				jsonparsing_detail = result.getProperty(0).toString();
				jsonparsing_detail = jsonparsing_detail.substring(14,
						jsonparsing_detail.length() - 1);

				JSONObject object = new JSONObject(jsonparsing_detail);
				try {
					JSONArray jarray = object.getJSONArray("Table1");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject j_obj = jarray.getJSONObject(i);
						song_link.add(j_obj.getString("ALink"));
						Song_list.add(j_obj.getString("AName")
								.replace("\n", "").replace(" ", ""));
						Song_image.add(j_obj.getString("AImg"));
					}

				} catch (Exception e) {
					Log.v("Catch1", String.valueOf(e));
				}
			} catch (Exception e) {
				Log.v("Catch2", String.valueOf(e));
				data_parse();
			}
		}

		/**
		 * Sends Download_list_url to DMVideoListData and stores the trimmed reply in
		 * jsonparsing_detail. Errors are swallowed, leaving the earlier value in place.
		 */
		public void download_parse() {
			String METHOD_NAME = "DMVideoListData";

			String SOAP_ACTION = "http://tempuri.org/DMVideoListData";

			String NAMESPACE = "http://tempuri.org/";

			String URL = "http://api.service.example/htmlservice.asmx";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("VDUrl", Download_list_url);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			try {
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				Log.v("Phase1", "Phase1");

				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject result = (SoapObject) envelope.bodyIn;
				Log.v("Phase2", "Phase2");
				Log.v("Download User list=", String.valueOf(result));

				jsonparsing_detail = result.getProperty(0).toString();
				jsonparsing_detail = jsonparsing_detail.substring(14,
						jsonparsing_detail.length() - 1);

			} catch (Exception e) {
			}
		}

		/**
		 * Clears both quality lists, then loads the embed page for the tapped link with a
		 * 10-second timeout and reads only its last script element.
		 */
		public void parse_quality_links() {
			quality_song.clear();
			download_quality_url.clear();
			try {
				String script_data = "";
				Element last_script = Jsoup.connect(
						"http://www.dailymotion.com/embed" + Download_list_url)
						.timeout(10000).get().getElementsByTag("script")
						.last();

				// Each pass overwrites script_data, so only the last data node of that script is
				// kept.
				for (DataNode node : last_script.dataNodes()) {
					script_data = node.getWholeData();
					Log.v("jay", "");
				}

				// Split on qualities to get the quality links as json
				String after_qualities = script_data.split("qualities")[1];

				// Now the qualities json also have json data for other info
				// so split it to remove that for easy parsing
				String qualities_part = after_qualities.split("sharing")[0];
				// Removes two characters from each end, so a 30-character part keeps indices 2 to
				// 27. A part shorter than 4 characters throws.
				String qualities_json = qualities_part.substring(2, qualities_part.length() - 2);

				try {
					JSONObject j_object = new JSONObject(qualities_json);
					// From here we can get individual quality links...

					// HighQuality 1080p

					try {
						// Each quality is tried on its own, so a missing key skips only that
						// entry. The order of these blocks sets the dialog's row order: 1080, 720,
						// 480, 240, then 380.
						JSONObject arrayElement_0 = j_object.getJSONArray(
								"1080").getJSONObject(0);
						quality_song.add("High Quality-1080");
						download_quality_url.add(arrayElement_0
								.getString("url"));

					} catch (Exception e) {
					}

					// HighQuality 720p

					try {
						JSONObject arrayElement_0 = j_object.getJSONArray(
								"720").getJSONObject(0);
						quality_song.add("High Quality-720");
						download_quality_url.add(arrayElement_0
								.getString("url"));

					} catch (Exception e) {
					}

					// Standard 480p

					try {
						JSONObject arrayElement_0 = j_object.getJSONArray(
								"480").getJSONObject(0);

						quality_song.add("Standar-480");
						download_quality_url.add(arrayElement_0
								.getString("url"));

					} catch (Exception e) {
					}

					// LowQuality 240p
					try {
						JSONObject arrayElement_0 = j_object.getJSONArray(
								"240").getJSONObject(0);

						quality_song.add("Low Quality-240");
						download_quality_url.add(arrayElement_0
								.getString("url"));

					} catch (Exception e) {
					}
					// Medium Quality 380p
					try {
						JSONObject arrayElement_0 = j_object.getJSONArray(
								"380").getJSONObject(0);

						quality_song.add("Medium Quality-380");
						download_quality_url.add(arrayElement_0
								.getString("url"));

					} catch (Exception e) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				// Only a failed fetch raises the flag. JSON and runtime failures leave the lists
				// with whatever was added, which the dialog then shows.
				isUpdateRequired = true;
				e.printStackTrace();
			} catch (RuntimeException e) {
				// A page without the quality links: no quality to list
				e.printStackTrace();
			}

		}

		/**
		 * Fetches one fixed embed page and logs, for each script data node containing "var info",
		 * the text from that marker onward. Nothing is stored.
		 */
		public void parse_video_info() {

			try {
				String str = "";
				Elements scripts = Jsoup
						.connect(
								"http://www.dailymotion.com/embed/video/x1025w1_aashiqui-2-tum-hi-ho-official-video-song-aditya-roy-kapur-shraddha-kapoor-music-mithoon_shortfilms")
						.timeout(10000).get().getElementsByTag("script");

				for (Element e : scripts) {
					for (DataNode node : e.dataNodes()) {
						str = node.getWholeData();
						if (!str.contains("var info")) {
							continue;
						}
						Log.v("data", str.substring(str.indexOf("var info")));
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Playlist alert
		void Alert_list() {
			// Must run on the UI thread after parse_quality_links has filled both quality lists.
			// The dialog cannot be closed by touching outside it, only by picking a row or
			// pressing cancel.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			LayoutInflater inflater = getLayoutInflater();

			View dialoglayout = inflater.inflate(R.layout.yt_dialog_custom,
					null);
			FileCache mFileCache = new FileCache(Search_Activity.this);
			// The preview is looked up in FileCache by the tapped result's image URL.
			File image_file = mFileCache.getFile(image_show_list);

			ImageView preview_image = (ImageView) dialoglayout
					.findViewById(R.id.yt_preview);
			try {
				// decodeFile returns null for a missing or unreadable file, which leaves the view
				// empty. The launcher icon is set only when a step here throws.
				myBitmap = BitmapFactory.decodeFile(image_file.getAbsolutePath());
				preview_image.setImageBitmap(myBitmap);
			} catch (Exception e) {
				preview_image.setBackgroundResource(R.drawable.ic_launcher);
			}
			preview_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens Video_play without any extras.
					Intent in_vdo = new Intent(Search_Activity.this,
							Video_play.class);
					startActivity(in_vdo);
				}
			});

			ListView quality_list = (ListView) dialoglayout
					.findViewById(R.id.yt_list);

			CustomListAdapter adpt = new CustomListAdapter(
					Search_Activity.this, quality_song);

			quality_list.setAdapter(adpt);
			quality_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// On select music link pass to download
					if (dialog.isShowing())
						dialog.dismiss();

					// The label "Mp3" gives a .mp3 file and every other label gives .mp4. For
					// example, "MyClip" with "High Quality-720" becomes "MyClipHigh
					// Quality-720.mp4".
					if (quality_song.get(position).equals("Mp3")) {
						downloadFromUrl(download_quality_url.get(position),
								download_name, download_name
										+ quality_song.get(position) + ".mp3");
					} else {
						downloadFromUrl(download_quality_url.get(position),
								download_name, download_name
										+ quality_song.get(position) + ".mp4");
					}
				}
			});

			Button cancel = (Button) dialoglayout.findViewById(R.id.yt_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					if (dialog.isShowing()) {
						show_list = false;
						dialog.dismiss();
					}

				}
			});

			builder.setView(dialoglayout);
			// Stored in a field so the row and cancel listeners above can dismiss it.
			dialog = builder.create();
			dialog.show();

		}

		// On back press
		@Override
		public void onBackPressed() {
			finish();
		}

		// download code integrated

		@SuppressLint("NewApi")
		final void downloadFromUrl(String youtubeDlUrl, String downloadTitle,
				String fileName) {
			// Queues the URL with DownloadManager under the given title. The file lands in the
			// public Downloads folder under a name reduced to a single path segment.
			Uri uri = Uri.parse(youtubeDlUrl);

			Request request = new Request(uri);

			// Setting the Title of download
			request.setTitle(downloadTitle);

			// adding notification visibility to the status bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On API 11 and later, the finished file is offered to the media scanner and a
				// notification stays visible after completion.
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			}
			// Setting the Destination of the download
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, toSingleFileName(fileName));

			// Getting download service and enqueuing the download
			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		}

		// Keeps the name as a single file name inside the download folder
		private static String toSingleFileName(String name) {
			// Both slash kinds become underscores, so "a/b.mp4" becomes "a_b.mp4". A name of
			// exactly "." or ".." becomes "_" or "__", so it cannot point at the folder itself or
			// its parent.
			String single = name.replace('/', '_').replace('\\', '_');
			if (single.equals(".") || single.equals("..")) {
				single = single.replace('.', '_');
			}
			return single;
		}

		// ads code integrated

		// Load an ad into the interstitial ad.
		public void loadInterstitial(View view) {
			// Registers the emulator as a test device. interstitialAd must already exist, which
			// the search flow ensures.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			interstitialAd.loadAd(adRequest);
		}

		/***
		 * Listen for click events on the Show Interstitial button.
		 * 
		 * @param view
		 */
		public void showInterstitial(View view) {
			// Attempts to show an interstitial ad. If the ad was not loaded,
			// only logs it.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				Log.d("LOG_TAG",
						"Interstitial ad was not ready to be shown.");
			}
		}

		// Returns an error reason based on an error code.
		final String getErrorReason(int errorCode) {
			// Codes not listed return an empty string, so the log then reads "onAdFailedToLoad
			// ()".
			String errorReason = "";
			switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
			}
			return errorReason;
		}

		public void displayInterstitial() {
			// Called from onAdLoaded, so the check normally passes; it keeps show from running on
			// an ad that has not loaded.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}

	}
