/*
 * Hosts the sign-editing screen. It reads a file path from the launching intent and hands it to
 * the ViewSign in the layout. A font preview gallery and the plus, minus and delete buttons act on
 * that view. Text is typed into a managed dialog opened from the options menu and passed to the
 * view on OK. The menu's save and send items both ask the view to write the card and get a path
 * back; send then offers the saved image to another app through a chooser.
 */
package bel.droid.pumpkin.kit.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

public class Sign extends Activity {
	
	protected static final String TAG = "Sign";
	ViewSign mViewSign;
	Gallery mGalFont;
	/**
	 * Id of the managed text dialog: onOptionsItemSelected shows it and onCreateDialog builds it.
	 */
	private static final int ID_DIALOG_INPUT_TEXT = 1;
	/**
	 * Holds the last text confirmed in the dialog; it starts empty and is overwritten on each OK.
	 */
	String addText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Null when the intent carries no "path" extra; the value goes unchanged to init below.
		final String uriToFile = getIntent().getStringExtra("path");
		Log.d(TAG, "current path " + uriToFile);
		setContentView(R.layout.sign);
		
		// mViewSign must be assigned before the FontPreviewAdapter is built, because that adapter
		// copies mViewSign.mImageFontsIds when it is constructed.
		mViewSign = (ViewSign) findViewById(R.id.view_sign);
		// When init reports failure, the path is shown in a toast and the activity closes.
		// Returning here keeps the listeners below from being attached to a finishing screen.
		if (!mViewSign.init(getAssets(), uriToFile)) {
			Toast.makeText(this, "Can't open " + uriToFile, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mGalFont = (Gallery)findViewById(R.id.font_gallery);
		mGalFont.setAdapter(new FontPreviewAdapter(this));
		// The gallery position doubles as the font number: tapping the third preview sets
		// mFontNumber to 2, and invalidate makes the view redraw with it.
		mGalFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,	int position, long id) {
				mViewSign.mFontNumber = position;
				mViewSign.invalidate();
				Log.d(TAG, "current nfont number is " + position);
			}
		});

		// Plus, minus and delete only forward to the view, through incrFont, decrFont and
		// removeText.
		ImageView mButtonPlus = (ImageView)findViewById(R.id.Button_plus);
		
		mButtonPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mViewSign.incrFont();
			}
		});
		ImageView mButtonMinus = (ImageView)findViewById(R.id.Button_minus);
		mButtonMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewSign.decrFont();
			}
		});
		ImageView mButtonDel = (ImageView)findViewById(R.id.textdel);
		mButtonDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewSign.removeText();
			}
		});
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		// The activity caches the dialog returned here per id, so this runs again only after
		// removeDialog discards it.
		AlertDialog textDialog = null;
		AlertDialog.Builder builder = null;
		switch(id) {		
		case ID_DIALOG_INPUT_TEXT:			
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.input_dialog,	(ViewGroup) findViewById(R.id.root));
			final EditText text = (EditText)layout.findViewById(R.id.text_sign);
			// Prefilled default text; with select-all-on-focus, the first keystroke replaces it.
			text.setText("Happy Halloween");
			text.setSelectAllOnFocus(true);
			
			builder = new AlertDialog.Builder(this);
			builder.setView(layout);		
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK stores the typed text and passes it to the view. It then removes the
					// dialog, so the next showDialog builds a fresh one reset to the default text.
					addText = text.getText().toString();
					mViewSign.addText(addText);
					removeDialog(ID_DIALOG_INPUT_TEXT);
				}
			});
			// Cancel only shows a toast and leaves the dialog cached, so reopening shows it with
			// whatever was last typed.
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(getApplicationContext(), "Canceled",	Toast.LENGTH_LONG).show();
					}
				});			
		}
		textDialog = builder.create();
		return textDialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater(); 
		inflater.inflate(R.menu.menu_sign, menu);
		return true;			
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three handled items and false for any other, which leaves that item
		// to the framework.
		switch(item.getItemId())
		{
		case R.id.add_text:
			Log.d(TAG, "Show dialog");
			showDialog(ID_DIALOG_INPUT_TEXT);
			break;
		case R.id.save:
			Log.d(TAG, "Trying to only save");
			// saveCard returns the written file's path, or null on failure; only a non-null path
			// gets the success toast.
			String filename = mViewSign.saveCard();
			if (filename == null) {
				Toast.makeText(this, "Can't save the card",
						Toast.LENGTH_LONG).show();
				break;
			}
			Toast.makeText(this,"Saved in: " + filename, 4000).show();
			break;
		case R.id.send:
			Log.d(TAG, "will send");
			Log.d(TAG, "Trying to save and send");
			// Send saves first, so each send also leaves a new file on storage.
			String filePath = mViewSign.saveCard();			
			if (filePath == null) {
				Toast.makeText(this, "Can't save the card",
						Toast.LENGTH_LONG).show();
				break;
			}
			Log.d(TAG,"Path to file" + filePath);
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + filePath)), "Email"));
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Feeds the gallery one framed preview per entry in the view's font image ids; both item and
	 * id are simply the position.
	 */
	class FontPreviewAdapter extends BaseAdapter {
	    int mGalleryItemBackground;
	    private Context mContext;
	    
	    /**
	     * Read when the adapter is constructed, so it takes whatever mViewSign holds at that
	     * moment; getCount and getView both use it.
	     */
	    private Integer[] mImageIds = mViewSign.mImageFontsIds;

	    public FontPreviewAdapter(Context c) {
	        mContext = c;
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
	     * Builds a new ImageView on every call rather than reusing convertView, sized to wrap its
	     * image over the picture_frame background.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView = new ImageView(mContext);

	        imageView.setImageResource(mImageIds[position]);
	        imageView.setAdjustViewBounds(true);
	        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
	        imageView.setBackgroundResource(R.drawable.picture_frame);

	        return imageView;
	    }
	}
}
