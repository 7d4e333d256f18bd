/* Runs the example game under Robolectric, doing the steps of -Dsteps in order (see the README); not a test of the suite. */
package com.dorrara.andr.tenjoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Robolectric runs the one test method below inside a simulated Android, so the example activity
 * and its plug-in run without a device, and every log line goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	/**
	 * Threads that are running a pooled task right now. A worker adds itself in beforeExecute and
	 * removes itself in afterExecute, which runs on that same worker thread, so
	 * Thread.currentThread() names the same thread. idle() reads the set from the test thread, so
	 * it has to be a concurrent set.
	 */
	private final Set<Thread> busy = ConcurrentHashMap.newKeySet();

	@Test
	public void run() throws Exception {
		// Core size 0, no maximum and a SynchronousQueue mean that a task never waits in a queue:
		// it gets an idle thread or a new one. A task that sleeps therefore never holds up later
		// requests. Idle threads end after 1 s, and daemon threads can't keep the JVM alive after
		// the run.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}) {
			protected void beforeExecute(Thread t, Runnable r) {
				busy.add(t);
			}

			protected void afterExecute(Runnable r, Throwable e) {
				busy.remove(Thread.currentThread());
			}
		};
		// Routes the AsyncTasks that Robolectric's paused shadow runs through this pool, so that
		// idle() can see them in busy.
		ShadowPausedAsyncTask.overrideExecutor(pool);
		System.out.println("> start GameActivity");
		// setup() drives create, start and resume, so GameActivity has registered its listener and
		// initialised the plug-in before the first step.
		Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
		show();
		// Steps are separated by whitespace. When the property is missing, the split yields one
		// empty string, which the check below skips. Example: -Dsteps="press:login
		// click:Guest_Login idle".
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			// The argument is the text after the first colon, with underscores as spaces, so
			// "click:Guest_Login" looks for "Guest Login". For "idle" there is no colon, so the
			// argument is the whole step and goes unused.
			String arg = step.substring(step.indexOf(':') + 1).replace('_', ' ');
			// press: searches only the activity's own views, which reach the host's buttons even
			// when a dialog is on top. click: searches the topmost showing dialog first.
			if (step.startsWith("press:")) {
				click(activity.getWindow().getDecorView(), arg);
			} else if (step.startsWith("click:")) {
				View window = window();
				click(window != null ? window : activity.getWindow().getDecorView(), arg);
			} else if (step.startsWith("fb:")) {
				// "fb:42,Ann,email=a@x" gives access_token "token-42", id "42", name "Ann" and the
				// extra email="a@x". Without a name, the id is used as the name. Every item after
				// the second must hold an '='.
				String[] user = arg.split(",");
				Intent data = new Intent().putExtra("access_token", "token-" + user[0]).putExtra("id", user[0]).putExtra("name", user.length > 1 ? user[1] : user[0]);
				for (int i = 2; i < user.length; i++) {
					data.putExtra(user[i].substring(0, user[i].indexOf('=')), user[i].substring(user[i].indexOf('=') + 1));
				}
				// Takes the activity that GameActivity started for result, such as the plug-in's
				// login screen. It then returns the fake answer with the request code of that
				// start, so onActivityResult passes it to the plug-in.
				Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
				shadowOf(activity).receiveResult(login, Activity.RESULT_OK, data);
			} else if (step.equals("idle")) {
				idle();
			} else {
				// Any other step ends the run at once.
				throw new IllegalArgumentException("unknown step " + step);
			}
			// Each step gets a single looper pass for work it posted. Only the "idle" step also
			// waits for background requests.
			shadowOf(Looper.getMainLooper()).idle();
			show();
		}
	}

	/** Idles the main looper until no request is under way (a task asleep, as GoogleAd's 30 s wait, counts as done). */
	private void idle() throws InterruptedException {
		// Stops waiting after 20 s even if some thread never goes quiet.
		long end = System.currentTimeMillis() + 20000;
		// Exits after three passes in a row, 50 ms apart, in which every busy thread is asleep or
		// none is busy. Any thread that is working resets the count to 0, so the shortest wait is
		// about 150 ms.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet++;
			for (Thread t : busy) {
				// A sleeping thread has Thread.sleep among its stack frames, so its stack trace
				// text contains that name.
				if (!Arrays.toString(t.getStackTrace()).contains("Thread.sleep")) {
					quiet = 0;
				}
			}
		}
	}

	/**
	 * getShownDialogs lists dialogs in the order they were shown. Scanning from the end finds the
	 * topmost one still showing and skips dismissed ones. Returns null when no dialog shows.
	 */
	private static View window() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i).getWindow().getDecorView();
			}
		}
		return null;
	}

	/**
	 * Prints one line per step, with the top dialog's visible texts joined by " | ", or "none".
	 */
	private static void show() {
		View window = window();
		List<String> texts = new ArrayList<String>();
		if (window != null) {
			walk(window, null, texts);
		}
		System.out.println("  dialog: " + (window == null ? "none" : String.join(" | ", texts)));
	}

	/**
	 * A step that names text which isn't showing throws and ends the run.
	 */
	private static void click(View root, String text) {
		Runnable hit = walk(root, text, new ArrayList<String>());
		if (hit == null) {
			throw new IllegalStateException("no \"" + text + "\" showing");
		}
		hit.run();
	}

	/** Collects the visible texts under v (an adapter's rows too) and answers a click on the first that equals want. */
	private static Runnable walk(View v, String want, List<String> texts) {
		// Hidden and gone views, with all their children, are neither collected nor clickable.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		Runnable hit = null;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String text = ((TextView) v).getText().toString();
			// Newlines are escaped so that each dialog still prints on one line.
			texts.add(text.replace("\n", "\\n"));
			if (text.equals(want)) {
				View c = v;
				// Climbs to the nearest clickable ancestor, such as the layout around a label. It
				// stops at the top view if none is clickable.
				while (!c.isClickable() && c.getParent() instanceof View) {
					c = (View) c.getParent();
				}
				hit = c::performClick;
			}
		}
		// Rows are built fresh by the adapter and aren't attached to the list. A match inside a
		// row is therefore answered with performItemClick on the list, which reaches its
		// item-click listener. Later rows are still walked so that their texts are collected.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				int pos = i;
				if (walk(row, want, texts) != null && hit == null) {
					hit = () -> list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				}
			}
		} else if (v instanceof ViewGroup) {
			// Every child is walked, even after a match, so the texts are complete. The first
			// match in order wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Runnable r = walk(((ViewGroup) v).getChildAt(i), want, texts);
				hit = hit != null ? hit : r;
			}
		}
		return hit;
	}
}
