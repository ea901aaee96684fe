/*
 * Robolectric base for the app tests. It starts one local API server on port 2015, the port in
 * HttpRequest's API domain, and all test classes share it. UserDataCache is cleared before each
 * test, so no login carries over between tests. The helpers fake a login, read a TextView's text,
 * and wait for work done on other threads.
 */
package com.bralevo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.*;
import android.widget.TextView;

import com.bralevo.data.cache.UserDataCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.function.BooleanSupplier;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ApiServer server;
	protected final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// The static field outlives each test class, so the server is started only once per run.
		if (server == null) {
			server = ApiServer.start(2015);
		}
	}

	@Before
	public void clearCache() {
		UserDataCache.getSingle().clearAll();
	}

	protected static void logIn(String account) {
		UserDataCache.getSingle().setAccount(account);
		UserDataCache.getSingle().setPassword("123456");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			// Idling runs the callbacks that HttpRequest posted to the main looper, which is how
			// listeners fire in these tests.
			shadowOf(getMainLooper()).idle();
		}
	}
}
