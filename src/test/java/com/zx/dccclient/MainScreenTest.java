/*
 * Drives the app from its launcher entry through the splash, the main screen and its slide menu,
 * and checks which screens and dialogs each tile, menu row and key opens. The tests share the Host
 * helper, which boots the app, advances the main looper's clock with pass, and starts activities
 * from the intents a screen queued. MainScreen opens the main screen, taps menu rows by index and
 * reads or clicks the dialog that is showing. launch resolves the launcher activity through the
 * package manager, so the manifest decides what starts.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zx.dccclient.menu.SlideMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 5: the start and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The seven image tiles of the main screen, all asserted visible in the first test; a tile
	 * added to the layout is only checked once its id is added here.
	 */
	private static final int[] TILES = { R.id.iv_taxi, R.id.iv_bus, R.id.iv_ticket, R.id.iv_traffic,
			R.id.iv_discriminate, R.id.iv_drivingtraining, R.id.iv_menu };

	/** Launcher → splash → main screen with guide over it; a second start shows no guide. */
	@After
	public void closeMainScreens() {
		// Runs after every test, failing ones too, so Host can close the main screens the test
		// left open.
		Host.closeMainScreens();
	}

	@Test
	public void startShowsMainScreenAndGuideOnce() {
		Host.boot();
		BeginActivity begin = launch();
		// At 2900 ms nothing has been started, and 100 ms more starts both screens and finishes
		// the splash, so the splash delay must fall above 2900 ms and no later than 3000 ms.
		Host.pass(2900);
		assertNull(shadowOf(begin).peekNextStartedActivity());
		Host.pass(100);
		assertTrue(begin.isFinishing());
		Intent guideIntent = shadowOf(begin).getNextStartedActivity(); // the last one first
		Intent mainIntent = shadowOf(begin).getNextStartedActivity();
		// Only the guide's class is checked here; Host.start below, typed to MainActivity, fails
		// at once if the other intent names a different screen.
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

		MainActivity main = Host.start(mainIntent);
		for (int id : TILES) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		// The pager and the dot row must agree, six pages and six dots, and selectedDot finds
		// exactly one marked dot, the first, before any swipe.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, dots.getChildCount());
		assertEquals(0, selectedDot(main, dots));
		// Setting page 3 must move the single marked dot to index 3 with no time passing, so the
		// dots follow the page change at once.
		pager.setCurrentItem(3);
		assertEquals(3, selectedDot(main, dots));
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Twelve rows, the same twelve names the second test checks in order.
		assertEquals(12, menu.getAdapter().getCount());

		GuideActivity guide = Host.start(guideIntent);
		assertTrue(Host.texts(guide.getWindow().getDecorView()).contains("立即体验"));
		// The guide's start button closes the guide.
		guide.findViewById(R.id.guide_start).performClick();
		assertTrue(guide.isFinishing());

		BeginActivity again = launch();
		Host.pass(3000);
		// The same 3000 ms now queue only MainActivity, and the null check after it shows the
		// guide is not started a second time, so the record made when the guide was dismissed must
		// outlast the activity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** The menu tile and the menu key open and close the menu; back closes it, twice within 2 s leaves. */
	@Test
	public void menuOpensAndClosesAndBackTwiceLeaves() throws InterruptedException {
		MainActivity main = MainScreen.open();
		SlideMenu slide = (SlideMenu) main.findViewById(R.id.slide_menu);
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Row i must carry names[i]; the row indexes other tests pass to MainScreen.menu rest on
		// this order.
		String[] names = { "关于我们", "好友分享", "下载二维码", "检测更新", "意见反馈", "语音服务",
				"绑定手机号", "绑定身份证", "车辆识别记录", "常用信息设置", "添加快捷方式", "离线地图下载" };
		for (int i = 0; i < names.length; i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// Each row is built fresh from the adapter with no recycled view, so the check reads
			// the adapter's data and not a row already on screen.
			assertEquals(names[i], ((TextView) row.findViewById(R.id.menu_item_tv_name)).getText());
		}
		assertTrue(slide.isMainScreenShowing());
		// closedX is the scroll offset with the menu hidden; opening scrolls the menu to x 0,
		// closing returns to closedX, and each Host.pass(1000) lets the scroll finish before the
		// offset is read.
		int closedX = slide.getScrollX();
		main.findViewById(R.id.iv_menu).performClick();
		Host.pass(1000);
		assertFalse(slide.isMainScreenShowing());
		assertEquals(0, slide.getScrollX());
		main.findViewById(R.id.iv_menu).performClick();
		Host.pass(1000);
		assertTrue(slide.isMainScreenShowing());
		assertEquals(closedX, slide.getScrollX());
		// The menu key flips the showing state with no time passed, unlike the tile checks above,
		// which read the offset only after the scroll.
		key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(slide.isMainScreenShowing());
		key(main, KeyEvent.KEYCODE_MENU);
		assertTrue(slide.isMainScreenShowing());

		key(main, KeyEvent.KEYCODE_MENU);
		key(main, KeyEvent.KEYCODE_BACK); // closes the menu only
		// With the menu open, back only closes it and shows no toast, so the exit prompt is never
		// reached from the open menu.
		assertTrue(slide.isMainScreenShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		key(main, KeyEvent.KEYCODE_BACK);
		// The first back with the menu closed only shows the exit prompt; 2100 ms later the next
		// press falls outside the 2 s window and counts as a first press again.
		assertEquals(main.getString(R.string.exit_application_program), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the screen reads the wall clock
		key(main, KeyEvent.KEYCODE_BACK); // too late: asks again
		assertFalse(main.isFinishing());
		// Two prompts shown and no finish; the press that follows at once is inside the window and
		// finishes the screen.
		assertEquals(2, ShadowToast.shownToastCount());
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	/** Each tile and each menu row opens the screen or dialog the code names. */
	@Test
	public void tilesAndMenuRowsOpenTheirScreens() {
		// Host.boot returns the Application, whose TelephonyManager shadow takes the device id
		// before the main screen reads anything.
		Application app = Host.boot();
		// a device with no ID card bound: the driving-training tile asks to bind one
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000501");
		MainActivity main = MainScreen.open();
		ShadowActivity shadow = shadowOf(main);
		// Tiles that start their screen directly; opens also starts each screen and checks it does
		// not finish while coming up.
		Object[][] tiles = { { R.id.iv_taxi, TaxiActivity.class }, { R.id.iv_bus, BusTabActivity.class },
				{ R.id.iv_ticket, CheckTicketActivity.class }, { R.id.iv_traffic, CrossInfoActivity.class } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			opens(shadow.getNextStartedActivity(), (Class<?>) tile[1]);
		}
		main.findViewById(R.id.iv_discriminate).performClick();
		// The scan tile starts its screen for a result with request code 0; the same launch is
		// then read again from the plain started queue to check its class.
		ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
		assertEquals(0, scan.requestCode);
		opens(shadow.getNextStartedActivity(), CameraActivity.class);
		main.findViewById(R.id.iv_drivingtraining).performClick();
		// The ID card check answers asynchronously, so Host.until polls for the dialog before its
		// button is pressed.
		Host.until("the ID card check", () -> "绑定身份证".equals(MainScreen.dialogTitle()));
		MainScreen.dialogButton("绑定身份证");
		opens(shadow.getNextStartedActivity(), BindingIdCardActivity.class);

		// Menu rows by index: the null rows 1, 3 and 5 start no activity of their own and are
		// handled below, as are rows 10 and 11 past the array's end.
		Class<?>[] screens = { TopicActivity.class, null, ScanActivity.class, null,
				AchieveAgentInfoActivity.class, null, UpdateMobilePhoneNumberActivity.class,
				BindingIdCardActivity.class, CarDiscriminateListActivity.class,
				InformationSetActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				MainScreen.menu(main, i);
				opens(shadow.getNextStartedActivity(), screens[i]);
			}
		}
		MainScreen.menu(main, 1);
		assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
		// The row index must match the menu order listed in the second test.
		MainScreen.menu(main, 3); // the upgrade offered by the server (asked again if not known yet)
		Host.until("the upgrade dialog", () -> "版本升级".equals(MainScreen.dialogTitle()));
		MainScreen.dialogButton("下次再说");
		MainScreen.menu(main, 5); // no speech service installed
		assertEquals("语音服务启动", MainScreen.dialogTitle());
		MainScreen.dialogButton(main.getString(R.string.button_cancel));
		MainScreen.menu(main, 10);
		assertEquals("创建快捷方式", MainScreen.dialogTitle());
		MainScreen.dialogButton("取消");
		MainScreen.menu(main, 11);
		assertEquals("下载离线地图", MainScreen.dialogTitle());
		MainScreen.dialogButton("取消");
		// After the last dialog is cancelled none is left, and the empty queue shows that none of
		// the dialog rows started an activity of its own.
		assertNull(MainScreen.dialogTitle());
		assertNull(shadow.getNextStartedActivity());
	}

	private static BeginActivity launch() {
		// The launcher query is limited to this package, and the first match must be
		// BeginActivity, so a change to the manifest's launcher entry fails here.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(BeginActivity.class.getName(), found.get(0).activityInfo.name);
		// The resolved component goes onto the intent given to buildActivity, so the activity sees
		// the same intent a real launcher tap would give it; setup runs it through create, start
		// and resume.
		launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return Robolectric.buildActivity(BeginActivity.class, launcher).setup().get();
	}

	private static int selectedDot(Activity main, ViewGroup dots) {
		// Drawables loaded from one resource share a ConstantState, so identity with banner_off's
		// state marks a dot; the dot with that background counts as the selected one.
		Object selected = main.getDrawable(R.drawable.banner_off).getConstantState();
		int at = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (dots.getChildAt(i).getBackground().getConstantState() == selected) {
				// Two dots with that background fail here; with none the result is -1.
				assertEquals("one dot selected", -1, at);
				at = i;
			}
		}
		return at;
	}

	private static void key(Activity activity, int code) {
		// A full press, down then up, so handlers on either key callback see it, as they would
		// from the device.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The intent names the screen, and the screen comes up. */
	private static void opens(Intent intent, Class<?> screen) {
		// The intent must name the expected class, and the screen, once started by Host, must not
		// call finish while coming up; its simple name is the failure message.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity opened = Host.start(intent);
		assertFalse(screen.getSimpleName(), opened.isFinishing());
	}
}
