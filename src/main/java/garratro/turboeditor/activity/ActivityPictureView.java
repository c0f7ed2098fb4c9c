/*
 * Shows one image file, passed in by path, as a zoomable full-screen picture, and can copy it into
 * the download folder. onCreate reads the path and then builds the view, so the file name is set
 * before it is used as the title. The image is decoded in two passes, first for its size and then
 * at a reduced sample size, to stay near 900 pixels. The download menu item shows only for files
 * under the app's cache directory, and it starts a background copy that reports success or the
 * error message in a toast.
 */
package garratro.turboeditor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.util.helpers.FileHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

public final class ActivityPictureView extends ActionBarActivity {

	private static final int REQ_WIDTH = 900;
	private static final int REQ_HEIGHT = 900;

	/**
	 * Picks the shrink factor from the shorter side of the image against the matching target side,
	 * rounded to the nearest whole number. For example, 3000x2000 against 900x900 gives
	 * round(2000/900) = 2, so the decoded image is 1500x1000; 1200x1600 gives round(1200/900) = 1.
	 */
	private static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;

		// If either side is over the target but the shorter side is well under it, the rounded
		// ratio can be 0. BitmapFactory treats any sample size of 1 or less as 1.
		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				return Math.round((float) height / (float) reqHeight);
			} else {
				return Math.round((float) width / (float) reqWidth);
			}
		}

		return 1;
	}

	private static Bitmap decodeSampledBitmapFromResource (String filePath, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills in only outWidth and outHeight, which calculateInSampleSize needs,
		// without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The flag must be cleared, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	private String filePath;
	private String fileName;
	private void setupJavaCode () {

		// A missing path gives an empty name, and that stops the activity here with an exception
		// before any view is built.
		filePath = getIntent().getStringExtra("path");
		fileName = FilenameUtils.getName(filePath);

		if (TextUtils.isEmpty(fileName)) {
			throw new IllegalArgumentException("Select fileName or Url!");
		}
	}

	private void setupViews () {

		getSupportActionBar().setTitle(fileName);

		final ImageView mImageView = new ImageView(this);
		mImageView.setImageBitmap(decodeSampledBitmapFromResource(filePath, REQ_WIDTH, REQ_HEIGHT));
		// The attacher adds pinch-zoom and pan handling to the image view.
		PhotoViewAttacher mAttacher = new PhotoViewAttacher(mImageView);

		setContentView(mImageView);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupJavaCode();
		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {

		getMenuInflater().inflate(R.menu.activity_pictureview, menu);


		// The match is a substring test on the absolute cache path.
		if (!filePath.contains(getCacheDir().getAbsolutePath())) {

			MenuItem im_download_picture = menu.findItem(R.id.im_download_picture);
			im_download_picture.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.im_download_picture) {
			new DownloadPicture().execute();
		}

		return super.onOptionsItemSelected(item);
	}


	private class DownloadPicture extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground (Void... params) {

			// An empty string means success to onPostExecute, and any other value is shown as the
			// error.
			String error = "";

			try {
				// Keeps the same file name inside the download folder.
				FileUtils.copyFile(new File(filePath), new File(FileHelper.DOWNLOAD_FOLDER, fileName));
			} catch (IOException e) {
				error = e.getMessage();
			}

			return error;
		}

		@Override
		protected void onPostExecute (String error) {

			// No error
			if (TextUtils.isEmpty(error)) {

				final String download = getString(R.string.download_completato);
				Toast.makeText(ActivityPictureView.this, download, Toast.LENGTH_SHORT).show();

			} else {

				Toast.makeText(ActivityPictureView.this, error, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(error);
		}

		@Override
		protected void onPreExecute () {
			super.onPreExecute();
		}
	}
}
