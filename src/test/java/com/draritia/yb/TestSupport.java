package com.draritia.yb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the backend stand-in (stubs/server/backend.py) on the port of the app's server_url once
 * per test JVM, keeps what it prints, and runs the main looper until a condition holds.
 */
public final class TestSupport {

	public static final int PORT = 8095;

	private static final List<String> serverOutput = new CopyOnWriteArrayList<String>();

	private static Process server;

	private TestSupport() {
	}

	public static synchronized void startServer() throws Exception {
		if (server != null || portOpen()) {
			return;
		}
		server = new ProcessBuilder("python3", new File("stubs/server/backend.py").getAbsolutePath(), String.valueOf(PORT))
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					serverOutput.add(line);
				}
			} catch (Exception ignored) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		long end = System.currentTimeMillis() + 15000;
		while (!portOpen()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("backend stand-in did not start: " + serverOutput);
			}
			Thread.sleep(50);
		}
	}

	/** Stops the stand-in that startServer started, so that calls fail until it starts again. */
	public static synchronized void stopServer() throws InterruptedException {
		server.destroy();
		server.waitFor();
		server = null;
	}

	/** The live countdown threads of the results tab and of the goods detail. */
	public static Set<Thread> countDownThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("CountDownTask") && thread.isAlive()) {
				threads.add(thread);
			}
		}
		return threads;
	}

	private static boolean portOpen() {
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The SMS code the server printed for this phone number. */
	public static String smsCode(String mobile) throws InterruptedException {
		Pattern pattern = Pattern.compile("SMS to " + mobile + ": code (\\d+)");
		for (int i = 0; i < 200; i++) {
			for (String line : serverOutput) {
				Matcher m = pattern.matcher(line);
				if (m.find()) {
					return m.group(1);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no SMS code for " + mobile + " in " + serverOutput);
	}

	/**
	 * Runs the main looper, its clock keeping pace with the real one, until the condition holds;
	 * fails after timeoutMillis.
	 */
	public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMillis + " ms");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Drags a pull-to-refresh view from its start (pull down) or from its end (pull up), as a finger
	 * would. A scroll view is scrolled to that end first; a list must show all its rows.
	 */
	public static void pull(PullToRefreshBase<?> view, boolean fromEnd) {
		View inner = view.getRefreshableView();
		if (!(inner instanceof AbsListView)) {
			inner.scrollTo(0, fromEnd ? Integer.MAX_VALUE >> 2 : 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		float top = view.getHeight() * 0.1f;
		float bottom = view.getHeight() * 0.9f;
		float from = fromEnd ? bottom : top;
		float to = fromEnd ? top : bottom;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		int steps = (int) Math.abs(to - from) / 8;
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / steps, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP, 50, to, 0));
	}
}
