/*
 * Shows a swipeable pager of product cards built from parallel string lists in the launching
 * intent, opening at the page given by "position". Every button action uses the pager's current
 * item as an index into those lists. The lists must therefore share one order and have an entry
 * for each page. Share and download both load the current image into the hidden imagegone view
 * with Picasso, and they act only in its success callback, so they read the bitmap that load
 * produced. Share writes that bitmap to a fixed file in Downloads and sends its Uri. Download
 * writes a new JPEG under Pictures/Street and adds a MediaStore row for it.
 */
package info.st.street.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.st.street.R;
import info.st.street.adapter.CardAdapter;
import info.st.street.adapter.GPSTracker;
import info.st.street.model.ConnectionDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DisplayProductActivity extends Activity {

	/**
	 * Image locations handed to Picasso, one per page. Index it with mPager.getCurrentItem(), like
	 * the other lists.
	 */
	ArrayList<String> filearray_list;
	ArrayList<String> costArray, latArray, lonArray;
	ArrayList<String> phoneArray;
	ArrayList<String> productnameArray, shopaddressArray, shopnameArray;

	ImageButton downloadBtn, shareBtn, callBtn, mapBtn;

	/**
	 * Page to open first, from the "position" extra, defaulting to 0 when the extra is absent.
	 */
	int currentPosition;
	GPSTracker gps;

	private CardAdapter myadapter;
	private ViewPager mPager;
	ImageView imagegone;

	private Location mLastLocation;

	ConnectionDetector cd;
	Boolean connectMe = false;
	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_product);
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();

		Intent i = getIntent();

		currentPosition = i.getIntExtra("position", 0);
		filearray_list = i.getStringArrayListExtra("fileArray");
		costArray = i.getStringArrayListExtra("cost");

		productnameArray = i.getStringArrayListExtra("product");
		shopaddressArray = i.getStringArrayListExtra("address");
		shopnameArray = i.getStringArrayListExtra("shopname");
		phoneArray = i.getStringArrayListExtra("phone");

		latArray = i.getStringArrayListExtra("lat");
		lonArray = i.getStringArrayListExtra("lon");
		shareBtn = (ImageButton) findViewById(R.id.shareid);
		downloadBtn = (ImageButton) findViewById(R.id.downloadId);
		imagegone = (ImageView) findViewById(R.id.goneimage);

		callBtn = (ImageButton) findViewById(R.id.callId);

		mPager = (ViewPager) findViewById(R.id.pager);

		myadapter = new CardAdapter(this, filearray_list, shopnameArray, shopaddressArray, productnameArray, costArray, phoneArray,
				latArray, lonArray);

		mPager.setAdapter(myadapter);
		// This runs after setAdapter so that the requested page exists when it is selected.
		mPager.setCurrentItem(currentPosition);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareImage();

			}
		});

		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				downloadImage();
			}
		});
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// The "tel:" scheme with ACTION_DIAL opens the dialer with the current page's
				// number filled in, without placing the call.
				String tempphone = "tel:" + phoneArray.get(mPager.getCurrentItem());
				intent.setData(Uri.parse(tempphone));
				startActivity(intent);
			}
		});
	}

	/**
	 * Loads the current page's image into the hidden imagegone view and shares it once Picasso has
	 * loaded it; nothing is shared when the load fails.
	 */
	@SuppressWarnings("deprecation")
	public void shareImage() {
		// Placeholder and error images are the same drawable. The work happens only in onSuccess
		// because EmptyCallback's onError does nothing.
		Picasso.with(getApplicationContext())
				.load(filearray_list.get(mPager.getCurrentItem())).placeholder(R.drawable.backimage).error(R.drawable.backimage).into(imagegone, new Callback.EmptyCallback() {
			@Override
			public void onSuccess() {
				// getLocalBitmapUri returns null when the view holds no BitmapDrawable or the file
				// write fails. In that case no share sheet is shown.
				Uri bmpUri = getLocalBitmapUri(imagegone);
				if (bmpUri != null)
				{
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					shareIntent.setType("image/*");
					// The shop name is upper-cased with the default locale. For a shop "corner
					// mart", the text is "\n  Visit ' CORNER MART ' Store to Buy .\n\n", followed
					// by the store link.
					String shareText = "\n" + "  Visit" + " '" + " " + shopnameArray.get(mPager.getCurrentItem()).toUpperCase() + " '" + " Store to Buy ." + "\n\n";
					shareText = shareText + "https://play.google.com/store/apps/details?id=info.st.street" + " \n\n";
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					// The chooser asks the user to pick a target app each time rather than using a
					// default.
					startActivity(Intent.createChooser(shareIntent, "Share Image"));

				}
			}
		});
	}

	/**
	 * Writes the view's bitmap as a PNG under one fixed name in public Downloads, replacing the
	 * previous share, and returns its file Uri. It returns null when the drawable is not a
	 * BitmapDrawable or when an IOException occurs.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) {
		// Extract Bitmap from ImageView drawable
		Drawable drawable = imageView.getDrawable();
		Bitmap bmp = null;
		if (drawable instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		} else {
			return null;
		}
		// Store image in the public Downloads directory
		Uri bmpUri = null;
		try {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "shared_image_"
					+ "Street"
					+ ".png");
			// Creates Downloads if it is absent. The mkdirs result is not checked, so a failure
			// shows up only when the stream is opened.
			file.getParentFile().mkdirs();

			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality value 90 for this format.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			// Set only after the stream closes. An exception skips it and the method returns null.
			bmpUri = Uri.fromFile(file);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpUri;
	}

	/**
	 * Saves the current page's image under Pictures/Street and registers it with MediaStore so
	 * galleries list it, once Picasso has loaded it. It returns without a toast when the view holds
	 * no bitmap.
	 */
	@SuppressWarnings("deprecation")
	public void downloadImage() {

		Picasso.with(getApplicationContext()).load(filearray_list.get(mPager.getCurrentItem())).placeholder(R.drawable.backimage).error(R.drawable.backimage).into(imagegone, new Callback.EmptyCallback() {
			@Override
			public void onSuccess() {
				// Same check as in getLocalBitmapUri: without a BitmapDrawable there is nothing to
				// save.
				Drawable drawable = imagegone.getDrawable();
				Bitmap bmp = null;
				if (drawable instanceof BitmapDrawable) {
					bmp = ((BitmapDrawable) imagegone.getDrawable()).getBitmap();
				} else {
					return;
				}

				OutputStream fOut = null;

				File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Street");

				// mkdir creates only the Street level, so the Pictures directory must already
				// exist.
				if (!direct.exists()) {
					direct.mkdir();
				}

				// The name comes from the current millisecond, so each save normally makes a new
				// file instead of overwriting the last one.
				File file = new File(direct, "GE_" + System.currentTimeMillis() + ".jpg");

				try {
					fOut = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}

				// JPEG at quality 100 keeps the most detail and gives the largest file.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

				// A flush or close failure is only logged. The file is still registered and the
				// success toast still shows.
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				ContentValues values = new ContentValues();

				values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

				// The bucket is the Street folder, lower-cased with Locale.US so its hash does not
				// depend on the device locale.
				values.put(MediaStore.Images.Media.BUCKET_ID, direct.toString().toLowerCase(Locale.US).hashCode());

				// DATA ties the MediaStore row to the file written above by its absolute path.
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

				ContentResolver cr = getContentResolver();

				// The Uri returned by insert is not used. The row exists only so that gallery apps
				// list the image.
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				Toast.makeText(getApplicationContext(), "Downloaded to Gallery", Toast.LENGTH_SHORT).show();

			}
		});
	}

}
