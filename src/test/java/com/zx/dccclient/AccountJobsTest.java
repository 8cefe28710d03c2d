/*
 * Drives the account screens end to end under Robolectric. Each test sets a device ID and opens a
 * screen through the main screen's menu, its training tile or a direct intent. It then types into
 * fields, clicks, waits for progress dialogs to close and checks the toast and the values shown.
 * The server prints the codes it issues and the feedback it stores to standard output; setUp
 * copies that output into a log that sendCode and logged search. A separate device ID per test
 * keeps each test's bindings and feedback apart on the server.
 */
package com.zx.dccclient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 12: bind a mobile number, bind an ID card, driving-training hours, feedback replies and
 * submitting feedback, from the main screen with the replacement server answering.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Comes from Host.boot and is used for intents, system services and preferences.
	 */
	private Application app;
	/**
	 * The standard output in place before setUp; every byte is still forwarded to it, and tearDown
	 * puts it back.
	 */
	private PrintStream out;
	/** What the server prints while a test runs: the codes it issues, the feedback it takes. */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		app = Host.boot();
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Single bytes go through the array method, so forwarding and logging happen in
				// one place.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				// The log is locked because output may come from a thread other than the test's;
				// logText reads it under the same lock.
				synchronized (log) {
					log.write(b, off, len);
				}
			}
		}, true, UTF_8));
	}

	@After
	public void tearDown() {
		// Clearing server.refuse here stops a test that fails before its own clearProperty from
		// refusing requests in later tests.
		Host.closeMainScreens();
		System.setOut(out);
		System.clearProperty("server.refuse");
	}

	// ------------------------------------------------------------ job 1: bind a mobile number

	@Test
	public void bindsMobileNumbersWithTheCodesTheServerIssues() {
		device("860000000012001");
		UpdateMobilePhoneNumberActivity screen = Host.follow(menu(6));
		settle();
		assertEquals("未绑定", text(screen, R.id.phonenumber));

		type(screen, R.id.newmobilephone, "1371234567");
		// Ten digits fail the local check, so this toast comes without a request.
		click(screen, R.id.btn_getverify, "请输入正确的手机号码");

		String code = sendCode(screen, "13712345678");
		assertEquals("60", text(screen, R.id.btn_getverify));
		// The wrong code is whichever of 1111 and 2222 differs from the issued one, so it can
		// never match by chance; the first miss leaves four tries.
		type(screen, R.id.getverify, code.equals("1111") ? "2222" : "1111");
		click(screen, R.id.verify_submit, "验证码错误，您还有4次机会");
		type(screen, R.id.getverify, code);
		click(screen, R.id.verify_submit, "绑定成功");
		assertEquals("13712345678", text(screen, R.id.phonenumber));
		// Binding ends the countdown and resets the button label.
		assertEquals("获取验证码", text(screen, R.id.btn_getverify));

		// A second binding on the same device replaces the first.
		type(screen, R.id.getverify, sendCode(screen, "15912345678"));
		click(screen, R.id.verify_submit, "绑定成功");
		assertEquals("15912345678", text(screen, R.id.phonenumber));

		// a new install knows the binding only from the server
		app.getSharedPreferences("GXUnicom_Taxi", 0).edit().clear().commit();
		Activity again = Host.start(new Intent(app, UpdateMobilePhoneNumberActivity.class));
		settle();
		assertEquals("已绑定：15912345678", text(again, R.id.phonenumber));
		type(again, R.id.newmobilephone, "15912345678");
		// Asking for a code for the number already bound is refused with the already-bound
		// message.
		click(again, R.id.btn_getverify, app.getString(R.string.numbers_have_been_bound));
	}

	// ------------------------------------------------------------ job 2: bind an ID card

	@Test
	public void bindsAnIdCardForTheDevice() {
		device("860000000012002");
		BindingIdCardActivity screen = Host.follow(menu(7));
		// Fourteen digits fail the local length check; the next card has the right length but the
		// server refuses it, and the screen stays open for another try.
		type(screen, R.id.idcard_et, "45010319900101");
		click(screen, R.id.idcard_submit, "请输入正确的身份证号码");
		type(screen, R.id.idcard_et, "450103199001011239");
		click(screen, R.id.idcard_submit, "绑定失败，请稍后重试");
		assertFalse(screen.isFinishing());
		type(screen, R.id.idcard_et, "450103199001011238");
		click(screen, R.id.idcard_submit, "绑定成功");
		assertTrue(screen.isFinishing());

		// Binding a second card on the same device replaces the first, so the training tile then
		// shows the school of the newer card.
		BindingIdCardActivity other = Host.follow(menu(7));
		type(other, R.id.idcard_et, "450102198506150021");
		click(other, R.id.idcard_submit, "绑定成功");
		assertEquals("南宁安达驾校", readHours(Host.follow(tile())).get(0));
	}

	// ------------------------------------------------------------ job 3: driving-training hours

	@Test
	public void trainingTileAsksForACardThenShowsTheHours() {
		device("860000000012003");
		MainActivity main = tile();
		// On an unbound device the tile shows a dialog; the loop keeps the last showing dialog
		// that contains the bind text.
		Dialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains("绑定身份证")) {
				dialog = d;
			}
		}
		assertTrue("the bind dialog", dialog != null);
		// The positive button both closes the dialog and starts the bind screen, which follow then
		// picks up.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		BindingIdCardActivity bind = Host.follow(main);
		type(bind, R.id.idcard_et, "450103199001011238");
		click(bind, R.id.idcard_submit, "绑定成功");

		DrivingTrainingInfoActivity shown = Host.follow(tile());
		// Once a card is bound, the tile passes it to the training screen in the idcard extra.
		assertEquals("450103199001011238", shown.getIntent().getStringExtra("idcard"));
		assertEquals(List.of("南宁顺通驾校", "3", "20", "2014-05-01 18:20"), readHours(shown));
	}

	/** The reply's three '#' parts: school, "[X小时]Y分钟", update time; a card without records gets "". */
	@Test
	public void trainingScreenReadsThePartsOfTheRecord() {
		assertEquals(List.of("南宁安达驾校", "1", "35", "2014-04-28 10:05"), training("450102198506150021"));
		// under an hour: only the minutes are set, the hours keep their 0
		assertEquals(List.of("南宁通达驾校", "0", "45", "2014-05-02 09:30"), training("450105199503120023"));
		// no update time yet: the reply's third part is empty
		assertEquals(List.of("南宁安达驾校", "1", "20", ""), training("450108199909090018"));
		// no records for this card: the placeholder stays
		assertEquals(List.of("暂无驾培学时信息"), training("450107198808081238"));

		// With an empty card the screen toasts without starting a request, so no progress dialog
		// appears and the placeholder stays.
		ShadowToast.reset();
		Activity none = openTraining("");
		assertEquals("未绑定身份证", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertTrue(Host.texts(none.findViewById(R.id.null_tv)).contains("暂无驾培学时信息"));
	}

	// ------------------------------------------------------------ job 4: feedback replies

	@Test
	public void feedbackScreenShowsThisDevicesFeedbackWithReplies() {
		AchieveAgentInfoActivity screen = Host.follow(menu(4));
		settle();
		// This test sets no device ID, so it reads the feedback the server holds for the default
		// one; texts gathers the text of every row.
		List<String> rows = Host.texts(screen.findViewById(R.id.lv_achieveagent));
		assertTrue(rows.toString(), rows.containsAll(List.of("出租车预约后等待时间较长。", "2014-04-25 18:40:00",
				"已转交出租车公司，我们会加派高峰期车辆。", "2014-04-26 09:30:00", "希望增加夜班公交线路的查询。",
				"感谢您的建议，夜班线路将在下一版本中加入。")));
		// Older feedback is listed above newer feedback.
		assertTrue(rows.indexOf("出租车预约后等待时间较长。") < rows.indexOf("希望增加夜班公交线路的查询。"));
	}

	// ------------------------------------------------------------ job 5: submit feedback

	@Test
	public void submittedFeedbackIsStoredAndShownAfterAPull() {
		device("860000000012005");
		AchieveAgentInfoActivity list = Host.follow(menu(4));
		settle();
		// nothing sent from this device yet: the list holds only its pull header
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_achieveagent)).getAdapter().getCount());
		list.findViewById(R.id.btn_achieveagent).performClick();
		FeedbackAgentActivity form = Host.follow(list);

		// empty text: nothing is sent; blank text disables the button
		ShadowDialog.reset();
		form.findViewById(R.id.submit_agent).performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Text made only of whitespace disables the button instead of producing a toast.
		type(form, R.id.edt_agent, "   ");
		assertFalse(form.findViewById(R.id.submit_agent).isClickable());

		type(form, R.id.edt_agent, "公交到站时间不准");
		click(form, R.id.submit_agent, "提交成功");
		assertEquals("", text(form, R.id.edt_agent));
		// The first submit used the default type 1; radiobutton3_2 shows up in the log as type 6.
		form.findViewById(R.id.radiobutton3_2).performClick();
		type(form, R.id.edt_agent, "驾培学时更新太慢");
		click(form, R.id.submit_agent, "提交成功");
		assertTrue(logged("意见反馈 860000000012005 类型 1: 公交到站时间不准"));
		assertTrue(logged("意见反馈 860000000012005 类型 6: 驾培学时更新太慢"));

		// Submitted feedback appears only after a pull refresh, newest first.
		pull((ListView) list.findViewById(R.id.lv_achieveagent));
		Host.until("the refreshed list", () -> Host.texts(list.findViewById(R.id.lv_achieveagent)).contains("公交到站时间不准"));
		List<String> rows = Host.texts(list.findViewById(R.id.lv_achieveagent));
		assertTrue(rows.indexOf("驾培学时更新太慢") < rows.indexOf("公交到站时间不准"));
		// Child 0 is the pull header, so child 1 is the newest feedback, which has no reply yet
		// and hides its reply area.
		View row = ((ListView) list.findViewById(R.id.lv_achieveagent)).getChildAt(1);
		assertEquals(View.GONE, row.findViewById(R.id.replycontent_ll).getVisibility());
	}

	/** The three radio groups are one choice of type 1-7. */
	@Test
	public void feedbackTypeIsOneChoiceAcrossTheGroups() {
		device("860000000012006");
		FeedbackAgentActivity form = Host.start(new Intent(app, FeedbackAgentActivity.class));
		RadioGroup g1 = form.findViewById(R.id.radiogroup1);
		RadioGroup g2 = form.findViewById(R.id.radiogroup2);
		RadioGroup g3 = form.findViewById(R.id.radiogroup3);
		// The form opens with type 1 checked; a click in any group unchecks the other two groups,
		// which then report -1.
		assertEquals(R.id.radiobutton1_1, g1.getCheckedRadioButtonId());
		form.findViewById(R.id.radiobutton3_3).performClick();
		form.findViewById(R.id.radiobutton2_2).performClick();
		assertEquals(-1, g1.getCheckedRadioButtonId());
		assertEquals(R.id.radiobutton2_2, g2.getCheckedRadioButtonId());
		assertEquals(-1, g3.getCheckedRadioButtonId());
		type(form, R.id.edt_agent, "车票余票数量不对");
		click(form, R.id.submit_agent, "提交成功");
		assertTrue(logged("意见反馈 860000000012006 类型 4: 车票余票数量不对"));
	}

	// ------------------------------------------------------------ the code's tries and countdown

	@Test
	public void codeChecksRefuseNumbersAndUseUpFiveTries() {
		device("860000000012007");
		UpdateMobilePhoneNumberActivity screen = Host.start(new Intent(app, UpdateMobilePhoneNumberActivity.class));
		settle();
		// Submitting before asking for a code, and asking with an empty number, both toast without
		// a request.
		click(screen, R.id.verify_submit, "请先获取验证码");
		click(screen, R.id.btn_getverify, "手机号码不能为空");
		type(screen, R.id.newmobilephone, "12012345678");
		// This number has the right local shape, so only the server's check rejects it, and no
		// countdown starts.
		click(screen, R.id.btn_getverify, "手机号码验证失败");
		assertEquals("获取验证码", text(screen, R.id.btn_getverify));
		// the number check unanswered: a network error, and the dialog goes
		System.setProperty("server.refuse", "mobilenumber.do");
		click(screen, R.id.btn_getverify, app.getString(R.string.net_error));
		System.clearProperty("server.refuse");

		String code = sendCode(screen, "18612345678");
		type(screen, R.id.getverify, "123");
		// Three digits fail the local minimum of four.
		click(screen, R.id.verify_submit, "验证码不能少于4位");
		String wrong = code.equals("1111") ? "2222" : "1111";
		type(screen, R.id.getverify, wrong);
		// Each wrong code toasts the tries left, counting down from 4 to 1.
		for (int left = 4; left > 0; left--) {
			click(screen, R.id.verify_submit, "验证码错误，您还有" + left + "次机会");
		}
		// the fifth wrong code ends this code without a word: send again, the field is open
		ShadowToast.reset();
		screen.findViewById(R.id.verify_submit).performClick();
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		// The reset label and the editable number field show the code is gone, so even the right
		// code is now refused as missing.
		assertEquals("获取验证码", text(screen, R.id.btn_getverify));
		assertTrue(screen.findViewById(R.id.newmobilephone).isFocusable());
		type(screen, R.id.getverify, code);
		click(screen, R.id.verify_submit, "请先获取验证码");
	}

	@Test
	public void countdownSurvivesReopeningAndEndsTheCode() {
		device("860000000012008");
		UpdateMobilePhoneNumberActivity screen = Host.start(new Intent(app, UpdateMobilePhoneNumberActivity.class));
		settle();
		String code = sendCode(screen, "13812345678");
		// During the countdown the button takes no clicks.
		assertFalse(screen.findViewById(R.id.btn_getverify).isClickable());
		type(screen, R.id.getverify, code.equals("1111") ? "2222" : "1111");
		click(screen, R.id.verify_submit, "验证码错误，您还有4次机会");
		// Fifteen seconds of looper time move the label from 60 to 45.
		Host.pass(15000);
		assertEquals("45", text(screen, R.id.btn_getverify));
		screen.findViewById(R.id.btn_checkticket_back).performClick();
		assertTrue(screen.isFinishing());

		UpdateMobilePhoneNumberActivity again = Host.start(new Intent(app, UpdateMobilePhoneNumberActivity.class));
		settle();
		// Reopening restores the number and locks it for the code still in flight; the tries used
		// so far carry over too, leaving three.
		assertEquals("13812345678", text(again, R.id.newmobilephone));
		assertFalse(again.findViewById(R.id.newmobilephone).isFocusable());
		// the screen counts on from the wall clock's send time (here only seconds of real time have gone)
		int left = Integer.parseInt(text(again, R.id.btn_getverify));
		assertTrue(left > 30 && left <= 60);
		type(again, R.id.getverify, code.equals("1111") ? "2222" : "1111");
		click(again, R.id.verify_submit, "验证码错误，您还有3次机会");

		// Sixty-one more seconds end the countdown, which also ends the code, so even the issued
		// code is refused as missing.
		Host.pass(61000);
		assertEquals("获取验证码", text(again, R.id.btn_getverify));
		assertTrue(again.findViewById(R.id.btn_getverify).isClickable());
		type(again, R.id.getverify, code);
		click(again, R.id.verify_submit, "请先获取验证码");
	}

	// ------------------------------------------------------------ helpers

	private void device(String imei) {
		// The app reads the device ID from TelephonyManager, and the server's log lines carry it.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
	}

	/** The main screen, with the slide menu's item clicked. */
	private static MainActivity menu(int item) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = main.findViewById(R.id.listView);
		// No row view is passed; the position and the id are both the item index.
		menu.performItemClick(null, item, item);
		return main;
	}

	/** The main screen after its driving-training tile asked the server for the device's card. */
	private static MainActivity tile() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This drains any activity the main screen started on launch, so a later Host.follow(main)
		// gets the one the tile starts.
		shadowOf(main).getNextStartedActivity();
		// The reset drops dialogs left by earlier screens, so only the tile's dialogs are counted.
		ShadowDialog.reset();
		main.findViewById(R.id.iv_drivingtraining).performClick();
		settle();
		return main;
	}

	private List<String> training(String idcard) {
		return readHours(openTraining(idcard));
	}

	/** The training screen as the main screen starts it for a bound card. */
	private Activity openTraining(String idcard) {
		ShadowDialog.reset();
		Activity screen = Host.start(new Intent(app, DrivingTrainingInfoActivity.class).putExtra("idcard", idcard));
		settle();
		return screen;
	}

	/** School, hours, minutes, update time as shown; the placeholder alone when there are none. */
	private static List<String> readHours(Activity screen) {
		settle();
		// A hidden record area means there is no record, so the placeholder's texts are returned
		// instead.
		if (screen.findViewById(R.id.driving_rlll).getVisibility() != View.VISIBLE) {
			return Host.texts(screen.findViewById(R.id.null_tv));
		}
		return List.of(text(screen, R.id.jp_name_tv), text(screen, R.id.hour), text(screen, R.id.minute),
				text(screen, R.id.jp_updatetime_tv));
	}

	/** Sends a code to the number and returns the code the server printed for it. */
	private String sendCode(Activity screen, String number) {
		type(screen, R.id.newmobilephone, number);
		click(screen, R.id.btn_getverify, "验证码已发送");
		// The server prints one line per issued code; the loop keeps the last match, so a number
		// sent twice yields its newest code, and null if none was printed.
		Matcher m = Pattern.compile("验证码 " + number + ": (\\d+)").matcher(logText());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private boolean logged(String line) {
		return logText().contains(line);
	}

	private String logText() {
		synchronized (log) {
			// Decoded as UTF-8 to match the stream set up in setUp.
			return new String(log.toByteArray(), UTF_8);
		}
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks, lets the request it starts finish, and expects the toast. */
	private static void click(Activity screen, int id, String toast) {
		// Toasts are reset first so that a count above 0 can only come from this click; the toast
		// may arrive after the request finishes, hence the wait.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		settle();
		Host.until("toast " + toast, () -> ShadowToast.shownToastCount() > 0);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Waits until the progress dialogs of the screen's requests are gone. */
	private static void settle() {
		Host.until("the request", () -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && d.getClass().getSimpleName().equals("ProgressDialog")));
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Raw Y equals y for events built this way. DOWN at 10 and then six moves of 50 px open
		// the header by 27 px each, to about 166 px, which is past the threshold, so UP starts a
		// refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 310; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 310, 0));
	}
}
