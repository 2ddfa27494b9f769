/*
 * Composes a pumpkin picture in a custom view from three parts: a stretched background bitmap, a
 * grid of element pictures grouped into one LayerDrawable per row, and a growing list of attribute
 * pictures. Outside code picks the current element, attribute or background through the public
 * index fields and calls addAttr, clear_pic or setNewBack. Touches then centre the picked drawable
 * under the finger by setting its bounds, and onDraw paints whatever bounds are set. saveCard
 * redraws the same state scaled up into a bitmap, writes it to external storage as a PNG and
 * returns the path or null.
 */
package bel.droid.pumpkin.kit.lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ViewPumpkin extends View {
	private static final String TAG = "ViewPumpkin";

	/**
	 * Selection state set from outside. mCat picks the row of mImageIds, and mPic the column, or
	 * the index into mImageAttrsIds for attributes. mBack picks the background. isElementAttr
	 * switches touches and clear_pic from the element grid to the attribute list.
	 */
	public int mCat = 0,mPic = 0,mBack = 0;
	public boolean isElementAttr = false;

	/**
	 * Last touch position, used as the centre of the drawable being placed.
	 */
	private float mX, mY;	
	private Bitmap mBackground;
	/**
	 * Decoded element drawables, shaped like mImageIds. Each LayerDrawable in mLayers wraps the
	 * same instances as one row, so bounds set here change what that layer draws.
	 */
	private BitmapDrawable[][] mArray;
	private BitmapDrawable[] mAttrsArray;
	private LayerDrawable[] mLayers;
	/**
	 * Attribute drawables in the order they were added, created lazily by addAttr and drawn above
	 * all element layers; currAttr is the one touches move.
	 */
	private ArrayList<BitmapDrawable> attrs;
	private BitmapDrawable currAttr;
	private Resources r;
	// Scale of the placed pictures on screen relative to their intrinsic size
	private float mRatioKoeff = 0.5f;
	
	// There are bacground images
	public final Integer[] mImageBackIds = { R.drawable.bac1, R.drawable.bac2,
			R.drawable.bac3, R.drawable.bac4, R.drawable.bac5, R.drawable.bac6,
			R.drawable.bac7 };
	// Pumpkin element pictures, one row per layer
	public final Integer[][] mImageIds = {
			{ R.drawable.h1, R.drawable.h2, R.drawable.h3, R.drawable.h13,
					R.drawable.h14 },
			{ R.drawable.e1, R.drawable.e2, R.drawable.e3, R.drawable.e4,
					R.drawable.e5 },
			{ R.drawable.e6, R.drawable.e7, R.drawable.e13, R.drawable.e14,
					R.drawable.e15 },
			{ R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4,
					R.drawable.m5 },
			{ R.drawable.m6, R.drawable.m7, R.drawable.m13, R.drawable.m14,
					R.drawable.m15 },
			{ R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4,
					R.drawable.n5 } };

	// Additional attribute pictures
	public final Integer[] mImageAttrsIds = { R.drawable.a1, R.drawable.a2,
			R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a13,
			R.drawable.a14 };

	public ViewPumpkin(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewPumpkin();
	}

	private void initViewPumpkin() {
		setFocusable(true);
		r = getContext().getResources();
		
		try {
			mBackground = BitmapFactory.decodeResource(r,mImageBackIds[mBack]);
			
			// The column count comes from row 0, so every row of mImageIds must have at least that
			// many entries; all rows here have five.
			mArray = new BitmapDrawable[mImageIds.length][mImageIds[0].length];
			Log.d(TAG, "mArray is initiated  ");
			
			for (int i = 0; i < mArray.length; i++) {
				for (int j = 0; j < mArray[i].length; j++) {
					// A new BitmapDrawable has empty bounds, so no element shows until a touch
					// positions it.
					mArray[i][j] = new BitmapDrawable(BitmapFactory.decodeResource(r, mImageIds[i][j]));
					Log.d(TAG, "Added to mArray at " + i + " " + j+ " el height: " + mArray[i][j].getIntrinsicHeight()+ " width: " + mArray[i][j].getIntrinsicWidth());
				}
			}
			mLayers = new LayerDrawable[mArray.length];

			for (int i = 0; i < mArray.length; i++) {
				mLayers[i] = new LayerDrawable(mArray[i]);
			}

			mAttrsArray = new BitmapDrawable[mImageAttrsIds.length];
			for (int i = 0; i < mAttrsArray.length; i++) {
				mAttrsArray[i] = new BitmapDrawable(BitmapFactory.decodeResource(r, mImageAttrsIds[i]));

			}
			Log.d(TAG, "Inititated");
		} catch (NullPointerException npe) {
			Log.d(TAG, "Null");

			npe.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "error");
			e.printStackTrace();
		}
	}

	/**
	 * An element is hidden by shrinking its bounds to zero. For attributes, the newest is removed
	 * and currAttr moves to the one before it. The caught exception covers an empty list, either
	 * before removing or once the last one goes; in both cases currAttr is left as it was.
	 */
	void clear_pic() {
		if (!isElementAttr) {
			mArray[mCat][mPic].setBounds(0, 0, 0, 0);
			invalidate();
		} else {
			if (attrs != null) {
				try {
					attrs.remove(attrs.size() - 1);
					currAttr = attrs.get(attrs.size() - 1);
				} catch (IndexOutOfBoundsException e) {
					Log.d(TAG,"error with attrs");
				}
				invalidate();

			}
		}

	}

	/**
	 * Centres the selected drawable on the touch point at mRatioKoeff of its intrinsic size. For
	 * example, a 200×160 picture touched at (300, 400) gets bounds 250,360 to 350,440.
	 */
	private void touch_start(float x, float y) {
		mX = x;
		mY = y;
		
		if (!isElementAttr) {
			mArray[mCat][mPic].setBounds(
				(int) (mX - mArray[mCat][mPic].getIntrinsicWidth() * mRatioKoeff / 2),
				(int) (mY - mArray[mCat][mPic].getIntrinsicHeight()* mRatioKoeff / 2),
				(int) (mX + mArray[mCat][mPic].getIntrinsicWidth()* mRatioKoeff / 2),
				(int) (mY + mArray[mCat][mPic].getIntrinsicHeight()* mRatioKoeff / 2 ));
		} else {
			if (currAttr != null) {
			currAttr.setBounds((int) (mX - currAttr.getIntrinsicWidth() * mRatioKoeff / 2),
					(int) (mY - currAttr.getIntrinsicHeight()* mRatioKoeff  / 2),
					(int) (mX + currAttr.getIntrinsicWidth()* mRatioKoeff  / 2),
					(int) (mY + currAttr.getIntrinsicHeight()* mRatioKoeff  / 2));
			}

		}

	}

	/**
	 * Same placement as touch_start, repeated on every move so the drawable follows the finger.
	 */
	private void touch_move(float x, float y) {
		mX = x;
		mY = y;

		if (!isElementAttr) {
			mArray[mCat][mPic].setBounds(
					(int) (mX - mArray[mCat][mPic].getIntrinsicWidth()* mRatioKoeff  / 2),
					(int) (mY - mArray[mCat][mPic].getIntrinsicHeight()* mRatioKoeff  / 2),
					(int) (mX + mArray[mCat][mPic].getIntrinsicWidth()* mRatioKoeff  / 2),
					(int) (mY + mArray[mCat][mPic].getIntrinsicHeight()* mRatioKoeff  / 2));
		} else {
			if (currAttr != null) {
				currAttr.setBounds((int) (mX - currAttr.getIntrinsicWidth() * mRatioKoeff / 2),
						(int) (mY - currAttr.getIntrinsicHeight() * mRatioKoeff / 2),
						(int) (mX + currAttr.getIntrinsicWidth() * mRatioKoeff / 2),
						(int) (mY + currAttr.getIntrinsicHeight() * mRatioKoeff / 2));
			}
		}
		Log.d(TAG, "x:" + x + " y:" + y);
	}

	private void touch_up() {
		Log.d(TAG, "touch_up");
	}

	/**
	 * Before each event, the newest attribute becomes currAttr, so in attribute mode only the most
	 * recently added one can be dragged. With an empty list, the lookup throws and is caught,
	 * leaving currAttr unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		try {
		if (isElementAttr&&attrs != null) {
			currAttr = attrs.get(attrs.size() - 1);
		}
		} catch (IndexOutOfBoundsException e) {
			Log.d(TAG,"error with attrs on touch");
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}

		// Returning true for every event, including ACTION_DOWN, keeps the gesture's move and up
		// events coming to this view.
		return true;
	}

	/**
	 * Appends a newly decoded copy of the attribute at index mPic, so one picture can be added
	 * several times. The copy has empty bounds until the next touch, which makes it currAttr and
	 * places it.
	 */
	void addAttr() {

		if (attrs == null) {
			attrs = new ArrayList<BitmapDrawable>();
		}
		attrs.add(new BitmapDrawable(BitmapFactory.decodeResource(r,
				mImageAttrsIds[mPic])));
		Log.d(TAG, "count of list is " + attrs.size());
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		// always draw background first so it stays on the bottom layer
		canvas.drawBitmap(mBackground, null, new Rect(0, 0, getWidth(),getHeight()), null);

		// Layers are drawn in row order and attributes after them, so later rows and newer
		// attributes cover earlier ones.
		for (LayerDrawable currDrawable : mLayers) {

			currDrawable.draw(canvas);
		}
		if (attrs != null) {
			for (BitmapDrawable currAttr : attrs) {

				currAttr.draw(canvas);
			}

		}
	}

	/**
	 * Callers set mBack first, then call this to decode that background and redraw.
	 */
	public void setNewBack() {
		mBackground = BitmapFactory.decodeResource(r, mImageBackIds[mBack]);
		invalidate();
	}

	/**
	 * Renders at (int)(1 / mRatioKoeff) times the view size, which is 2 at a ratio of 0.5. A
	 * 480×800 view yields a 960×1600 bitmap, and an element at 250,360 to 350,440 lands at 500,720
	 * to 700,880, its full 200×160 size. Elements with empty bounds map to empty rectangles and
	 * add nothing.
	 */
	public String saveCard() {
		Bitmap fon = Bitmap.createBitmap(getWidth()* (int) (1 / mRatioKoeff ),
				getHeight()* (int) (1 / mRatioKoeff ),
				android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canva = new Canvas(fon);
		int x = getWidth()* (int) ( 1 / mRatioKoeff );
		int y = getHeight()* (int) (1 / mRatioKoeff  );
		canva.drawBitmap(mBackground, null, new Rect(0, 0, x ,	y ), null);
		
		// Screen bounds are doubled to match the enlarged card canvas
		for (int i = 0; i < mLayers.length; i++) {
			for (BitmapDrawable bd : mArray[i]) {
				Rect tempRect = new Rect(bd.getBounds().left * 2,bd.getBounds().top * 2, bd.getBounds().right * 2,bd.getBounds().bottom * 2);
				canva.drawBitmap(bd.getBitmap(), null, tempRect, null);
			}
		}
		if (attrs != null) {
			for (BitmapDrawable bd : attrs) {

				Rect tempRect = new Rect(bd.getBounds().left * 2,bd.getBounds().top * 2, bd.getBounds().right * 2,bd.getBounds().bottom * 2);

				canva.drawBitmap(bd.getBitmap(), null, tempRect, null);
			}

		}
		String where = saveCurrentPicAndReturnFileName(fon);
		Log.d(TAG, "save in " + where);
		return where;
	}

	/**
	 * Writes the bitmap into a "clear" folder under external storage, naming it by the current
	 * time in milliseconds. Returns the absolute path, or null when opening or writing throws.
	 */
	private String saveCurrentPicAndReturnFileName(Bitmap temp) {
		String strFilename = String.valueOf(System.currentTimeMillis())	+".png";
		String nameDir = "clear";

		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + nameDir);
			// mkdirs returns false when the folder already exists, so only a fresh creation is
			// logged.
			if (dir.mkdirs()) {
				Log.d(TAG, "Directory " + nameDir + " created");
			}

			File file = new File(dir, strFilename);
			FileOutputStream output = new FileOutputStream(file);
			if (!file.exists()) {
				file.createNewFile();
			}
			// PNG is lossless, so the quality argument of 100 does not change the output.
			temp.compress(Bitmap.CompressFormat.PNG, 100, output);
			Log.d(TAG, "Saved with sdcard");
			output.close();
			return file.getAbsolutePath();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "Fuck! not found");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Fuck! Can't get access!");
		}
		return null;
	}
}
