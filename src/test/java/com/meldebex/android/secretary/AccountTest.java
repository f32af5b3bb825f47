/*
 * Drives the account parts of the settings screens under Robolectric against the web service held
 * by the WebServiceRule field. The checks cover toasts, dialogs, whether the logged-in or the
 * logged-out layout is visible, and what publicData stores. Helpers open the next activity by
 * clicking a view and building the activity from the intent that click started, type into fields,
 * and register or log in directly so a test can start from a known account state. Asynchronous
 * answers are waited out through await on the newest toast or dialog. After a dialog button is
 * clicked, the main looper is idled so posted work runs before the next assertion.
 */
package com.meldebex.android.secretary;

import static com.meldebex.android.secretary.ScreenHelpers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldebex.android.secretary.data.AppOV;
import com.meldebex.android.secretary.data.publicData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.SecretaryWebService;

/** The settings: account, update check, Weibo sign-in, feedback, apps, sync dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The Robolectric application is the Context for every publicData read and write and for the
	 * shadow that records activities started outside a screen.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit needs rule fields to be public; web.call reaches the service directly, and web.service
	 * supplies the key that signs a registration.
	 */
	@Rule
	public final WebServiceRule web = new WebServiceRule();

	/**
	 * text.equals keeps the expected value on the left, so a missing toast (null) just fails the
	 * check until one arrives instead of throwing.
	 */
	private static void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * This waits for any alert dialog, not a new one, so a dialog left over from earlier in the
	 * same test satisfies it at once.
	 */
	private static AlertDialog awaitDialog() throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The body text lives in the framework's android.R.id.message view, which is the same for
	 * every AlertDialog.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Clicks a view of the screen and builds the activity the click starts. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later open only
		// sees starts made after this one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The activity is built from the exact intent that was started, so any extras it carries
		// reach onCreate.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void register(String name, String password, String email) throws Exception {
		assertEquals("1", new JSONObject(web.call("userRegister", "username", name, "password", password,
				"email", email, "md5str", SecretaryWebService.md5(name + password + email + web.service.getKey())))
				.getString("code"));
	}

	/**
	 * These are the two values the settings screens read to choose the logged-in layout; logIn("",
	 * "") later clears them again.
	 */
	private void logIn(String name, String id) {
		new publicData().setMeldebexUserName(app, name);
		new publicData().setMeldebexUserId(app, id);
	}

	/**
	 * Only VISIBLE counts, so both INVISIBLE and GONE read as hidden.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void registerThenLogInAndTheSettingsShowTheName() throws Exception {
		// The controller is kept so this same settings instance can be paused and resumed after
		// the login below.
		ActivityController<set_1_2> controller = Robolectric.buildActivity(set_1_2.class).setup();
		set_1_2 settings = controller.get();
		// A fresh app has no stored user, so only the not-logged-in layout is visible.
		assertTrue(shown(settings, R.id.set_1_2_nologin_linearLayout));
		assertFalse(shown(settings, R.id.set_1_2_login_linearLayout));

		Registration registration = open(settings, R.id.set_1_2_registration_button, Registration.class);
		type(registration, R.id.registration_username_editText, "王车主");
		type(registration, R.id.registration_password_editText, "secret1");
		type(registration, R.id.registration_email_editText, "wang@example.cn");
		registration.findViewById(R.id.registration_rt_button).performClick();
		// The registration screen finishes only after the success toast; a failed attempt keeps it
		// open, as the next test shows.
		awaitToast("注册成功！");
		assertTrue(registration.isFinishing());

		// The registration screen has already finished, so the same settings screen now starts the
		// login screen.
		login login = open(settings, R.id.set_1_2_sign_in_button, login.class);
		type(login, R.id.login_username_editText, "王车主");
		type(login, R.id.login_password_editText, "secret1");
		login.findViewById(R.id.login_login_button).performClick();
		awaitToast("登录成功");
		assertTrue(login.isFinishing());

		// The login happened in another activity; cycling settings through pause and resume is
		// what makes the stored name appear in the assertions below.
		controller.pause().resume();
		assertEquals("王车主", ((TextView) settings.findViewById(R.id.set_1_2_accountName_textView)).getText().toString());
		assertTrue(shown(settings, R.id.set_1_2_login_linearLayout));
		assertFalse(shown(settings, R.id.set_1_2_nologin_linearLayout));
	}

	@Test
	public void aTakenNameAWrongPasswordAndAnUnknownNameGiveTheirToasts() throws Exception {
		// The name is taken on the service before the screen submits it, so the screen's own
		// registration must meet the duplicate case.
		register("李四", "right", "li@example.cn");
		Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
		type(registration, R.id.registration_username_editText, "李四");
		type(registration, R.id.registration_password_editText, "other");
		type(registration, R.id.registration_email_editText, "li2@example.cn");
		registration.findViewById(R.id.registration_rt_button).performClick();
		awaitToast("用户名已存在");
		// A failed registration keeps the screen open for another try.
		assertFalse(registration.isFinishing());

		login login = Robolectric.buildActivity(login.class).setup().get();
		type(login, R.id.login_username_editText, "李四");
		type(login, R.id.login_password_editText, "wrong");
		login.findViewById(R.id.login_login_button).performClick();
		awaitToast("密码错误");
		// Only the name changes while the wrong password stays, so the toast tells an unknown name
		// apart from a bad password.
		type(login, R.id.login_username_editText, "nobody");
		login.findViewById(R.id.login_login_button).performClick();
		awaitToast("用户名错误");
		assertFalse(login.isFinishing());
		// No login succeeded, so the stored id is still the empty string.
		assertEquals("", new publicData().getMeldebexUserID(app));
	}

	@Test
	public void emptyFieldsGiveTheirToasts() {
		// With nothing typed, the check happens before any call, so the toast is read at once
		// without await.
		Robolectric.buildActivity(login.class).setup().get().findViewById(R.id.login_login_button).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
		// The email is left blank: one missing field out of three is enough for this toast.
		type(registration, R.id.registration_username_editText, "a");
		type(registration, R.id.registration_password_editText, "b");
		registration.findViewById(R.id.registration_rt_button).performClick();
		assertEquals("请输入用户名、密码和邮箱", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(feedback.class).setup().get().findViewById(R.id.feedback_submit_button).performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutShowsTheLoginButtonsAgain() {
		// The user is stored before the screen is built, so the name is already shown after setup.
		logIn("张三", "7");
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		assertEquals("张三", ((TextView) settings.findViewById(R.id.set_1_2_accountName_textView)).getText().toString());
		settings.findViewById(R.id.set_1_2_logout_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted to the main looper; idling runs it before the
		// layouts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(settings, R.id.set_1_2_nologin_linearLayout));
		assertFalse(shown(settings, R.id.set_1_2_login_linearLayout));
		// Logging out empties the stored name back to "".
		assertEquals("", new publicData().getMeldebexUserName(app));
	}

	@Test
	public void registrationShowsTheTerms() throws Exception {
		final Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
		// The terms text is only filled in some time after setup, so the test waits for it rather
		// than reading it straight away.
		await(() -> ((TextView) registration.findViewById(R.id.regristration_tiaokuan_textView)).getText()
				.toString().contains("用户服务条款"));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		// The feedback entry is a layout, not a button, yet its click must start the feedback
		// screen.
		feedback feedback = open(settings, R.id.set_1_2_feedback_linearLayout, feedback.class);
		type(feedback, R.id.feedback_message_editText, "希望增加保险到期提醒");
		type(feedback, R.id.feedback_mail_editText, "me@example.cn");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		awaitToast("反馈发送成功！");
		// The screen closes only after a successful send.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void recommendedAppsShowWithTheirIcons() throws Exception {
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		// viewDataList is static on recommend, so the wait below reads the loaded items without
		// going through the adapter.
		final recommend apps = open(settings, R.id.set_1_2_recommend_linearLayout, recommend.class);
		final ListView list = (ListView) apps.findViewById(R.id.recommend_listView);
		// The wait needs four rows and also the fourth item's icon bitmap, so the icons are
		// present before a row is rendered.
		await(() -> list.getAdapter().getCount() == 4
				&& ((AppOV) recommend.viewDataList.get(3)).getIconBitmap() != null);
		// Row 1 is rendered fresh, with no recycled view, so it shows the loaded name and icon.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("违章查询", ((TextView) row.findViewById(R.id.app_list_name_textView)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.app_list_icon_imageView);
		// The row's icon is a BitmapDrawable whose bitmap is 48 pixels wide.
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// Tapping row 1 opens its apk link with ACTION_VIEW.
		list.performItemClick(row, 1, 0);
		Intent download = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("weizhang-2.0.apk"));
		// Row 3 starts nothing and only gives the toast.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
	}

	/** The stand-in account's id is new to the server: it asks for a name, then logs in with it. */
	@Test
	public void weiboSignInForANewIdAsksForANameThenLogsIn() throws Exception {
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		settings.findViewById(R.id.set_1_2_sina_imageView).performClick();
		// The first dialog proposes a user name for the Weibo account.
		AlertDialog ask = awaitDialog();
		assertTrue(message(ask).contains("使用以下用户名登录"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("登录成功");
		// Accepting the proposed name stores it as the logged-in user.
		assertEquals("微博试用账号", new publicData().getMeldebexUserName(app));
		assertEquals("微博试用账号", ((TextView) settings.findViewById(R.id.set_1_2_accountName_textView)).getText().toString());
		assertTrue(shown(settings, R.id.set_1_2_login_linearLayout));
	}

	/** userBindAccount's codes as the settings meet them: -3 name taken, then 1; a known id logs straight in. */
	@Test
	public void weiboBindCodes() throws Exception {
		// Registering the name the sign-in will propose makes the bind answer -3, so the screen
		// asks for another name.
		register("微博试用账号", "x", "x@example.cn");
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		settings.findViewById(R.id.set_1_2_sina_imageView).performClick();
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The first dialog stays the latest until the second one opens, so the wait keys on the
		// second dialog's message.
		await(() -> message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).contains("已存在"));
		AlertDialog taken = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The name-taken dialog's custom view is the EditText for a different name.
		EditText name = (EditText) shadowOf(taken).getView();
		name.setText("微博车主");
		taken.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("登录成功");
		String id = new publicData().getMeldebexUserID(app);
		// After the bind succeeds, the id it returned is stored as the user id.
		assertEquals("2", id);

		// This clears the stored user and the shadows, so the next screen starts logged out and
		// any dialog seen afterwards must be new.
		logIn("", "");
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		set_1_2 again = Robolectric.buildActivity(set_1_2.class).setup().get();
		again.findViewById(R.id.set_1_2_sina_imageView).performClick();
		awaitToast("登录成功");
		assertEquals("微博车主", new publicData().getMeldebexUserName(app));
		// The Weibo id is now known to the service, so sign-in logs straight in with no dialog at
		// all.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * This returns null when a toast appeared (no update) and otherwise the first dialog that is
	 * not a ProgressDialog, which is the update offer.
	 */
	private AlertDialog checkUpdate() throws Exception {
		set_1_2 settings = Robolectric.buildActivity(set_1_2.class).setup().get();
		settings.findViewById(R.id.set_1_2_checkUpdata_linearLayout).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null
				|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowToast.getTextOfLatestToast() != null ? null : (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsUpdateCheckOffersTheDownload() throws Exception {
		AlertDialog dialog = checkUpdate();
		// The offer's text names the version the service has, 1.2.
		assertTrue(message(dialog).contains("1.2"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download starts on the application rather than on the settings activity, so its
		// intent is read from the application's shadow after idling.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("secretary-1.2.apk"));
	}

	@Test
	public void settingsUpdateCheckSaysLatest() throws Exception {
		// Setting the installed versionName to the offered "1.2" turns the answer into the
		// latest-version toast.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = "1.2";
		assertEquals(null, checkUpdate());
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherSettingsScreenShowsTheUserAndLogsOut() {
		// With no stored user, the user row on this screen stays hidden.
		set empty = Robolectric.buildActivity(set.class).setup().get();
		assertFalse(shown(empty, R.id.set_username_relativeLayout));

		logIn("赵六", "3");
		set screen = Robolectric.buildActivity(set.class).setup().get();
		assertTrue(shown(screen, R.id.set_username_relativeLayout));
		assertEquals("当前用户：赵六", ((TextView) screen.findViewById(R.id.set_currentuser_textView)).getText().toString());
		screen.findViewById(R.id.set_quit_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(screen, R.id.set_username_relativeLayout));
		// After quitting, the label keeps its prefix but shows an empty name.
		assertEquals("当前用户：", ((TextView) screen.findViewById(R.id.set_currentuser_textView)).getText().toString());

		screen.findViewById(R.id.set_feedback_button).performClick();
		assertEquals(feedback.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncDialogShowsTheMessageOfEachResult() {
		// The message for a value sits at index value + 1, e.g. Synchronous -1 gives messages[0]
		// and 6 gives messages[7]; 5 and 6 share the same network text.
		String[] messages = { "数据已经备份到网络上。", "备份成功", "备份失败。", "还原成功", "还原失败", "没有可还原车辆。",
				"网络异常!", "网络异常!" };
		// The loop covers -1 to 6, eight values for the eight messages.
		for (int value = -1; value <= 6; value++) {
			publicData.Synchronous = value;
			notice_dialog dialog = Robolectric.buildActivity(notice_dialog.class).setup().get();
			AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			// Putting the value in the failure text shows which result was wrong.
			assertEquals("Synchronous " + value, messages[value + 1], message(shown));
			shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.isFinishing());
		}
		// Synchronous is static and outlives the test, so it is put back to -1.
		publicData.Synchronous = -1;
	}
}
