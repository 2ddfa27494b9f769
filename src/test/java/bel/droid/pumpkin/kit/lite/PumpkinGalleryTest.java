/*
 * Writes PNG cards into the "clear" folder under external storage and opens PumpkinGallery with a
 * matching "type" extra. The tests check the adapter count, the switcher's picture after a tap and
 * the path handed to Sign. A second test covers a folder that does not exist.
 */
package bel.droid.pumpkin.kit.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PumpkinGalleryTest {

	private static PumpkinGallery open(String type) {
		return Robolectric.buildActivity(PumpkinGallery.class,
				new Intent().putExtra("type", type)).setup().get();
	}

	@Test
	public void listsSavedCardsShowsTheTappedOneAndSignsIt() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "clear");
		dir.mkdirs();
		// 1.png is 10x20 and 2.png is 20x20, so the shown drawable's width tells which file was
		// decoded.
		for (int i = 1; i <= 2; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"));
			Bitmap.createBitmap(10 * i, 20, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		PumpkinGallery gallery = open("clear");
		Gallery cards = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(2, cards.getAdapter().getCount());

		// After sorting, position 1 is 2.png, so an intrinsic width of 20 proves the tapped file
		// is the one shown.
		cards.performItemClick(null, 1, 1);
		ImageSwitcher switcher = (ImageSwitcher) gallery.findViewById(R.id.switcher);
		assertEquals(20, ((ImageView) switcher.getCurrentView()).getDrawable()
				.getIntrinsicWidth());

		shadowOf(gallery).clickMenuItem(R.id.sign);
		Intent sign = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Sign.class.getName(), sign.getComponent().getClassName());
		assertEquals(new File(dir, "2.png").getAbsolutePath(), sign.getStringExtra("path"));
	}

	@Test
	public void missingFolderGivesAnEmptyGalleryAndSignDoesNothing() {
		// No "signed" folder is created here, so listFiles returns null and the list stays empty.
		PumpkinGallery gallery = open("signed");
		assertEquals(0, ((Gallery) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
		shadowOf(gallery).clickMenuItem(R.id.sign);
		// With no card tapped, mChosen is null and the sign item starts nothing.
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}
}
