/*
 * Runs the pumpkin card editor: the top gallery picks a category and the bottom gallery then shows
 * either background previews or the pictures for that category. Each choice is written straight
 * into fields of the ViewPumpkin view (mBack, mCat, mPic, isElementAttr), which draws the card.
 * The last category holds attributes, added with the plus button; while an ad banner has height,
 * they unlock only after a banner click followed by more than TIME_OUT seconds away, timed across
 * onPause and onResume. Menu items save the card and hand its file path to sharing, the gallery or
 * the signing screen, then close this editor.
 */
package bel.droid.pumpkin.kit.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

public class Constructor extends Activity implements View.OnClickListener {

	ViewPumpkin mPumpkin;
	Button plus;
	Gallery gCat, gPic;
	TextView ratio;

	private long timeWhenPaused;

	private static final String TAG = "Constructor";
	private static final int TIME_OUT = 7;

	/**
	 * Static, so both flags outlive this activity instance for the whole process; isAdAccept is
	 * set to true only in onResume and is not set back to false in this class.
	 */
	private static boolean isAdClicked = false;
	private static boolean isAdAccept = false;

	/**
	 * Position 0 is the background entry, the last position is the attributes entry, and each
	 * position between maps to pumpkin category position - 1; the repeated eyes and mouth icons
	 * are separate entries with their own category indices.
	 */
	private Integer[] mCatIds = { R.drawable.mbac1, R.drawable.head,
			R.drawable.eyes, R.drawable.eyes, R.drawable.mouth,
			R.drawable.mouth, R.drawable.nose, R.drawable.accessories, };

	private Integer[] mBackPrevIds = { R.drawable.mbac1, R.drawable.mbac2,
			R.drawable.mbac3, R.drawable.mbac4, R.drawable.mbac5,
			R.drawable.mbac6, R.drawable.mbac7, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constructor);

		mPumpkin = (ViewPumpkin) findViewById(R.id.view_pumpkin);

		gCat = (Gallery) findViewById(R.id.Gallery_top);
		gPic = (Gallery) findViewById(R.id.Gallery_bottom);

		final Button minus = (Button) findViewById(R.id.Button_minus);
		this.plus = (Button) findViewById(R.id.Button_plus);
		// Hidden at start because the background category is shown first; only the attributes
		// branch makes it visible.
		plus.setVisibility(View.INVISIBLE);
		this.ratio = (TextView) findViewById(R.id.ratio);

		minus.setOnClickListener(this);
		plus.setOnClickListener(this);

		gCat.setAdapter(new CategoryAdapter(this));
		gPic.setAdapter(new BackAdapter(this));

		final AdView ad = (AdView) findViewById(R.id.ad);
		ad.setOnClickListener(this);

		// Initial handler for background previews; the category handler below replaces it whenever
		// another category is picked, and restores an equivalent one for position 0.
		gPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				mPumpkin.mBack = position;
				mPumpkin.setNewBack();
				Log.d(TAG, "backgorund " + position);
			}
		});

		gCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				// The background adapter and listener must both be reinstalled here; otherwise the
				// element listener would keep writing clicks into mPic.
				if (position == 0) {
					plus.setVisibility(View.INVISIBLE);
					gPic.setAdapter(new BackAdapter(getApplicationContext()));
					gPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v,
								int position, long id) {
							mPumpkin.mBack = position;
							mPumpkin.setNewBack();
							Log.d(TAG, "backgorund " + position);
						}
					});
				} else if (position != mCatIds.length - 1) {
					mPumpkin.isElementAttr = false;
					// Example: tapping the second eyes icon at position 3 sets mCat to 2.
					mPumpkin.mCat = position - 1;
					// Starts the new category at its first picture so mPic never indexes past the
					// new category's array.
					mPumpkin.mPic = 0;
					plus.setVisibility(View.INVISIBLE);

					Log.d(TAG, "width is " + mPumpkin.getWidth() + "height is "
							+ mPumpkin.getHeight());
				} else {
					mPumpkin.isElementAttr = true;
					Log.d(TAG, "ad h is "+ad.getHeight());
					// Attributes stay locked while an ad is shown until the user has watched it
					if (ad.getHeight() > 0) {
						// A banner with zero height is treated as no ad shown, so the else branch
						// unlocks attributes without the click check.
						if(isAdAccept){
							plus.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Please, click on the banner below, and wait few seconds to unlock the awesome attributes",
									Toast.LENGTH_LONG).show();
						}
						Log.d(TAG, "Attrs choose");
					} else {
						plus.setVisibility(View.VISIBLE);
					}
				}

				// Runs after isElementAttr and mCat are set above, because ElementAdapter's
				// constructor reads them to choose which picture array to show.
				if (position != 0) {
					gPic.setAdapter(new ElementAdapter(getApplicationContext()));
					gPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v,
								int position, long id) {
							if (!mPumpkin.isElementAttr) {
								mPumpkin.mPic = position;
								Log.d(TAG, "pic" + position);
							} else {
								mPumpkin.mPic = position;
								Log.d(TAG, "attrs " + position);
							}
						}

					});
				}
			}
		});
	}

	@Override
	protected void onPause() {

		super.onPause();

		// The flag is set only by clicking the banner, so the pause time is recorded only when the
		// user leaves through the ad.
		if (isAdClicked) {
			Log.d(TAG, "in pause");

			Log.d(TAG, "Activated ad mode");
			timeWhenPaused = System.currentTimeMillis();
			Log.d(TAG, "on " + timeWhenPaused);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (isAdClicked) {

			Log.d(TAG, "on resume");
			Log.d(TAG, "ad mode check");
			final long now = System.currentTimeMillis();
			// Integer division truncates: 7900 ms gives 7, which is not greater than TIME_OUT, so
			// at least 8000 ms away is needed to unlock.
			int seconds = (int) ((now - timeWhenPaused) / 1000);
			Log.d(TAG, "passed seconds " + seconds);
			if (seconds > TIME_OUT) {
				isAdAccept = true;
				Toast.makeText(Constructor.this,
						"Thank you, attributes are unlocked now",
						Toast.LENGTH_LONG).show();
				plus.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(Constructor.this, "Sorry, not enough, try again",
						Toast.LENGTH_LONG).show();
				// Clearing the flag means a later return without a new banner click shows no
				// message and unlocks nothing.
				isAdClicked = false;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_constructor, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action calls saveCard first; a null path means saving failed, and the break keeps
		// the editor open instead of leaving.
		switch (item.getItemId()) {
		case R.id.send:
			Log.d(TAG, "will send");
			Log.d(TAG, "Trying to save and send");
			String file_to_send = mPumpkin.saveCard();
			if (file_to_send == null) {
				Toast.makeText(Constructor.this, "Can't save the card",
						Toast.LENGTH_LONG).show();
				break;
			}
			Log.d(TAG, "Path to file" + file_to_send);
			// The saved file is shared as a file scheme URI through a system chooser titled
			// "Email", and the editor then finishes.
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
					.setType("image/*").putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file://" + file_to_send)), "Email"));
			finish();
			break;
		case R.id.save:
			Log.d(TAG, "will save");
			Toast.makeText(Constructor.this, "Saving...", Toast.LENGTH_SHORT)
					.show();
			String savedBitmap = mPumpkin.saveCard();
			if (savedBitmap == null) {
				Toast.makeText(Constructor.this, "Can't save the card",
						Toast.LENGTH_LONG).show();
				break;
			}
			Toast.makeText(Constructor.this, "Saved in " + savedBitmap,
					Toast.LENGTH_SHORT).show();
			// Opens the gallery with type "clear", the same extra MainMenu uses for unsigned
			// cards.
			final Intent savedIntent = new Intent(Constructor.this,
					PumpkinGallery.class).putExtra("type", "clear");
			startActivity(savedIntent);
			finish();
			Log.d(TAG, "Saved in ");
			break;
		case R.id.add_text:
			Log.d(TAG, "sign");
			String path = mPumpkin.saveCard();
			if (path == null) {
				Toast.makeText(Constructor.this, "Can't save the card",
						Toast.LENGTH_LONG).show();
				break;
			}
			startActivity(new Intent(Constructor.this, Sign.class).putExtra(
					"path", path));
			finish();
			break;
		}
		// Returns true for every item, including ids that no case matches.
		return true;
	}

	/**
	 * Serves the category icons from mCatIds; every adapter here reports the position itself as
	 * both item and id.
	 */
	class CategoryAdapter extends BaseAdapter {
		private Integer[] mImageIds = Constructor.this.mCatIds;

		int mGalleryItemBackground;
		private Context mContext;

		public CategoryAdapter(Context c) {
			mContext = c;
			// Reads the theme's gallery item background once; recycle releases the TypedArray and
			// must follow the last read.
			TypedArray attr = mContext
					.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = attr.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);
			attr.recycle();
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new 76 by 71 pixel ImageView on each call and ignores convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(mImageIds[position]);
			iv.setLayoutParams(new Gallery.LayoutParams(76, 71));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundResource(mGalleryItemBackground);
			return iv;
		}
	}

	class BackAdapter extends BaseAdapter {
		private Integer[] mImageIds;

		int mGalleryItemBackground;
		private Context mContext;

		public BackAdapter(Context c) {
			mContext = c;
			TypedArray attr = mContext
					.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = attr.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);
			attr.recycle();
			// Holds the activity's own preview array rather than a copy.
			mImageIds = Constructor.this.mBackPrevIds;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(mImageIds[position]);
			iv.setLayoutParams(new Gallery.LayoutParams(80, 75));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundResource(mGalleryItemBackground);
			return iv;
		}
	}

	/**
	 * Takes its array once at construction from the pumpkin's current mode and category, so a
	 * fresh instance is needed after each category change.
	 */
	class ElementAdapter extends BaseAdapter {

		private Integer[] mImageIds;
		int mGalleryItemBackground;
		private Context mContext;

		public ElementAdapter(Context c) {
			mContext = c;

			TypedArray attr = mContext
					.obtainStyledAttributes(R.styleable.Gallery);

			mGalleryItemBackground = attr.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);

			attr.recycle();

			if (!mPumpkin.isElementAttr) {
				mImageIds = Constructor.this.mPumpkin.mImageIds[Constructor.this.mPumpkin.mCat];
			} else {
				mImageIds = Constructor.this.mPumpkin.mImageAttrsIds;
			}
		}

		public int getCount() {

			return mImageIds.length;
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(mImageIds[position]);
			iv.setLayoutParams(new Gallery.LayoutParams(80, 75));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundResource(mGalleryItemBackground);
			return iv;
		}
	}

	/**
	 * Minus always calls clear_pic; plus adds an attribute only while the attributes category is
	 * active, and a banner click arms the timing in onPause and onResume.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Button_minus:

			mPumpkin.clear_pic();

			break;
		case R.id.Button_plus:

			if (mPumpkin.isElementAttr) {
				mPumpkin.addAttr();
			}

			break;
		case R.id.ad:
			isAdClicked = true;
			break;

		default:
			break;
		}

	}
}
