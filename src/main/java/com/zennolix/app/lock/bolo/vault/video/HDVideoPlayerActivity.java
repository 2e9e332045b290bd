package com.zennolix.app.lock.bolo.vault.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zennolix.app.lock.bolo.R;
import com.zennolix.app.lock.bolo.vault.manager.EncrypterNew;

import java.io.File;
import java.io.IOException;

/**
 * Plays a vault video. The extra "encryptedVid" is the path of the encrypted file; it is decrypted
 * into a temporary file in the cache directory, which is deleted when the player closes. The
 * player closes when the video ends.
 */
public class HDVideoPlayerActivity extends Activity {

	private VideoView videoView;
	private View progress;
	private File tempFile;
	private DecryptTask decryptTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		videoView = (VideoView) findViewById(R.id.videoSurface);
		progress = findViewById(R.id.progress);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		String path = getIntent().getStringExtra("encryptedVid");
		try {
			tempFile = File.createTempFile("video", null, getCacheDir());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (path == null || tempFile == null) {
			finish();
			return;
		}
		decryptTask = new DecryptTask();
		decryptTask.execute(new File(path));
	}

	@Override
	protected void onDestroy() {
		if (decryptTask != null)
			decryptTask.cancel(true);
		videoView.stopPlayback();
		if (tempFile != null)
			tempFile.delete();
		super.onDestroy();
	}

	private class DecryptTask extends AsyncTask<File, Void, File> {

		@Override
		protected File doInBackground(File... params) {
			File vaultFile = params[0];
			// A video whose encryption failed was stored as a plain copy (MoveToValutUtils), so a
			// file that does not decrypt is played as it is.
			if (EncrypterNew.getInstance().decrypt(vaultFile, tempFile))
				return tempFile;
			return vaultFile;
		}

		@Override
		protected void onPostExecute(File file) {
			if (isFinishing())
				return;
			progress.setVisibility(View.GONE);
			videoView.setVideoPath(file.getAbsolutePath());
			videoView.start();
		}
	}
}
