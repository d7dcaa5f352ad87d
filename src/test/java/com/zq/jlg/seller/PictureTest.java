/*
 * Checks the picture path of a product. ProductInfoEditIconActivity crops a photo passed as its
 * data extra and hands JPEG bytes to ShowCutImageActivity as the bitmap extra. That screen uploads
 * them and returns a file id as the icon extra. Native graphics mode is on so that pixels drawn
 * and decoded are real. Activity results are not delivered by themselves here, so the second test
 * passes each result intent back by hand, first from the show screen to the crop screen and then
 * from the crop screen to the form.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import com.zq.core.network.ApiRequestService;
import com.zq.core.network.URL_DEF;
import com.zq.jlg.seller.activity.store.ProductInfoEditIconActivity;
import com.zq.jlg.seller.activity.store.ProductInfoSaveActivity;
import com.zq.jlg.seller.activity.store.ShowCutImageActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** A picture taken, cropped to the frame, uploaded, returned to the form and served back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends AppTestBase {

	/** a 900 x 600 photo: red on the left third, green in the middle, blue on the right */
	private static Bitmap photo() {
		// Filled pixel by pixel: columns 0 to 299 are red, 300 to 599 green and 600 to 899 blue,
		// across all 600 rows.
		Bitmap b = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 900; x++) {
			for (int y = 0; y < 600; y++) {
				b.setPixel(x, y, x < 300 ? Color.RED : x < 600 ? Color.GREEN : Color.BLUE);
			}
		}
		return b;
	}

	@Test
	public void cropGivesTheSquareOfTheFrame() throws Exception {
		loginAsSeller();
		ProductInfoEditIconActivity crop = start(ProductInfoEditIconActivity.class,
				new Intent(app, ProductInfoEditIconActivity.class).putExtra("data", photo()));
		// The right button ends the crop and starts the show screen with the cut JPEG.
		crop.findViewById(R.id.right_btn).performClick();
		Intent show = nextStarted();
		assertEquals(ShowCutImageActivity.class.getName(), show.getComponent().getClassName());
		byte[] jpeg = show.getByteArrayExtra("bitmap");
		Bitmap cut = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(cut.getWidth(), cut.getHeight());
		// the photo covers the centred frame by its height: the frame shows the green middle
		int centre = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
		// A tolerance of 40 per channel allows for JPEG compression shifting the decoded colour.
		assertEquals(255, Color.green(centre), 40);
		assertEquals(0, Color.red(centre), 40);
	}

	@Test
	public void pictureIsUploadedReturnedToTheProductAndServed() throws Exception {
		loginAsSeller();
		ProductInfoSaveActivity form = start(ProductInfoSaveActivity.class,
				new Intent(app, ProductInfoSaveActivity.class).putExtra("productId", "p-pear"));
		// Tapping the icon opens a choice list. Item 1 starts the camera capture, and the photo
		// comes back as its data extra.
		form.findViewById(R.id.icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo()));

		Intent cropIntent = nextStarted();
		ProductInfoEditIconActivity crop = start(ProductInfoEditIconActivity.class, cropIntent);
		crop.findViewById(R.id.right_btn).performClick();
		Intent showIntent = nextStarted();
		final ShowCutImageActivity show = start(ShowCutImageActivity.class, showIntent);
		show.findViewById(R.id.ok).performClick();
		// The upload finishes asynchronously, so the test waits for the show screen to finish
		// before reading its result.
		waitFor("the upload", () -> show.isFinishing());
		Intent uploaded = shadowOf(show).getResultIntent();
		String fileId = uploaded.getStringExtra("icon");
		assertNotNull(fileId);

		// Results go back in this order: the upload result to the crop screen, then the crop
		// screen's result to the form. The form then saves the file id as the product's icon.
		shadowOf(crop).receiveResult(showIntent, Activity.RESULT_OK, uploaded);
		shadowOf(form).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		waitFor("the product's picture", () -> fileId.equals(server.data.record("products", "_id", "p-pear").getString("icon")));

		// The file id is fetched back through the image URL. The served picture's width must match
		// the width of the cropped JPEG that was sent.
		Bitmap served = ApiRequestService.getHttpBitmap(URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + fileId);
		byte[] sent = showIntent.getByteArrayExtra("bitmap");
		assertEquals(BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth(), served.getWidth());
	}
}
