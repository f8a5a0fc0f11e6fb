/*
 * Drives MainActivity under Robolectric with a clock that is set before each test and moved
 * forward only by idle, so ticks, sounds and delayed actions fire at known moments. start() builds
 * a resumed activity and records every MediaPlayer data source in sounds, so a click that plays a
 * sound shows as the list growing by one. openBox and openInventory reach the two box-screen
 * actions, and the TextToast shadow gives each toast a TextView whose colour and typeface tests
 * read. The last test runs the LootServer script as a child process.
 */
package com.torvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Installs TextToast for every test here, so each Toast.makeText call in MainActivity goes through
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.TextToast.class)
public class MainActivityTest {

	/** 2026-12-16 00:00:00 UTC: a game day (two real hours) starts with it. */
	static final long DAY = 1797379200000L;
	static final long HOUR = 60 * 60 * 1000;

	/**
	 * The host's toast keeps no view; at the app's target a device's text toast holds a TextView
	 * with id message, which whowon colours.
	 */
	@Implements(Toast.class)
	public static class TextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Starting from ShadowToast's own makeText keeps the text that getTextOfLatestToast
			// reads.
			Toast toast = ShadowToast.makeText(context, text, duration);
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			message.setText(text);
			// getLatestToast().getView() then returns this TextView.
			toast.setView(message);
			return toast;
		}
	}

	/**
	 * Every data source set on any MediaPlayer, in order; only its size is checked, as a count of
	 * sounds set up.
	 */
	final List<DataSource> sounds = new ArrayList<DataSource>();
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void start() {
		SystemClock.setCurrentTimeMillis(DAY + 3723000); // 01:02:03; the host's clock only goes forward
		// The host's part: a device decodes the sounds; here each one is registered as it is set.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			// A duration of 2000 ms and no preparation delay: each sound is ready at once and ends
			// two real seconds later, which the clock test relies on.
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// setup() runs create, start and resume and makes the activity visible, so clocks and
		// notification exist before any test.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Runs main-looper tasks due within millis while moving the clock forward by that much; this
	 * is how tests let time pass.
	 */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherStartsMainScreenWithClocksAndNotification() {
		Context app = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity from the manifest.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.torvabex");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// The player clock runs two seconds ahead; the game clock twelve times as fast.
		assertEquals("01:02:05", text(main.getWindow().getDecorView(), R.id.textView));
		// From 01:02:03 plus two seconds: 3725 s × 12 = 44700 s, which is 12 h 25 min.
		assertEquals("12:25", text(main.getWindow().getDecorView(), R.id.textView2));
		for (int id : new int[] {R.id.button_servertime, R.id.button_map, R.id.button_box, R.id.button_battle}) {
			assertTrue(main.findViewById(id).getVisibility() == View.VISIBLE);
		}
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// MainActivity posts its notification under the id R.string.app_name.
		Notification posted = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("InfestationFun", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void menuButtonsSwitchScreensAndPlaySounds() {
		click(R.id.button_servertime);
		assertTrue(shown(R.id.textView2) && shown(R.id.button_back));
		assertFalse(shown(R.id.button_box) || shown(R.id.button_map) || shown(R.id.button_battle) || shown(R.id.button_servertime));

		int before = sounds.size();
		click(R.id.button_back);
		// Back sets exactly one new data source, so it plays a sound.
		assertEquals(before + 1, sounds.size());
		assertFalse(shown(R.id.textView2) || shown(R.id.button_back));
		assertTrue(shown(R.id.button_box) && shown(R.id.button_map) && shown(R.id.button_battle) && shown(R.id.button_servertime));

		click(R.id.button_box);
		// test opens the box and btnINV the inventory, as openBox and openInventory use them.
		assertTrue(shown(R.id.test) && shown(R.id.btnINV) && shown(R.id.button_back));
		assertFalse(shown(R.id.button_box) || shown(R.id.button_map));
		click(R.id.button_back);
		assertFalse(shown(R.id.test) || shown(R.id.btnINV));

		before = sounds.size();
		click(R.id.button_battle);
		assertEquals(before + 1, sounds.size());
	}

	@Test
	public void gameClockPlaysRoosterAtDawnAndWolfAtNightOnce() {
		click(R.id.button_servertime);
		// Game hour 5 begins 25 real minutes into the next game day, hour 21 at 105; the clock
		// runs two seconds ahead and the sounds last two seconds.
		SystemClock.setCurrentTimeMillis(DAY + 2 * HOUR + 25 * 60 * 1000 - 3000);
		idle(500);
		assertEquals("04:59", text(activity.getWindow().getDecorView(), R.id.textView2));
		assertFalse(activity.mpmorning.isPlaying());
		idle(1500);
		assertTrue(activity.mpmorning.isPlaying());
		// Five seconds outlasts the two-second sound, so the rooster has stopped and did not start
		// again.
		idle(5000);
		assertFalse(activity.mpmorning.isPlaying());

		// Here the shown clock is already 1 s past hour 21, so one second of idling brings the
		// wolf.
		SystemClock.setCurrentTimeMillis(DAY + 2 * HOUR + 105 * 60 * 1000 - 1000);
		idle(1000);
		assertTrue(activity.mpnight.isPlaying());
		idle(5000);
		assertFalse(activity.mpnight.isPlaying() || activity.mpmorning.isPlaying());
	}

	@Test
	public void backKeyAsksAndExitFinishes() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		// The negative button is the exit choice; idle(0) lets its posted work run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsClocksResumeRestartsDestroyReleases() {
		TextView clock = activity.findViewById(R.id.textView);
		controller.pause();
		String paused = clock.getText().toString();
		// Three seconds of ticks would change the text if pause had not stopped them.
		idle(3000);
		assertEquals(paused, clock.getText().toString());
		controller.resume();
		idle(0);
		// idle(0) runs the first tick after resume, moving the text past the paused value.
		assertNotEquals(paused, clock.getText().toString());

		controller.pause().stop().destroy();
		// END is the state a ShadowMediaPlayer takes after release(), so destroy released the
		// players and also cancelled the notification.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mpsuccess).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mpmorning).getState());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void mapOpensTheMapScreen() {
		click(R.id.button_map);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SwitchImageExampleActivity.class.getName(), started.getComponent().getClassName());
		// The map activity is built from the very intent the Map button started.
		SwitchImageExampleActivity map = Robolectric.buildActivity(SwitchImageExampleActivity.class, started).setup().get();
		ImageView image = map.findViewById(R.id.map);
		assertNotNull(image.getDrawable());
		assertTrue(image.isShown());
	}

	/**
	 * Returns the latest dialog, which is a new win dialog only when the box may open.
	 */
	AlertDialog openBox() {
		click(R.id.button_box);
		click(R.id.test);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void itemBoxOpensOnceAnHour() {
		AlertDialog won = openBox();
		assertEquals("You won " + activity.itemwon, shadowOf(won).getMessage().toString());
		assertTrue(shadowOf(won).getView() instanceof ImageView);
		assertTrue(activity.mpsuccess.isPlaying());
		// Opening stores when_seconds as the time row, from which the hour's wait is counted.
		assertEquals(String.valueOf(activity.when_seconds), activity.db.selectTime().get("time"));

		won.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1000);
		click(R.id.test);
		// One second after opening: 3600 − 1 = 3599 s remain, shown as 00:59:59, and no new dialog
		// is made.
		assertEquals("next item box in 00:59:59", ShadowToast.getTextOfLatestToast());
		assertEquals(won, ShadowAlertDialog.getLatestAlertDialog());

		// 3601 s after opening the wait is over and a new win dialog appears.
		idle(HOUR);
		click(R.id.test);
		assertNotEquals(won, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void stashStoresTheItemThrowAwayDoesNot() {
		AlertDialog won = openBox();
		won.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(activity.itemwon + " thrown away", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, ((TextView) ShadowToast.getLatestToast().getView()).getCurrentTextColor());
		assertTrue(activity.db.getAllLabels().isEmpty());

		// An hour and a second outlasts the wait the first box started.
		idle(HOUR + 1000);
		won = openBox();
		// Positive stores the item; negative, above, only throws it away.
		won.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(activity.itemwon + " stored", ShadowToast.getTextOfLatestToast());
		TextView stored = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals(Color.GREEN, stored.getCurrentTextColor());
		assertNotNull(activity.tf);
		assertEquals(activity.tf, stored.getTypeface());
		assertEquals(Arrays.asList(activity.itemwon), activity.db.getAllLabels());
	}

	PopupWindow openInventory() {
		click(R.id.button_box);
		click(R.id.btnINV);
		// The popup is shown through the application, whose shadow keeps the latest one.
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void inventoryListsStoredItemsAndShowsTheChosenOne() {
		activity.db.addWeapon(2, MainActivity.M16);
		activity.db.addWeapon(3, MainActivity.G36);
		PopupWindow popup = openInventory();
		assertTrue(popup.isShowing());
		assertEquals(2, activity.spinner.getCount());
		assertEquals(MainActivity.M16, activity.spinner.getItemAtPosition(0));

		activity.spinner.setSelection(1);
		idle(0);
		View content = popup.getContentView();
		assertEquals(MainActivity.G36, text(content, R.id.textweapons2));
		assertNotNull(content.findViewById(R.id.imageselect2).getBackground());

		content.findViewById(R.id.dismiss).performClick();
		assertFalse(popup.isShowing());
		assertTrue(shown(R.id.test));
	}

	@Test
	public void deleteRemovesTheChosenItemAndReopensInventory() {
		activity.db.addWeapon(2, MainActivity.M16);
		activity.db.addWeapon(3, MainActivity.G36);
		PopupWindow popup = openInventory();
		activity.spinner.setSelection(1);
		idle(0);
		popup.getContentView().findViewById(R.id.buttonDELETE).performClick();
		// Deletion lands between 1000 and 1500 ms: at 1 s the old popup still shows, by 1.5 s the
		// item is gone and a new popup with a one-item spinner replaces it.
		idle(1000);
		assertTrue(popup.isShowing());
		idle(500);
		assertEquals("G36 deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(MainActivity.M16), activity.db.getAllLabels());
		PopupWindow reopened = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertNotEquals(popup, reopened);
		assertEquals(1, activity.spinner.getCount());
	}

	@Test
	public void deleteOnAnEmptyStoreSaysNothingToDelete() {
		PopupWindow popup = openInventory();
		popup.getContentView().findViewById(R.id.buttonDELETE).performClick();
		// With nothing stored, the same delay ends in this toast.
		idle(1500);
		assertEquals("nothing to delete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void winIsReportedToTheLootServer() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the script with this JDK's java in source-file mode; the relative path needs the
		// project root as working directory, and port 0 lets the system pick.
		Process server = new ProcessBuilder(java, "stubs/LootServer.java", "0").redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// The first line reads "listening on port N"; dropping every non-digit leaves N.
			String port = out.readLine().replaceAll("\\D", "");
			System.setProperty("loot.server", "http://127.0.0.1:" + port);

			openBox();
			// Polls for up to 100 × 100 ms, about ten seconds, running main-looper tasks each
			// round so a posted result can set jObj.
			for (int i = 0; i < 100 && activity.jObj == null; i++) {
				Thread.sleep(100);
				idle(0);
			}
			assertEquals("1", activity.jObj.getString("success"));
			String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The server's next output line echoes the posted id, uuid and android_id fields.
			assertEquals("win id=" + activity.winid + " uuid=" + activity.uuid + " android_id=" + androidId, out.readLine());
		} finally {
			// Done even on failure, so no later test sees the property or the process.
			System.clearProperty("loot.server");
			server.destroy();
		}
	}
}
