/*
 * Saves a 400x400 PNG filled with the single colour BACK and opens Sign on it. The tests then read
 * ViewSign's fields by reflection to check texts added through the add_text dialog: the default
 * text and font, placement by touch, size steps and deletion. They also check the saved and sent
 * card. Native graphics makes the saved card's pixels real, so the text can be found by scanning
 * for pixels that are not BACK.
 */
package bel.droid.pumpkin.kit.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Gallery;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignTest {

	/**
	 * The card is a single colour, and PNG at quality 100 is lossless, so the save test can treat
	 * any other pixel as text.
	 */
	private static final int BACK = Color.rgb(20, 40, 60);
	private Sign screen;
	private ViewSign view;

	@Before
	public void openSignOnA400PixelCard() throws Exception {
		File card = new File(Environment.getExternalStorageDirectory(), "card.png");
		Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(BACK);
		FileOutputStream out = new FileOutputStream(card);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		screen = Robolectric.buildActivity(Sign.class,
				new Intent().putExtra("path", card.getAbsolutePath())).setup().get();
		view = (ViewSign) screen.findViewById(R.id.view_sign);
	}

	/**
	 * getDeclaredField searches only the object's own class, not its superclasses.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private AlertDialog openDialog() {
		shadowOf(screen).clickMenuItem(R.id.add_text);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the button click posts before the assertions
		// execute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addText() {
		press(openDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aPictureThatCannotBeReadClosesTheScreenWithAMessage() {
		String missing = new File(Environment.getExternalStorageDirectory(), "gone.png").getPath();
		Sign closed = Robolectric.buildActivity(Sign.class,
				new Intent().putExtra("path", missing)).setup().get();
		// An unreadable path must finish the screen and name the path in the toast.
		assertTrue(closed.isFinishing());
		assertEquals("Can't open " + missing, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dialogOffersHappyHalloweenOkAddsItInTheChosenFontCancelAddsNothing()
			throws Exception {
		((Gallery) screen.findViewById(R.id.font_gallery)).performItemClick(null, 3, 3);

		AlertDialog dialog = openDialog();
		assertEquals("Happy Halloween",
				((EditText) dialog.findViewById(R.id.text_sign)).getText().toString());
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
		// The list stays null until a first text is added, and cancelling does not create it.
		assertNull(view.mSigns);

		addText();
		assertEquals(1, view.mSigns.size());
		Object sign = view.mSigns.get(0);
		assertEquals("Happy Halloween", field(sign, "mSign"));
		// Gallery position 3 must select the very font object stored at index 3 of mFacesArray.
		assertSame(((Object[]) field(view, "mFacesArray"))[3], field(sign, "mFont"));
	}

	@Test
	public void touchMovesTheNewestTextPlusAndMinusResizeItByThreeAndDelRemovesIt()
			throws Exception {
		addText();
		addText();
		Object older = view.mSigns.get(0), newest = view.mSigns.get(1);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
		assertEquals(50, field(newest, "mX"));
		assertEquals(60, field(newest, "mY"));
		// The touch moves only the newest text; the older one keeps its starting x of 100.
		assertEquals(100, field(older, "mX"));

		screen.findViewById(R.id.Button_plus).performClick();
		// Plus and minus each step the size by 3: from 25, one plus gives 28, then two minus give
		// 22.
		assertEquals(28f, field(newest, "mTextSize"));
		screen.findViewById(R.id.Button_minus).performClick();
		screen.findViewById(R.id.Button_minus).performClick();
		assertEquals(22f, field(newest, "mTextSize"));

		screen.findViewById(R.id.textdel).performClick();
		assertEquals(1, view.mSigns.size());
		// After the newest text is deleted, the older one becomes the one that touch moves.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 70, 80, 0));
		assertEquals(70, field(older, "mX"));
	}

	@Test
	public void saveWritesTheFullSizeCardWithTheTextScaledUp() {
		addText();
		shadowOf(screen).clickMenuItem(R.id.save);

		// This prefix has a colon, unlike Constructor's "Saved in ".
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved in: ".length()));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "signed"),
				saved.getParentFile());
		Bitmap card = BitmapFactory.decodeFile(saved.getPath());
		// The card keeps the source picture's full size rather than the view's size.
		assertEquals(400, card.getWidth());
		assertEquals(400, card.getHeight());
		// Shown at half size on the view, size 25 at (100,100) becomes size 50 with its
		// baseline at y 200 on the card.
		int textPixels = 0;
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				if (card.getPixel(x, y) != BACK) {
					// The band leaves room for glyph ascent above the baseline at 200 and a little
					// descent below it. A text pixel outside it means the scale or position was
					// wrong.
					assertTrue("text at y " + y, y > 140 && y < 220);
					textPixels++;
				}
			}
		}
		assertTrue(textPixels > 0);
	}

	@Test
	public void sendSavesAndOffersTheSignedCardToAShareChooser() {
		// Reuses Constructor's send check, expecting the card in the "signed" folder.
		ConstructorTest.assertSentCard(screen, "signed");
	}
}
