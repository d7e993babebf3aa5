package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.ui.activity.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
		server = ApiServer.start(0).useAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		StartActivity.sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
