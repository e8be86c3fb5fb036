/*
 * Screen that previews a video whose path comes in the "key" intent extra and converts it to one
 * of six formats. Two radio groups act as a single choice: each listener clears the other group
 * and stores the choice in formatIndex. The play button and seek bar drive the VideoView, while
 * progressUpdater polls the playback position on the main-thread handler. The convert button runs
 * ConvertTask, which shows a non-cancelable dialog, calls the MediaHelper converter for
 * formatIndex on a background thread, registers the output with the media scanner, then opens
 * FVideoActivity and closes this screen. A banner ad is added only when the device is online.
 */
package destiny.totalvideoconverter;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

import destiny.totalvideoconverter.util.MediaHelper;

public class TotalConvertActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageView playButton;
	private SeekBar seekBar;
	private TextView durationText;

	private String videoPath;
	private RadioGroup formatGroup, moreFormatGroup;
	private RadioButton aviButton, gpButton, flvButton, movButton, wmvButton,
			mkvButton;
	/**
	 * Created during field initialisation on the main thread, so posted runnables run on the UI
	 * thread and may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Conversion target: 1 avi, 2 3gp, 3 flv from formatGroup; 4 mov, 5 wmv, 6 mkv from
	 * moreFormatGroup. Defaults to 1 (avi) before any choice.
	 */
	private int formatIndex = 1;
	private Button convertButton;

	/**
	 * position is the checked button's id, or -1 when the group is cleared. The other group's
	 * listener is detached while it is cleared, so clearCheck does not call back into it.
	 */
	private RadioGroup.OnCheckedChangeListener formatListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int position) {

			if (position != -1) {
				moreFormatGroup.setOnCheckedChangeListener(null);
				moreFormatGroup.clearCheck();
				moreFormatGroup.setOnCheckedChangeListener(moreFormatListener);

				if (position == R.id.rbAvi) {
					formatIndex = 1;
				} else if (position == R.id.rb3gp) {
					formatIndex = 2;
				} else if (position == R.id.rbflv) {
					formatIndex = 3;
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener moreFormatListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int position) {

			if (position != -1) {
				formatGroup.setOnCheckedChangeListener(null);
				formatGroup.clearCheck();
				formatGroup.setOnCheckedChangeListener(formatListener);

				if (position == R.id.rbmov) {
					formatIndex = 4;
				} else if (position == R.id.rbwmv) {
					formatIndex = 5;
				} else if (position == R.id.rbmkv) {
					formatIndex = 6;
				}
			}
		}
	};

	private void startPlayback() {
		videoView.start();
		scheduleProgress();
	}

	/**
	 * The 100 ms delay sets how often the seek bar and time label refresh.
	 */
	private void scheduleProgress() {
		handler.postDelayed(progressUpdater, 100);
	}

	
	/**
	 * Reposts itself every 100 ms until the screen is destroyed; seek-bar touches remove it while
	 * dragging, so it keeps running after playback stops or pauses.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			// Progress and max both come from VideoView in milliseconds, the same units seekTo
			// takes when the user drags.
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(progressUpdater, 100);
			durationText.setText(MediaHelper.formatTime(videoView.getCurrentPosition()));
	
		}

	};

	/**
	 * Must run after setContentView, because it looks up views; readVideoPath has to fill
	 * videoPath before it is parsed into a URI.
	 */
	public void initViews() {
		videoView = (VideoView) findViewById(R.id.vvVideoView);
		playButton = (ImageView) findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar) findViewById(R.id.seekVideo);
		durationText = (TextView) findViewById(R.id.txtDuration);
		convertButton=(Button)findViewById(R.id.btnMp3);

		seekBar.setOnSeekBarChangeListener(this);
		convertButton.setOnClickListener(this);
		formatGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		moreFormatGroup = (RadioGroup) findViewById(R.id.myRadioGroup2);

		aviButton = (RadioButton) findViewById(R.id.rbAvi);
		gpButton = (RadioButton) findViewById(R.id.rb3gp);
		flvButton = (RadioButton) findViewById(R.id.rbflv);
		movButton = (RadioButton) findViewById(R.id.rbmov);
		wmvButton = (RadioButton) findViewById(R.id.rbwmv);
		mkvButton = (RadioButton) findViewById(R.id.rbmkv);
		formatGroup.setOnCheckedChangeListener(formatListener);
		moreFormatGroup.setOnCheckedChangeListener(moreFormatListener);
		playButton.setOnClickListener(this);
		readVideoPath();
		Uri videoURI = Uri.parse(videoPath);
		videoView.setVideoURI(videoURI);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnvideoPlay:
			togglePlayback();
			break;
			case R.id.btnMp3:
				new ConvertTask().execute();
				break;
	

		}
	}
	/**
	 * The icon shows the action the button will perform next: play while paused, pause while
	 * playing.
	 */
	public void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			playButton.setBackgroundResource(android.R.drawable.ic_media_play);
		} else {
			playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
			startPlayback();
		}
	}

	public void readVideoPath() {
		Bundle extras = getIntent().getExtras();
		videoPath = extras.getString("key");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_total_video_convert);

		AppUtils.loadInterstitial(TotalConvertActivity.this, AppUtils.CONVERT_AD_ID);
		initViews();

		// The banner is built only when online; otherwise its container is hidden so it takes no
		// space.
		if (isOnline()) {
			// Create an ad.
			AdView adView = new AdView(
					this);
			adView.setAdSize(AdSize.g);
			adView.setAdUnitId(AppUtils.BANNER_AD_ID);

			// Add the AdView to the view hierarchy.
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);

			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {

			((RelativeLayout) findViewById(R.id.adViewContainer_Banner))
					.setVisibility(View.GONE);
		}
	}
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * The persistable overload only delegates to the superclass; the layout is set up in the
	 * one-argument onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState,
						 PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting updater so it does not keep touching views after the screen is
		// destroyed.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling is paused while the user drags, so updates do not move the thumb under their
		// finger.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// Seeks to the dragged position in milliseconds and restarts polling, even when playback
		// is paused.
		videoView.seekTo(seekBar.getProgress());
		scheduleProgress();
	}
	/**
	 * A background async task that performs all conversion.
	 */
	private class ConvertTask extends AsyncTask<Void, Void, Void> {
		Dialog progressDialog;

		private String outputPath;

		protected Void convertVideo(Void... params) {

			// The kk (24-hour) and seconds-level stamp means two outputs in the same second get the
			// same name.
			String timeStampName = DateFormat.format("kk_mm_ss_dd_MM_yyyy",
					new Date()).toString();

			if (formatIndex == 1) {
				outputPath = MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME + "/Vid_" + timeStampName + ".avi";
				MediaHelper.convertToAvi(videoPath, outputPath);

			} else if (formatIndex == 2) {
				outputPath = MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME + "/Vid_" + timeStampName + ".3gp";
				MediaHelper.convertTo3gp(videoPath, outputPath);

			} else if (formatIndex == 3) {
				outputPath = MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME + "/Vid_" + timeStampName + ".flv";
				MediaHelper.convertToFlv(videoPath, outputPath);

			} else if (formatIndex == 4) {
				outputPath = MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME + "/Vid_" + timeStampName + ".mov";
				MediaHelper.convertToMov(videoPath, outputPath);

			} else if (formatIndex == 5) {
				outputPath = MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME + "/Vid_" + timeStampName + ".wmv";
				MediaHelper.convertToWmv(videoPath, outputPath);

			} else if (formatIndex == 6) {
				outputPath = MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME + "/Vid_" + timeStampName + ".mkv";
				MediaHelper.convertToMkv(videoPath, outputPath);

			} else {
				Toast.makeText(getApplicationContext(), "Select option",
						Toast.LENGTH_LONG).show();
			}

			// Tells the media scanner about the new file so gallery apps can see it. With no MIME
			// type given, the scanner takes it from the file's extension.
			MediaScannerConnection.scanFile(TotalConvertActivity.this,
					new String[]{outputPath}, null,
					null);

			System.out.println("input = " + videoPath);
			System.out.println("output = " + outputPath);

			return null;
		}

		/**
		 * Runs on the UI thread after the conversion; finishing this screen keeps Back from
		 * returning to it once the converted-videos list is open.
		 */
		protected void onConvertDone(Void result) {

			progressDialog.dismiss();

	        Intent in = new Intent(getApplicationContext(),	FVideoActivity.class);

			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			TotalConvertActivity.this.finish();
			if (AppUtils.interstitialAd.a()) {
				AppUtils.interstitialAd.b();

			}
		}

		@Override
		protected void onPreExecute() {
			// A full-screen dialog using the app theme; being non-cancelable, Back cannot close it
			// while the conversion runs.
			progressDialog = new Dialog(TotalConvertActivity.this,
					R.style.AppTheme);
			progressDialog.setContentView(R.layout.dialog_process);
			progressDialog.setCancelable(false);
			progressDialog.show();
			TextView process = (TextView) progressDialog.findViewById(R.id.Process);
			AppUtils.loadNativeAd(getApplicationContext(), (LinearLayout) progressDialog
					.findViewById(R.id.native_ad_container));

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The conversion runs off the UI thread, and the dialog stays up until onPostExecute
			// calls onConvertDone.
			return convertVideo(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onConvertDone(result);
		}
	}

}
