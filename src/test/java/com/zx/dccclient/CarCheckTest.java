/*
 * Exercises car identification against the stub server: QR pictures read through the camera.image
 * system property, NFC tags sent as NDEF intents, the evaluation form and the check history. Each
 * test boots a fresh application with its own device id, so history rows belong to that device
 * only. Answer runs the RFID task's onPostExecute directly to check how each reply is shown.
 * answer() waits for either a started car map or a toast, so toasts are reset before each check.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zx.clcwclient.asynctask.BaseRFIDAsyncTask;
import com.zx.dccclient.model.CarAuthenticate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Issue 8: car check by QR code and NFC tag, evaluation, check history, with the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CarCheckTest {

	@After
	public void noPicture() {
		// Clears the picture property, so a later camera screen cannot read a picture left by this
		// test.
		Host.closeMainScreens();
		System.clearProperty("camera.image");
	}

	@Test
	public void qrCodeShowsTheTaxiOrTheBusOnTheMap() throws Exception {
		// A device id used by this test only, keeping the checks of other tests out of its
		// history.
		Application app = device("860000000000801");
		MainActivity main = Host.start(new Intent(app, MainActivity.class));

		// In the stub data, codes starting ZX-V are taxis with their drivers and codes starting
		// ZX-B are buses.
		Activity taxi = scan(main, qr("ZX-V1005"));
		assertShows(taxi, "桂A56789", "南宁安吉出租车公司", "孙立师傅（主）", "450100200909", "吴东师傅（副）");
		LatLng at = marker(taxi);
		assertEquals(22.8330, at.latitude, 0.02); // the server's GPS point, moved to the map's datum
		assertEquals(108.3062, at.longitude, 0.02);

		Activity bus = scan(main, qr("ZX-B3201"));
		assertShows(bus, "32路", "桂A83201", "南宁公交集团");
		assertEquals(View.GONE, bus.findViewById(R.id.taxi_ll).getVisibility());
		// A bus is marked at the latLng of the CarAuthenticate the application now holds.
		assertEquals(((Location) app).getCa().latLng, marker(bus));
		// a bus whose company names no line
		CarAuthenticate noLine = new CarAuthenticate("B0", at, "桂A80000", "南宁公交集团", null, null, null, null, "1", "2");
		((Location) app).setCa(noLine);
		// Shows the reply without a request, and the car map opens with only the plate and the
		// company.
		new Answer(main).show(noLine);
		assertShows(Host.follow(main), "桂A80000", "南宁公交集团");

		// An unknown code opens no screen and shows the not-found toast.
		assertNull(scan(main, qr("ZX-V9999")));
		assertEquals("无法找到对应车辆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nfcTagOnTheMapScreensShowsTheCar() throws Exception {
		Application app = device("860000000000802");
		// NFC is reported as present for the map screens built below. Toasts are reset so answer()
		// waits for a new reply.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<TaxiActivity> taxiScreen = Robolectric.buildActivity(TaxiActivity.class).setup();
		ShadowToast.reset();
		// newIntent gives the tag to a screen that is already running.
		taxiScreen.newIntent(tag("ZX-V1004", "04A1B2C3D4E504"));
		assertShows(answer(taxiScreen.get()), "桂A45678", "南宁交运出租车公司", "赵志刚师傅（主）");

		ActivityController<CrossInfoActivity> cross = Robolectric.buildActivity(CrossInfoActivity.class).setup();
		ShadowToast.reset();
		cross.newIntent(tag("ZX-B0602", "04B2C3D4E5F602"));
		assertShows(answer(cross.get()), "6路", "桂A80602", "南宁公交集团");

		// the code of one car on the tag of another
		ShadowToast.reset();
		cross.newIntent(tag("ZX-B0602", "04B2C3D4E5F601"));
		assertNull(answer(cross.get()));
		assertEquals("此标签为非法标签", ShadowToast.getTextOfLatestToast());

		// a map screen that a tag started: coming back to it does not check that tag again
		ActivityController<TaxiActivity> started = Robolectric.buildActivity(TaxiActivity.class, tag("ZX-V1005", "04A1B2C3D4E505")).setup();
		assertShows(answer(started.get()), "桂A56789");
		ShadowToast.reset();
		// After a pause and resume the screen's first tag is not checked again. The next tag opens
		// the other car.
		started.pause().resume().newIntent(tag("ZX-V1004", "04A1B2C3D4E504"));
		assertShows(answer(started.get()), "桂A45678");
		// one that a tag with no NDEF message started still takes the tags read over it
		TaxiActivity blank = Robolectric.buildActivity(TaxiActivity.class, tag("", "04").setAction(NfcAdapter.ACTION_TECH_DISCOVERED)).setup().get();
		// The screen still enabled foreground dispatch for NFC.
		assertEquals(blank, shadowOf(NfcAdapter.getDefaultAdapter(blank)).getEnabledActivity());
	}

	@Test
	public void nfcTagThatStartsTheAppShowsTheCar() throws Exception {
		Application app = device("860000000000803");
		ShadowToast.reset();
		// The tag intent is pointed at the splash screen. Three seconds of looper time pass before
		// the started screens are read.
		Activity begin = Host.start(tag("ZX-V1006", "04A1B2C3D4E506").setClass(app, BeginActivity.class));
		Host.pass(3000);
		Intent next;
		do {
			// Skips the guide screens until the main screen's intent appears. The loop relies on
			// that intent being present.
			next = shadowOf(begin).getNextStartedActivity(); // past the guide of a first run
		} while (!next.getComponent().getClassName().equals(MainActivity.class.getName()));
		assertShows(answer(Host.start(next)), "桂A67890", "郑勇师傅（主）");

		// another tag read over the splash is the one checked
		ActivityController<BeginActivity> again = Robolectric.buildActivity(BeginActivity.class, tag("ZX-V1006", "04A1B2C3D4E506")).setup();
		again.pause().newIntent(tag("ZX-V1005", "04A1B2C3D4E505")).resume(); // as Android delivers it
		Host.pass(3000);
		assertShows(answer(Host.start(shadowOf(again.get()).getNextStartedActivity())), "桂A56789");
	}

	@Test
	public void evaluationPostsTheChosenItemsForTheCar() throws Exception {
		Application app = device("860000000000804");
		MainActivity main = Host.start(new Intent(app, MainActivity.class));
		Activity map = scan(main, qr("ZX-V1002"));
		map.findViewById(R.id.evaluation_btn).performClick();
		Activity eval = Host.follow(map);
		assertShows(eval, "桂A23456");
		// The items dialog appears in the background. A taxi gets five items.
		Host.until("the evaluation items", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) items.findViewById(R.id.listView);
		assertEquals("服务态度好", list.getAdapter().getItem(0)); // the taxi's items, not the bus's
		assertEquals(5, list.getAdapter().getCount());
		items.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // nothing chosen yet

		eval.findViewById(R.id.btn_valuationcontent).performClick();
		// Submitting before any item is chosen shows a toast.
		assertEquals("请先选择车辆评价项", ShadowToast.getTextOfLatestToast());

		eval.findViewById(R.id.btn_right).performClick(); // the list is kept: the picker opens again
		items = ShadowAlertDialog.getLatestAlertDialog();
		list = (ListView) items.findViewById(R.id.listView);
		// Items 1 and 2 are ticked, and each is shown as a bulleted line ending in a newline.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		items.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("●车内整洁\n●绕路\n", ((TextView) eval.findViewById(R.id.tv_item)).getText().toString());
		((EditText) eval.findViewById(R.id.et_complaint)).setText("司机绕了远路");
		eval.findViewById(R.id.btn_valuationcontent).performClick();
		// After the success toast and one more second, the form finishes itself.
		Host.until("the evaluation answer", () -> "该车辆评价内容上传成功！感谢您的本次评价".equals(ShadowToast.getTextOfLatestToast()));
		Host.pass(1000);
		assertTrue(eval.isFinishing());
	}

	@Test
	public void historyListsThisDevicesChecks() throws Exception {
		Application app = device("860000000000805");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		assertShows(scan(main, qr("ZX-V1003")), "桂A34567");
		ShadowToast.reset();
		// A tag delivered to the main screen also counts as a check for this device.
		c.newIntent(tag("ZX-B1001", "04B2C3D4E5F603"));
		assertShows(answer(main), "桂A81001");

		Activity history = openHistory(main);
		// Each history row shows the plate, company and line, and the method used. The placeholder
		// picture is hidden while rows exist.
		assertShows(history, "桂A81001", "南宁公交集团 10路", "NFC", "桂A34567", "南宁市出租汽车公司", "二维码");
		assertEquals(View.GONE, history.findViewById(R.id.car_image).getVisibility());

		// A new device id sees an empty history and the placeholder picture.
		device("860000000000806");
		history = openHistory(main);
		assertEquals(0, ((ListView) history.findViewById(R.id.lv_car_discriminate_empty)).getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.car_image).getVisibility());
	}

	@Test
	public void replyCodesAndUnreadablePictures() throws Exception {
		Application app = device("860000000000807");
		MainActivity main = Host.start(new Intent(app, MainActivity.class));
		File blank = File.createTempFile("blank", ".png");
		blank.deleteOnExit();
		// A black 120 by 120 picture holds no code, so the camera shows its message and sets no
		// result.
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
		System.setProperty("camera.image", blank.getPath());
		main.findViewById(R.id.iv_discriminate).performClick();
		Activity camera = Host.follow(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(camera, "未识别到二维码，请按返回键退出");
		assertNull(shadowOf(camera).getResultIntent());

		// the check's answer codes: 0 busy, 2 illegal tag, 3 no such car, none at all = network
		String[][] answers = { { "0", "服务器正忙，无法获取信息" }, { "2", "此标签为非法标签" }, { "3", "无法找到对应车辆" } };
		// Each code gives its own toast, and none of them opens a screen.
		for (String[] a : answers) {
			new Answer(main).show(new CarAuthenticate(null, null, null, null, null, null, null, null, a[0], null));
			assertEquals(a[1], ShadowToast.getTextOfLatestToast());
		}
		// A null reply shows the network toast.
		new Answer(main).show(null);
		assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** The RFID task's answer step, as its onPostExecute runs it on the main thread. */
	private static final class Answer extends BaseRFIDAsyncTask {
		Answer(Activity activity) {
			// Passes the activity, the application as Location, two empty strings and Host.IMEI to
			// the task.
			super(activity, (Location) activity.getApplication(), "", "", Host.IMEI);
		}

		void show(CarAuthenticate ca) {
			onPostExecute(ca);
		}
	}

	private static Application device(String imei) {
		Application app = Host.boot();
		// Boots a fresh application and sets the device id that TelephonyManager reports.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		return app;
	}

	/** Taps the car-check tile, lets the camera read the picture and hands its result back. */
	private static Activity scan(MainActivity main, File picture) {
		System.setProperty("camera.image", picture.getPath());
		ShadowToast.reset();
		main.findViewById(R.id.iv_discriminate).performClick();
		Intent toCamera = shadowOf(main).getNextStartedActivity();
		// The camera is built from the exact intent main started. Idling the main looper lets it
		// read the picture and finish, and its result then goes back to main as RESULT_OK.
		Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
		shadowOf(main).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		return answer(main);
	}

	/** Waits for the check's answer: the car map it opens, or null when it shows a toast. */
	private static Activity answer(Activity from) {
		Host.until("the car check", () -> shadowOf(from).peekNextStartedActivity() != null
				|| ShadowToast.shownToastCount() > 0);
		// Peeks at the next started intent so the intent is still there for Host.follow to take.
		return shadowOf(from).peekNextStartedActivity() == null ? null : Host.follow(from);
	}

	private static Activity openHistory(MainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Menu position 8 opens the check history.
		menu.performItemClick(null, 8, 8);
		Activity history = Host.follow(main);
		ListView list = (ListView) history.findViewById(R.id.lv_car_discriminate_empty);
		Host.until("the check history", () -> list.getAdapter() != null);
		return history;
	}

	private static LatLng marker(Activity map) {
		MapView view = (MapView) map.findViewById(R.id.car_map);
		// The car's marker is the first overlay on the map.
		return ((Marker) view.getMap().getOverlays().get(0)).getPosition();
	}

	private static void assertShows(Activity activity, String... texts) {
		// Idles the main looper, then requires every expected text somewhere under the decor view,
		// in any order. A failure message lists all texts shown.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = Host.texts(activity.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
	}

	private static Intent tag(String code, String hexId) {
		// Reads the hex id two characters per byte, so "0A1B" becomes the bytes 0x0A and 0x1B.
		byte[] id = new byte[hexId.length() / 2];
		for (int i = 0; i < id.length; i++) {
			id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
		}
		// A mock tag with NDEF as its only technology. The intent carries one message holding a
		// single text record in language "zh" with the car code.
		Tag tag = Tag.createMockTag(id, new int[] { TagTechnology.NDEF }, new Bundle[] { new Bundle() }, 0L);
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
						new Parcelable[] { new NdefMessage(NdefRecord.createTextRecord("zh", code)) });
	}

	private static File qr(String text) throws Exception {
		// A 200 by 200 code drawn black on white into a temporary PNG file, which is deleted when
		// the JVM exits.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		File file = File.createTempFile("carqr", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return file;
	}
}
