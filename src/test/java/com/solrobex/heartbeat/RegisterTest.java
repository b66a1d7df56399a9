/*
 * Drives the registration wizard end to end under Robolectric, with the choreographer paused so
 * the wizard's looping hint animations advance only when frames() moves the main looper's clock.
 * openWizard goes from the guide, with its agreement box ticked, into SetArchivesActivity and
 * waits for the tag grid to fill. Small helpers pick a birth year, tap a Next button only after
 * asserting it is enabled, and request an SMS code. The first test walks every step, checks the
 * account the backend stored, then logs in again with the same phone and password. The other tests
 * check that a backwards drag keeps the step, that an offline start closes the loading dialog, and
 * that a bad nick, age, phone, code or password is refused.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.backend.Backend;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the registration wizard from the guide to the main screen; what the steps' rules refuse is refused. */
public class RegisterTest extends AppTestCase {

	/**
	 * Eleven digits, used for both typing and the backend lookups of the SMS code and account; the
	 * refusal test types a ten-digit variant to trip the format check.
	 */
	private static final String PHONE = "13900000009";

	/** The wizard's hint animations loop for as long as a step is shown: frames run only as time passes. */
	@Before
	public void pauseFrames() {
		// With frames paused, frame callbacks run only when the looper clock is advanced, so the
		// idle and wait loops below can finish instead of following an endless animation.
		ShadowChoreographer.setPaused(true);
	}

	private static void frames(long millis) {
		// Advances the paused main looper by millis of virtual time, running every message and
		// frame callback that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** waitFor with frames: a shown dialog holds the looper's messages until the next frame has drawn. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// The 20 s deadline is wall-clock time; the condition is checked before any frame runs, so
		// one that already holds returns at once.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met within 20 s", System.currentTimeMillis() < deadline);
			// Each failed check advances 20 ms of looper time and sleeps 10 ms of real time, so
			// both posted UI work and replies from background threads get a chance to land before
			// the next check.
			frames(20);
			Thread.sleep(10);
		}
	}

	private ActivityController<SetArchivesActivity> openWizard() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((CheckBox) guide.findViewById(R.id.cb_agree)).setChecked(true);
		// The guide starts nothing while the agreement box is clear, so the box is ticked before
		// the click.
		guide.findViewById(R.id.xintiao_login).performClick();
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(SetArchivesActivity.class.getName(), intent.getComponent().getClassName());
		// The wizard is built from the guide's own started intent, so any extras the guide set
		// reach it as they would on a device.
		ActivityController<SetArchivesActivity> wizard = Robolectric.buildActivity(SetArchivesActivity.class, intent).setup();
		final GridView grid = (GridView) wizard.get().findViewById(R.id.tag_cloud);
		// The tests click grid children by position, so they must wait until the grid has laid out
		// at least one child.
		await(() -> grid.getChildCount() > 0);
		return wizard;
	}

	/** Turns the birthday picker's year wheel to the given year and saves. */
	private static void pickBirthYear(Activity wizard, int year) {
		wizard.findViewById(R.id.btn_set_birthday).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's wheels share one parent; the year wheel is taken as that parent's first
		// child.
		ViewGroup wheels = (ViewGroup) find(dialog.getWindow().getDecorView(), WheelView.class).getParent();
		((WheelView) wheels.getChildAt(0)).setCurrentItem(year - 1900);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the saved choice reach the wizard's views before the caller checks them.
		frames(100);
	}

	/**
	 * Depth-first search in child order that returns the first view of the given type, the start
	 * view included, or null when none matches.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps an enabled Next button. */
	private static void next(Activity wizard, int button) {
		// Asserting first makes a disabled button fail the test rather than become a click that
		// silently does nothing.
		assertTrue(wizard.findViewById(button).isEnabled());
		wizard.findViewById(button).performClick();
	}

	/** Types the phone number and asks for the SMS code. */
	private void requestSmsCode(final Activity wizard) throws Exception {
		((EditText) wizard.findViewById(R.id.edit_phone_number)).setText(PHONE);
		next(wizard, R.id.get_identification);
		// The code field shows only after the request's reply is handled, so this wait also covers
		// the network round trip.
		await(() -> wizard.findViewById(R.id.get_sms_verify_code).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theWizardRegistersTheAccountWhichThenLogsIn() throws Exception {
		ActivityController<SetArchivesActivity> controller = openWizard();
		final SetArchivesActivity wizard = controller.get();
		GridView grid = (GridView) wizard.findViewById(R.id.tag_cloud);
		// Picks the tags at positions 0 and 3; the account checked later must hold exactly these
		// two tags.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("小雨", ((TextView) wizard.findViewById(R.id.name)).getText().toString());
		next(wizard, R.id.btn_tag_step);

		((EditText) wizard.findViewById(R.id.edit_nick)).setText("小明");
		// Item 0 of the photo dialog starts an ACTION_PICK for a result, which the test answers
		// itself.
		wizard.findViewById(R.id.img_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(wizard).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 600 by 400 JPEG on disk gives the crop screen an image it can decode; its file
		// Uri is the picker's reply.
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		CropArchivesActivity crop = next(wizard, CropArchivesActivity.class);
		frames(100);
		// Confirming on the crop screen finishes it; pausing and resuming the wizard then lets it
		// pick up the head image written to CommonConstant.myhead.
		crop.findViewById(R.id.tv_location).performClick();
		assertTrue(crop.isFinishing());
		controller.pause().resume();
		assertTrue(new File(CommonConstant.myhead).length() > 0);
		next(wizard, R.id.btn_first_step);

		wizard.findViewById(R.id.radio_male).performClick();
		// A male gender and birth year 1995 are later read back as gender "1" and an age of the
		// current calendar year minus 1995.
		pickBirthYear(wizard, 1995);
		next(wizard, R.id.btn_second_step);

		wizard.findViewById(R.id.choose_qu_hao).performClick();
		AlertDialog countries = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		frames(100);
		ListView list = (ListView) countries.findViewById(R.id.country_list);
		// The first country row sets the dial code to 86 and closes the country dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("86", ((TextView) wizard.findViewById(R.id.choose_qu_hao)).getText().toString());
		assertFalse(countries.isShowing());
		// Real time, not looper time, separates this tap from the taps before it.
		Thread.sleep(1000);
		requestSmsCode(wizard);
		((EditText) wizard.findViewById(R.id.edit_identify_id)).setText(backend.smsCode(PHONE));
		await(() -> wizard.findViewById(R.id.input_password_layout).getVisibility() == View.VISIBLE);
		((EditText) wizard.findViewById(R.id.edit_password)).setText("abc123");
		Thread.sleep(1000); // the step drops a click within 1 s of the one before
		next(wizard, R.id.btn_third_step);
		// Registration is done once the success toast shows; the account checks below depend on
		// it.
		await(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));

		String userId = AppApplication.info.getUserId();
		final Backend.Account account = backend.user(userId);
		assertEquals(PHONE, account.mobile);
		assertEquals("小明", account.name);
		assertEquals("1", account.gender);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1995, account.age);
		assertEquals(2, account.tags.size());
		assertEquals(1, account.pictures.size());

		// Tapping start finishes the wizard and opens the main screen, whose profile must carry
		// the chosen nick.
		wizard.findViewById(R.id.new_start).performClick();
		await(() -> wizard.isFinishing());
		next(wizard, MainActivity.class);
		assertEquals("小明", AppApplication.profile.getName());
		// The device token reaches the backend asynchronously after the main screen opens, so it
		// is awaited rather than asserted.
		await(() -> !account.devicetoken.isEmpty());

		// A fresh login with the same phone and password must yield the token and user id the
		// registration produced.
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_name)).setText(PHONE);
		((EditText) login.findViewById(R.id.ed_psd)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> login.isFinishing());
		next(login, MainActivity.class);
		assertEquals(account.token, AppApplication.info.getToken());
		assertEquals(userId, AppApplication.info.getUserId());
	}

	@Test
	public void aDragEndingAboveItsStartKeepsTheStepAndAnOfflineStartClosesTheLoadingDialog() throws Exception {
		final SetArchivesActivity wizard = openWizard().get();
		GridView grid = (GridView) wizard.findViewById(R.id.tag_cloud);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		next(wizard, R.id.btn_tag_step);
		View scroll = wizard.findViewById(R.id.scroll_container);
		// Two idles let a page turn's animation start on one frame and run to its end on the
		// following ones.
		frames(500); // a page turn's animation starts on one frame and runs on the frames after it
		frames(500);
		int step = scroll.getScrollY();
		// A positive scroll proves the first page turn took place, so there is a step to keep.
		assertTrue(step > 0);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at 200, drags down to 350, comes back up to 150 and lifts there, 50
		// px above where it started, with 20 ms between events.
		float[] ys = { 200, 350, 150, 150 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
			scroll.dispatchTouchEvent(e);
			e.recycle();
		}
		frames(500);
		frames(500);
		// The scroll must not move: a drag whose end lies above its start keeps the current step.
		assertEquals(step, scroll.getScrollY());

		storeLogin("2", "token-2");
		// Clearing the active network makes the start tap run offline after a stored login.
		shadowOf((ConnectivityManager) wizard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		wizard.findViewById(R.id.new_start).performClick();
		frames(100);
		assertFalse(wizard.mDialog.isShowing());
	}

	@Test
	public void aBadNickAgePhoneSmsCodeOrPasswordIsRefused() throws Exception {
		final SetArchivesActivity wizard = openWizard().get();
		int red = wizard.getResources().getColor(R.color.red);
		((EditText) wizard.findViewById(R.id.edit_nick)).setText("小明!");
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.nick_format).getVisibility());
		assertEquals(red, backgroundColor(wizard.findViewById(R.id.step1_divider)));
		assertNull(wizard.user.getNick());
		assertFalse(wizard.findViewById(R.id.btn_first_step).isEnabled());

		// A birth year 17 years back is under 18, so a refusal toast shows and no birthday is
		// stored.
		pickBirthYear(wizard, Calendar.getInstance().get(Calendar.YEAR) - 17);
		await(() -> "未满18岁，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(wizard.user.getBirthday());
		assertFalse(wizard.findViewById(R.id.btn_second_step).isEnabled());

		((EditText) wizard.findViewById(R.id.edit_phone_number)).setText("1390000000");
		assertFalse(wizard.findViewById(R.id.get_identification).isEnabled());
		assertEquals("手机号格式不正确", texts(wizard.findViewById(R.id.already_register)).get(0));
		assertEquals(red, backgroundColor(wizard.findViewById(R.id.edit_phone_number_divider)));
		requestSmsCode(wizard);
		// Picks whichever of two six-digit codes differs from the real one, so the typed code is
		// wrong whatever the backend issued.
		String wrong = backend.smsCode(PHONE).equals("000000") ? "111111" : "000000";
		((EditText) wizard.findViewById(R.id.edit_identify_id)).setText(wrong);
		await(() -> wizard.findViewById(R.id.input_identify_wrong).getVisibility() == View.VISIBLE);
		assertEquals("验证码输入错误", texts(wizard.findViewById(R.id.input_identify_wrong)).get(0));
		assertEquals(View.GONE, wizard.findViewById(R.id.input_password_layout).getVisibility());
		// The temporary user's mobile stays empty, so a wrong code binds no phone to the account.
		assertEquals("", backend.user(wizard.tempUserId).mobile);

		((EditText) wizard.findViewById(R.id.edit_identify_id)).setText(backend.smsCode(PHONE));
		await(() -> wizard.findViewById(R.id.input_password_layout).getVisibility() == View.VISIBLE);
		((EditText) wizard.findViewById(R.id.edit_password)).setText("abc12");
		assertFalse(wizard.findViewById(R.id.btn_third_step).isEnabled());
		assertEquals(red, ((TextView) wizard.findViewById(R.id.pwd_format_prompt)).getCurrentTextColor());
		assertEquals(red, backgroundColor(wizard.findViewById(R.id.img_pwd_divider)));
		assertNull(wizard.user.getPassword());
	}
}
