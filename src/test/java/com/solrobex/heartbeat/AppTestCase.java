package com.solrobex.heartbeat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatServer;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.backend.Backend;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheChatFriendsHelper;
import com.solrobex.heartbeat.db.CacheChatMessageHelper;
import com.solrobex.heartbeat.db.CacheFriendInfoHelper;
import com.solrobex.heartbeat.db.CacheInterestInfoHelper;
import com.solrobex.heartbeat.db.CacheLastChatMessageHelper;
import com.solrobex.heartbeat.db.CacheRecGuideHelper;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.http.HeartBeatRestClient;
import com.solrobex.heartbeat.utils.CommonConstant;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Base of the app's tests: a fresh backend replacement on 127.0.0.1 per test, the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.Phone.class)
public abstract class AppTestCase {
	protected Backend backend;

	/**
	 * The app as a phone starts it: external storage mounted and the manifest's WRITE_EXTERNAL_STORAGE held. The storage
	 * stays where the app's paths (fixed when CommonConstant loads) point, as a phone's does; Robolectric moves it per test.
	 */
	public static class Phone extends AppApplication {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageDirectory(new File(CommonConstant.myhead).getParentFile().getParentFile().toPath());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			super.onCreate();
		}
	}

	@Before
	public void startBackend() throws Exception {
		EMChatServer.reset();
		backend = Backend.start(0);
		HeartBeatRestClient.BASE_URL = backend.url();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Each test is a new process: the db helpers' kept instances go with the app of the test that made them. */
	@After
	public void forgetDbHelpers() throws Exception {
		for (Class<?> helper : new Class<?>[] { CacheTokenHelper.class, CacheRegIdHelper.class, CacheRecGuideHelper.class,
				CacheInterestInfoHelper.class, CacheChatFriendsHelper.class, CacheFriendInfoHelper.class, CacheChatMessageHelper.class,
				CacheLastChatMessageHelper.class }) {
			for (Field instance : helper.getDeclaredFields()) {
				if (instance.getType() == helper && Modifier.isStatic(instance.getModifiers())) {
					instance.setAccessible(true);
					instance.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (requests answer on loopj's threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met within 20 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets pending requests answer: runs the main looper for the given time. */
	protected static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Stores a login as the login screens do: the token table with status "0". */
	protected static TokenInfo storeLogin(String userId, String token) {
		TokenInfo info = new TokenInfo();
		info.setUserId(userId);
		info.setToken(token);
		info.setAccount(userId);
		CacheTokenHelper.getInstance(RuntimeEnvironment.getApplication()).insertTable(info, "0");
		AppApplication.info = info;
		return info;
	}

	/** The next activity the given one started, built and shown as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The colour the code gave the view with setBackgroundColor. */
	protected static int backgroundColor(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Every shown text under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
