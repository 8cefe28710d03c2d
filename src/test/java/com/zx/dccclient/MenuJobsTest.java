/*
 * Checks what each slide-menu row does on its own: the about page, the share chooser, the download
 * QR page, the common information screens, the launcher shortcut and the offline map download.
 * Each test opens the main screen with MainScreen, taps a row by index (0 about, 1 share, 2 QR
 * code, 9 common information, 10 shortcut, 11 offline map) and uses Host.follow to start the
 * activity the tapped screen just asked for. The share text and the QR picture must carry the same
 * download address, held once in DOWNLOAD_URL. The shortcut test reads the broadcasts the
 * application sent, and the offline-map test advances the main looper's clock to watch row 11's
 * percentage.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 13: the slide menu's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/**
	 * The address the share text must end with and the QR picture and its caption must equal,
	 * character for character.
	 */
	private static final String DOWNLOAD_URL = "http://apps.example/app/";

	@After
	public void closeMainScreens() {
		Host.closeMainScreens();
	}

	@Test
	public void aboutShowsAppNameAndManifestVersion() throws Exception {
		MainActivity main = MainScreen.open();
		MainScreen.menu(main, 0);
		Activity about = Host.follow(main);
		// The version comes from the installed package, so the about screen is checked against the
		// manifest's versionName rather than a fixed string.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		List<String> texts = Host.texts(about.getWindow().getDecorView());
		// The collected texts are the failure message, so a miss shows what the screen did show.
		assertTrue(texts.toString(), texts.contains("城市交通"));
		assertTrue(texts.toString(), texts.contains("版本号：" + version));
	}

	@Test
	public void shareOpensChooserWithShareText() {
		MainActivity main = MainScreen.open();
		MainScreen.menu(main, 1);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("好友分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		// The actual send intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("嗨，我正在使用") && text.endsWith(DOWNLOAD_URL));
	}

	/** The picture shown decodes to the download address, the one the share text gives. */
	@Test
	public void downloadQrCodeDecodesToDownloadAddress() throws Exception {
		MainActivity main = MainScreen.open();
		MainScreen.menu(main, 2);
		Activity scan = Host.follow(main);
		// The cast assumes the QR view holds a BitmapDrawable; any other drawable fails the test
		// with a ClassCastException.
		Bitmap picture = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.scan_qrcode)).getDrawable())
				.getBitmap();
		int w = picture.getWidth();
		int h = picture.getHeight();
		int[] pixels = new int[w * h];
		// getPixels fills one ARGB int per pixel, row by row with stride w; a 300 by 300 picture
		// gives 90000 ints.
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		// RGBLuminanceSource turns the pixels into brightness, HybridBinarizer into black and
		// white, and QRCodeReader decodes one code; it throws when none is found, so the test
		// declares throws Exception.
		String decoded = new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		assertEquals(DOWNLOAD_URL, decoded);
		assertEquals(DOWNLOAD_URL, ((TextView) scan.findViewById(R.id.scan_url)).getText().toString());
	}

	@Test
	public void commonInformationOpensItsThreeScreens() {
		MainActivity main = MainScreen.open();
		MainScreen.menu(main, 9);
		InformationSetActivity info = Host.follow(main);
		int[] rows = { R.id.info_common_address, R.id.info_common_busline, R.id.info_common_crossinfo };
		Class<?>[] screens = { CommonAddressActivity.class, CommonBusLineActivity.class,
				CommonCrossInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			// Each row is followed right after its click, so the queue holds the one screen that
			// row started.
			Activity opened = Host.follow(info);
			assertEquals(screens[i], opened.getClass());
			assertFalse(opened.isFinishing());
		}
		// Back closes the information screen.
		info.findViewById(R.id.btn_checkticket_back).performClick();
		assertTrue(info.isFinishing());
	}

	/** "创建" sends the launcher's install-shortcut broadcast; "取消" sends nothing. */
	@Test
	public void shortcutSentOnCreateOnly() {
		MainActivity main = MainScreen.open();
		MainScreen.menu(main, 10);
		MainScreen.dialogButton("取消");
		assertNull(MainScreen.dialogTitle());
		// Cancel dismisses the dialog and leaves no install-shortcut broadcast.
		assertTrue(shortcuts().isEmpty());

		MainScreen.menu(main, 10);
		assertEquals("创建快捷方式", MainScreen.dialogTitle());
		MainScreen.dialogButton("创建");
		assertNull(MainScreen.dialogTitle());
		List<Intent> sent = shortcuts();
		// Exactly one broadcast after create, the only one, which with the empty check above shows
		// that cancel sent none.
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		assertEquals("城市交通", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// ShortcutIconResource carries the resource's full name, so the launcher icon is compared
		// by name.
		assertEquals(main.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The shortcut starts the app through BeginActivity, the same entry the launcher uses.
		assertEquals(BeginActivity.class.getName(), launch.getComponent().getClassName());
	}

	/** "取消" starts nothing; "开始下载" shows progress in row 11 and imports at 100%; once only. */
	@Test
	public void offlineMapDownloadsOnceWithProgress() {
		MainActivity main = MainScreen.open();
		MainScreen.menu(main, 11);
		MainScreen.dialogButton("取消");
		// 500 ms of looper time let anything cancel might have queued run; the progress text
		// staying empty and no toast show that nothing started.
		Host.pass(500);
		assertEquals("", progress(main));
		assertNull(ShadowToast.getTextOfLatestToast());

		MainScreen.menu(main, 11);
		assertEquals("下载离线地图", MainScreen.dialogTitle());
		MainScreen.dialogButton("开始下载");
		assertEquals("开始下载离线地图", ShadowToast.getTextOfLatestToast());
		// 30% after 300 ms and 100% after 1300 ms of looper time, with the import toast shown at
		// 100%.
		Host.pass(300);
		assertEquals("30%", progress(main));
		Host.pass(1000);
		assertEquals("100%", progress(main));
		assertEquals("成功导入离线包，现可使用离线地图", ShadowToast.getTextOfLatestToast());

		// A second start is refused with a toast, so the downloaded state persists within the
		// screen.
		MainScreen.menu(main, 11);
		MainScreen.dialogButton("开始下载");
		assertEquals("已经下载过离线地图包，无需再次下载", ShadowToast.getTextOfLatestToast());
	}

	private static List<Intent> shortcuts() {
		List<Intent> out = new ArrayList<Intent>();
		// Robolectric keeps every broadcast the application sent; only the launcher's
		// install-shortcut action counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}

	/** The percentage menu row 11 shows. */
	private static String progress(MainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Row 11 is built fresh from the adapter with no recycled view, so the text reflects the
		// adapter's current progress rather than a row drawn earlier.
		View row = menu.getAdapter().getView(11, null, menu);
		return ((TextView) row.findViewById(R.id.pro)).getText().toString();
	}
}
