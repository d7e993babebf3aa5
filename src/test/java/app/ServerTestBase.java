/*
 * Base class for the Robolectric tests. Each test gets a fresh API server that the app's hosts are
 * routed to, AsyncTasks that run synchronously, and the "userInfo" prefs wired into
 * StartActivity.sp. Subclasses use logIn, addItems, open and idle to set up state and settle the
 * main looper.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.ui.activity.StartActivity;
import app.ui.javabean.UserInfo;
import app.util.GetBeansService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.ApiServer;

/**
 * Starts a fresh stand-in API server for each test and points the app's hosts at it (proxy setting); AsyncTasks
 * run at once, their results reach the main looper on idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected ApiServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and useAsProxy routes the app's hosts to it.
		server = ApiServer.start(0).useAsProxy();
		// Runnable::run runs background work on the calling thread at once, leaving only the
		// posted results for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		// StartActivity.sp is static, so it is set here before any activity exists, which lets
		// helpers such as logIn write to it.
		StartActivity.sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A real login as demo, stored in the "userInfo" prefs as LoginActivity stores it. */
	protected static UserInfo logIn() {
		UserInfo user = GetBeansService.GetUserInfo(
				"http://www.app-server.example/api/client_manager/index.php?module=login", "demo", "demo123");
		StartActivity.sp.edit().putBoolean("check", true).putString("username", user.getUsername())
				.putString("password", "").putString("uid", user.getUid())
				.putString("hashcode", user.getHashcode()).putString("email", user.getEmail()).commit();
		return user;
	}

	/** Adds n copies of the first item of the stand-in's list (field) at index at, each with the next id and title "new" + id. */
	@SuppressWarnings("unchecked")
	protected void addItems(String field, String id, int at, int n) throws Exception {
		// The field is read by reflection and must name a List of maps on ApiServer.
		Field f = ApiServer.class.getDeclaredField(field);
		f.setAccessible(true);
		List<Map<String, Object>> all = (List<Map<String, Object>>) f.get(server);
		for (int i = 0; i < n; i++) {
			Map<String, Object> m = new HashMap<String, Object>(all.get(0));
			// Ids come from the growing size. With 12 items, copies get "13" to "112", and since
			// each is inserted at index at, they end up in the order 112 down to 13.
			m.put(id, String.valueOf(all.size() + 1));
			m.put("title", "new" + m.get(id));
			all.add(at, m);
		}
	}

	/** Creates the activity that intent (as started by the app) names. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
