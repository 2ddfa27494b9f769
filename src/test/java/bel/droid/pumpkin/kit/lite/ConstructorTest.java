/*
 * Drives the Constructor activity under Robolectric with native graphics, so drawing the
 * view_pumpkin view into a bitmap yields real pixels. Helpers pick gallery items, send a
 * touch-down to the canvas, read a drawn pixel and take a drawable's centre pixel as its colour.
 * Comparing these checks that backgrounds, parts and attributes appear where they were touched and
 * in separate layers. Other tests follow the banner unlock through pause and resume toasts, and
 * check the files and intents produced by the save, send and add-text menu items.
 */
package bel.droid.pumpkin.kit.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConstructorTest {

	/**
	 * Kept so that tests can pause and resume the activity to trigger the banner check.
	 */
	private ActivityController<Constructor> controller;
	private Constructor screen;
	private View canvas;

	@Before
	public void openConstructor() throws Exception {
		// The ad flags are static and would carry an unlock from one test into the next.
		for (String flag : new String[] { "isAdClicked", "isAdAccept" }) {
			Field field = Constructor.class.getDeclaredField(flag);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
		// setup runs create, start and resume and makes the window visible, so the canvas has a
		// laid-out size before pixel() reads it.
		controller = Robolectric.buildActivity(Constructor.class).setup();
		screen = controller.get();
		canvas = screen.findViewById(R.id.view_pumpkin);
	}

	/**
	 * The click carries no view, and the position doubles as the id.
	 */
	private void pick(int galleryId, int position) {
		((Gallery) screen.findViewById(galleryId)).performItemClick(null, position, position);
	}

	private void touch(float x, float y) {
		// Only a touch-down is sent, at time 0 with no meta state; no up event follows.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private int pixel(int x, int y) {
		// Redraws the canvas into a fresh bitmap on each call, so it reflects every change made
		// since the last read. It needs a non-zero view size, or createBitmap throws.
		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		return shown.getPixel(x, y);
	}

	private int colour(int drawable) {
		Bitmap picture = BitmapFactory.decodeResource(screen.getResources(), drawable);
		// The picture's centre pixel stands for its colour, so matches hold only where a part's
		// drawn pixel equals that centre colour.
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}

	@Test
	public void tappedBackgroundBecomesTheCanvasAndCategoryZeroBringsThePreviewsBack() {
		// Bottom positions map to bac drawables counting from 1: position 3 is bac4 and position 5
		// is bac6.
		pick(R.id.Gallery_bottom, 3);
		assertEquals(colour(R.drawable.bac4), pixel(10, 10));

		// Category 1 switches the bottom list to five heads. Category 0 must then restore the
		// seven background previews.
		pick(R.id.Gallery_top, 1);
		pick(R.id.Gallery_top, 0);
		assertEquals(7, ((Gallery) screen.findViewById(R.id.Gallery_bottom)).getAdapter().getCount());
		pick(R.id.Gallery_bottom, 5);
		assertEquals(colour(R.drawable.bac6), pixel(10, 10));
	}

	@Test
	public void partLandsCentredOnTheTouchAtHalfSizeInItsOwnLayerAndMinusHidesIt() {
		int back = colour(R.drawable.bac1), head = colour(R.drawable.h3);
		pick(R.id.Gallery_top, 1);
		assertEquals(5, ((Gallery) screen.findViewById(R.id.Gallery_bottom)).getAdapter().getCount());
		pick(R.id.Gallery_bottom, 2);
		touch(150, 120);
		// h3 is 240x200: at half size it spans 90..210 and 70..170
		assertEquals(head, pixel(150, 120));
		// With h3 at 240x200 drawn at half size, it is 120x100 and centred on (150,120). The
		// probes sit 3 pixels inside and outside its top edge (70) and left edge (90).
		assertEquals(head, pixel(150, 73));
		assertEquals(back, pixel(150, 67));
		assertEquals(head, pixel(93, 120));
		assertEquals(back, pixel(87, 120));

		// Category 3's first item draws e6 in a new layer. The head still shows at x 110, which
		// lies inside 90..210, proving e6 did not replace it.
		pick(R.id.Gallery_top, 3);
		pick(R.id.Gallery_bottom, 0);
		touch(150, 120);
		assertEquals(colour(R.drawable.e6), pixel(150, 120));
		assertEquals(head, pixel(110, 120));

		// Minus hides the newest layer, the e6 one, so the head shows again at the centre.
		screen.findViewById(R.id.Button_minus).performClick();
		assertEquals(head, pixel(150, 120));
	}

	@Test
	public void attributesStayLockedUntilTheBannerWasTappedLongEnough() {
		// Category 7 holds the attributes. While locked, picking it only shows the toast and
		// leaves plus hidden.
		pick(R.id.Gallery_top, 7);
		assertEquals("Please, click on the banner below, and wait few seconds to unlock the awesome attributes",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, screen.plus.getVisibility());

		screen.findViewById(R.id.ad).performClick();
		// An immediate pause and resume is too short a gap after the banner tap, so the check
		// fails.
		controller.pause().resume();
		assertEquals("Sorry, not enough, try again", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, screen.plus.getVisibility());

		// A failed check needs a new tap on the banner before the next one.
		ShadowToast.reset();
		controller.pause().resume();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void bannerTapAndLongPauseUnlockPlusWhichAddsAttributesThatTouchAndMinusActOn()
			throws Exception {
		int back = colour(R.drawable.bac1);
		screen.findViewById(R.id.ad).performClick();
		controller.pause();
		// The check measures real elapsed time between pause and resume, so the test really waits
		// 8.1 seconds.
		Thread.sleep(8100);
		controller.resume();
		assertEquals("Thank you, attributes are unlocked now", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.plus.getVisibility());

		pick(R.id.Gallery_top, 7);
		// Once unlocked, category 7 lists seven attributes.
		assertEquals(7, ((Gallery) screen.findViewById(R.id.Gallery_bottom)).getAdapter().getCount());
		pick(R.id.Gallery_bottom, 5);
		// Each attribute needs its own plus press before the touch that places it. Here position 5
		// draws as a13 and position 0 as a1.
		screen.plus.performClick();
		touch(100, 100);
		pick(R.id.Gallery_bottom, 0);
		screen.plus.performClick();
		touch(200, 150);
		assertEquals(colour(R.drawable.a13), pixel(100, 100));
		assertEquals(colour(R.drawable.a1), pixel(200, 150));

		// Minus removes the newest attribute; touch then moves the one before it.
		screen.findViewById(R.id.Button_minus).performClick();
		assertEquals(back, pixel(200, 150));
		touch(60, 60);
		assertEquals(colour(R.drawable.a13), pixel(60, 60));
		assertEquals(back, pixel(100, 100));
	}

	@Test
	public void saveWritesACardOfTwiceTheViewSizeAndOpensTheGallery() {
		pick(R.id.Gallery_top, 1);
		touch(150, 120);
		shadowOf(screen).clickMenuItem(R.id.save);

		// The file path is taken from the toast after the "Saved in " prefix, so the test depends
		// on that exact wording.
		File card = new File(ShadowToast.getTextOfLatestToast().substring("Saved in ".length()));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "clear"), card.getParentFile());
		Bitmap saved = BitmapFactory.decodeFile(card.getPath());
		assertEquals(2 * canvas.getWidth(), saved.getWidth());
		assertEquals(2 * canvas.getHeight(), saved.getHeight());
		// The touch at (150,120) doubles to (300,240) on the saved card, where h1's centre lands.
		assertEquals(colour(R.drawable.h1), saved.getPixel(300, 240));

		// After saving, Constructor opens the gallery on the "clear" folder and finishes itself.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PumpkinGallery.class.getName(), next.getComponent().getClassName());
		assertEquals("clear", next.getStringExtra("type"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sendSavesAndOffersTheCardToAShareChooser() {
		assertSentCard(screen, "clear");
		assertTrue(screen.isFinishing());
	}

	/** Menu send: the card is saved in folder, then offered to a chooser for ACTION_SEND. */
	static void assertSentCard(Activity screen, String folder) {
		// Static so that SignTest can reuse it with the "signed" folder.
		shadowOf(screen).clickMenuItem(R.id.send);

		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// Treats the stream Uri's path as a file path, which holds only for a file Uri. Only the
		// parent folder's name is checked.
		File card = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(folder, card.getParentFile().getName());
		assertTrue(card.isFile());
	}

	@Test
	public void addTextSavesAndOpensSignWithTheCard() {
		// Add text saves the card first, then hands its path to Sign.
		shadowOf(screen).clickMenuItem(R.id.add_text);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Sign.class.getName(), next.getComponent().getClassName());
		File card = new File(next.getStringExtra("path"));
		assertEquals("clear", card.getParentFile().getName());
		assertTrue(card.isFile());
		assertTrue(screen.isFinishing());
	}
}
