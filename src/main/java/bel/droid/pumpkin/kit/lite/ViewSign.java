/*
 * Places text captions on a picture loaded from a file and saves the combined image as a PNG. init
 * decodes the picture, loads ten asset typefaces and computes a view-to-bitmap scale factor; it
 * must run before the view draws or captions are added, since those steps use its fields. addText
 * appends a caption in the font at mFontNumber and makes it current; touches move the current
 * caption, and the size and remove calls act on it. saveCard redraws every caption onto a
 * full-size copy of the picture, dividing positions and sizes by the scale factor, and writes the
 * result to external storage.
 */
package bel.droid.pumpkin.kit.lite;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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

public class ViewSign extends View {
	private Bitmap fon;	
	private Paint tPaint;
	private Typeface[] mFacesArray;
	private static final String TAG = "ViewSign";
	private Rect bounds;
	/**
	 * Drawable ids listed in the same order as the typefaces loaded in init, so a position chosen
	 * from this array can serve as mFontNumber.
	 */
	public final Integer[] mImageFontsIds = {R.drawable.skazka,R.drawable.choc,
		R.drawable.ufh,R.drawable.sehnsucht,
		R.drawable.acad,R.drawable.jacob,
		R.drawable.lunacymore,R.drawable.hallown,
		R.drawable.tangomacabre,R.drawable.grunge};
	
	/**
	 * Index into mFacesArray for the next caption added; it must be 0 to 9 or the SignText
	 * constructor throws.
	 */
	public int mFontNumber;
	/**
	 * Stays null until the first addText, so every reader checks it for null first.
	 */
	public ArrayList<SignText> mSigns;
	private float mRatioKoeff;
	/**
	 * Caption that touches and size changes act on, normally the newest one.
	 */
	private SignText mCurrSign;
	
	/**
	 * mX and mY are view coordinates of the text's horizontal centre and baseline, because the
	 * paint aligns text to the centre.
	 */
	private class SignText {
		public String mSign = "";
		public int mX = 100;
		public int mY = 100;
		public float mTextSize = 25;
		public Typeface mFont;		
		
		public SignText(String text,int iFont) {
			mSign = text;	
			mFont = mFacesArray[iFont];
		}
		public void setFont(int i) {
			mFont = mFacesArray[i];
		}
		public void move(float x,float y) {
			mX = (int) x;
			mY = (int) y; 
		}
	}
		
	public ViewSign(Context context, AttributeSet attrs) {
		super(context,attrs);
	}	
	
	
	
	boolean init(AssetManager mgr,String path) {		
		
		fon = BitmapFactory.decodeFile(path);	
		
	if (fon!=null) {
		Log.d(TAG,"bit created");
	} else {
		Log.d(TAG,"no picture at "+path);
		return false;
	}
		mFacesArray = new Typeface[10];
		mFacesArray[0] = Typeface.createFromAsset(mgr,"fonts/skazka.ttf");
		mFacesArray[1] = Typeface.createFromAsset(mgr, "fonts/choc.ttf");
		mFacesArray[2] = Typeface.createFromAsset(mgr, "fonts/ufh.ttf");
		mFacesArray[3] = Typeface.createFromAsset(mgr, "fonts/sehnsucht.ttf");
		mFacesArray[4] = Typeface.createFromAsset(mgr, "fonts/acad.ttf");
		mFacesArray[5] = Typeface.createFromAsset(mgr, "fonts/jacob.ttf");
		mFacesArray[6] = Typeface.createFromAsset(mgr, "fonts/lunacymore.ttf");
		mFacesArray[7] = Typeface.createFromAsset(mgr, "fonts/hallown.ttf");
		mFacesArray[8] = Typeface.createFromAsset(mgr, "fonts/tangomacabre.ttf");
		mFacesArray[9] = Typeface.createFromAsset(mgr, "fonts/grunge.ttf");
		
		
		tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tPaint.setColor(Color.WHITE);
		
		tPaint.setTextAlign(Paint.Align.CENTER); 
		
		// Fits the picture to the view height: a view 800 px high and a picture 1600 px high give
		// 0.5, so a 1200 px wide picture is drawn 600 px wide. Before layout getHeight is 0, so
		// the fallback 0.5 is used.
		mRatioKoeff = getHeight()/ (float)fon.getHeight();
		if (mRatioKoeff==0) {
			mRatioKoeff = 0.5f;
			Log.d(TAG,"ratio rescued");
		} else {Log.d(TAG,"grats"+mRatioKoeff);}
		
		bounds = new Rect(0,0,(int) (fon.getWidth() * mRatioKoeff),(int)(fon.getHeight() * mRatioKoeff));
		Log.d(TAG,"We have rect with l"+bounds.left+" t"+bounds.top+" r"+bounds.right+" b"+bounds.bottom);
		return true;
	}
	
	float mX, mY;
	@Override
	public boolean onTouchEvent(MotionEvent e) {				
	      float x = e.getX();
	      float y = e.getY();
	      if (mSigns != null) {
	    	  mCurrSign.move(x, y);    	  
	    	  invalidate();
	      }
	      return true;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);						
		// A null source rect stretches the whole bitmap into bounds.
		canvas.drawBitmap(fon, null, bounds, null);
		
		if (mSigns != null) {
			for (SignText t : mSigns) {
				tPaint.setTypeface(t.mFont);
				tPaint.setTextSize(t.mTextSize);
				canvas.drawText(t.mSign, t.mX, t.mY, tPaint);		
			}		
		}		
	}	
	
	void addText(String s) {
		if (mSigns == null) {
			mSigns = new ArrayList<ViewSign.SignText>();
		};
		
		mSigns.add(new SignText(s, mFontNumber));
		mCurrSign = mSigns.get(mSigns.size()-1);
		invalidate();
		Log.d(TAG,"Added, count of list is "+mSigns.size()); 
	};
	
	void removeText() {
		try {
			if (mSigns != null) {										
				// Drops the newest caption and makes the one before it current; once the list is
				// empty, the IndexOutOfBoundsException is caught and mCurrSign keeps its old
				// value.
				mSigns.remove(mSigns.size()-1);
				mCurrSign = mSigns.get(mSigns.size()-1);							
			}	
		} catch(IndexOutOfBoundsException e) {
			Log.d(TAG,"Caucht ");
		}
		invalidate();
		Log.d(TAG,"Removed, count of list is "+(mSigns != null ? mSigns.size() : 0));
	}
	
	void incrFont() {
		if (mCurrSign !=null) {
			mCurrSign.mTextSize += 3;			
			invalidate();
		}
	}
	void decrFont() {
		if (mCurrSign !=null) {
			// Steps of 3 with no lower bound on the size.
			mCurrSign.mTextSize -= 3;
			invalidate();
		}
	}
	
	public String  saveCard() {
		Bitmap mutCopy = fon.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas canva = new Canvas(mutCopy);
		
		if (mSigns != null) {
			// scale text from view coordinates back to full bitmap size
			for (SignText t : mSigns) {
				tPaint.setTypeface(t.mFont);
				// Dividing by the ratio maps view coordinates to bitmap pixels: at 0.5, a caption
				// at (100,150) with size 25 is drawn at (200,300) with size 50.
				tPaint.setTextSize(t.mTextSize * (1/mRatioKoeff));
				canva.drawText(t.mSign, (int) (t.mX*(1/mRatioKoeff)), (int)(t.mY*(1/mRatioKoeff)), tPaint);	
			}
		}
		
		String where = saveCurrentPicAndReturnFileName(mutCopy);
		// Only the copy is freed; fon stays in use for drawing.
		mutCopy.recycle();		
		Log.d(TAG, "save in "+where);
		return where;
	}
	
		
	private String saveCurrentPicAndReturnFileName(Bitmap temp) {		
		// The current time in milliseconds names the file, so saves made in different milliseconds
		// get distinct names.
		String strFilename = "" + System.currentTimeMillis() + ".png";
		String dirName = "signed";
		try {
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + dirName);
			// mkdirs returns false when the directory already exists, and saving goes on
			// regardless.
			if(dir.mkdirs())
				Log.d(TAG, "Directory "+dirName+" created");
			File fileToSave = new File(dir , strFilename);
			FileOutputStream outStream = new FileOutputStream(fileToSave);
			
			if (!fileToSave.exists())  {				
				fileToSave.createNewFile();				
			}
			// PNG is lossless, so the quality value of 100 has no effect.
			temp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			Log.d(TAG, "Saved with sdcard");
			outStream.close();
			return fileToSave.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "Fuck! not found");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Fuck! Can't get access!");
		}
		// Null tells the caller that the save failed.
		return null;

	}
	


}
