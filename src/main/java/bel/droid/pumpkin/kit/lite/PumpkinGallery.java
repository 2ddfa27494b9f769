/*
 * Lists the PNG cards in a folder under external storage, in sorted file-name order, and shows
 * them as thumbnails in a Gallery backed by CardAdapter. The "type" extra names the folder.
 * Tapping a thumbnail decodes that file into the ImageSwitcher, whose child views come from
 * makeView, and records it in mChosen. The sign menu item then starts Sign with that file's
 * absolute path. mFiles is filled once in onCreate and shared by the click listener and the
 * adapter, so a gallery position n always means mFiles.get(n).
 */
package bel.droid.pumpkin.kit.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Cards saved by ViewPumpkin ("clear") or ViewSign ("signed"), from the folder named by the
 * "type" extra under external storage. The tapped card is shown large and can be signed.
 */
public class PumpkinGallery extends Activity implements ViewSwitcher.ViewFactory {

	ImageSwitcher mSwitcher;
	ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * Null until the first tap, which is why the sign item does nothing before a card is chosen.
	 */
	File mChosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		// listFiles returns null when the folder is absent or unreadable. The check below then
		// leaves mFiles empty, so the gallery shows no cards instead of crashing.
		File[] files = new File(Environment.getExternalStorageDirectory(),
				getIntent().getStringExtra("type")).listFiles();
		if (files != null) {
			// File ordering compares path names as text, so "10.png" sorts before "2.png".
			Arrays.sort(files);
			for (File f : files) {
				if (f.getName().endsWith(".png")) {
					mFiles.add(f);
				}
			}
		}

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// Must run before any setImageDrawable call, since the switcher builds its two child views
		// through makeView here.
		mSwitcher.setFactory(this);

		final Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new CardAdapter(this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The full file is decoded again on every tap, with no caching.
				mChosen = mFiles.get(position);
				mSwitcher.setImageDrawable(new BitmapDrawable(getResources(),
						BitmapFactory.decodeFile(mChosen.getAbsolutePath())));
			}
		});
	}

	public View makeView() {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new ImageSwitcher.LayoutParams(
				ImageSwitcher.LayoutParams.FILL_PARENT,
				ImageSwitcher.LayoutParams.FILL_PARENT));
		return iv;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_gallery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, so items other than sign are reported as handled without doing
		// anything.
		if (item.getItemId() == R.id.sign && mChosen != null) {
			startActivity(new Intent(PumpkinGallery.this, Sign.class).putExtra(
					"path", mChosen.getAbsolutePath()));
		}
		return true;
	}

	class CardAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public CardAdapter(Context c) {
			mContext = c;
			TypedArray attr = mContext
					.obtainStyledAttributes(R.styleable.Gallery);
			// Falls back to 0, meaning no background, when the theme lacks the attribute. The
			// TypedArray must be recycled after reading.
			mGalleryItemBackground = attr.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);
			attr.recycle();
		}

		public int getCount() {
			return mFiles.size();
		}

		public Object getItem(int position) {
			// Returns the position rather than the File; callers index mFiles with it.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call decodes the file again into a new fixed 80x75
			// pixel view, stretched by FIT_XY.
			ImageView iv = new ImageView(mContext);
			iv.setImageBitmap(BitmapFactory.decodeFile(mFiles.get(position)
					.getAbsolutePath()));
			iv.setLayoutParams(new Gallery.LayoutParams(80, 75));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundResource(mGalleryItemBackground);
			return iv;
		}
	}
}
