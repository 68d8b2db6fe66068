/*
 * Runs the game's activity under Robolectric and checks its wake-lock handling, the back-key quit
 * dialog, the pacing and rotation of interstitial ads, analytics events and the ad interval read
 * from remote config. Ad loads, ad closes and task listeners are all posted to the main looper, so
 * the tests advance it with idleFor before checking results. Most results are read from the
 * messages logged under the ad and analytics tags. The AdManager static instance is state shared
 * across the whole process, and it is replaced before each test.
 */
package com.dorrania.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MahjongTest {
	// AdManager is a process-wide singleton: each test starts from a new one, as a new process would.
	@Before
	public void newAdManager() throws Exception {
		setStatic(AdManager.class, "instance", new AdManager());
	}

	/**
	 * Passing null as the target to Field.set works only for static fields, so this helper can
	 * reset only static state.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static AppActivity start() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Zero runs only the tasks that are already due. A positive value moves the paused clock
	 * forward, so delayed posts run and time checks see the elapsed seconds.
	 */
	private static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * The activity must consume the back key, and the latest dialog shown is taken to be the quit
	 * dialog.
	 */
	private static AlertDialog pressBack(AppActivity activity) {
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void startLoadsAdsAndHandlesTheWakeLock() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		// The lock is taken here, right after create and before resume, so the later checks refer
		// to this lock and not to one made afterwards.
		PowerManager.WakeLock created = ShadowPowerManager.getLatestWakeLock();
		controller.start().postCreate(null).resume().visible();
		assertTrue(created.isHeld());
		assertNotNull(AdManager.get().getAd());

		// The lock taken at create is the one that pause releases; resume takes one again.
		controller.pause();
		assertFalse(created.isHeld());
		assertNull(controller.get().mWakeLock);
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
	}

	@Test
	public void quitDialogYesFinishesAndExits() {
		AppActivity activity = start();
		AlertDialog dialog = pressBack(activity);
		assertEquals(activity.getString(R.string.are_u_sure), shadowOf(dialog).getMessage().toString());
		// The yes label sits on the negative button, so confirming the quit means clicking
		// BUTTON_NEGATIVE.
		assertEquals(activity.getString(R.string.yes), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		List<Integer> exits = new ArrayList<>();
		// checkExit records the status and throws, so System.exit does not end the test JVM.
		// checkPermission accepts everything, so the security manager can be set back to null
		// afterwards.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});
		// The exit may happen during the click or during the idle, so both are inside the try.
		try {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idleFor(0);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
		assertEquals(List.of(0), exits);
	}

	@Test
	public void quitDialogNoKeepsTheGameAndBackShowsItAgain() {
		AppActivity activity = start();
		AlertDialog dialog = pressBack(activity);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// A second back press shows the same dialog object again instead of building a new one.
		assertSame(dialog, pressBack(activity));
	}

	@Test
	public void showAdShowsTheFirstLoadedAdAndRestartsTheTimer() {
		start();
		AppActivity.RecordTime();
		// Ninety-one seconds is past the interval, while ninety in the next test is not, so the
		// threshold is strictly over ninety seconds.
		idleFor(91);
		AppActivity.showAd();
		idleFor(0);
		assertEquals(List.of("showing YOUR_AD_UNIT_ID_1"), logs("InterstitialAd"));
		assertFalse(AppActivity.IsOverTime());
	}

	@Test
	public void showAdShowsNothingTooSoonOrWithNoLoadedAd() throws Exception {
		start();
		AppActivity.RecordTime();
		idleFor(90);
		AppActivity.showAd();
		idleFor(1);
		assertEquals(List.of(), logs("InterstitialAd"));

		// This new AdManager has no loaded ad, so nothing is shown, and the time stays over
		// because the timer was not restarted.
		setStatic(AdManager.class, "instance", new AdManager());
		AppActivity.showAd();
		idleFor(0);
		assertEquals(List.of(), logs("InterstitialAd"));
		assertTrue(AppActivity.IsOverTime());
	}

	@Test
	public void recordGameLogsPostScore() {
		start();
		AppActivity.RecordGame();
		idleFor(0);
		assertEquals(List.of("event post_score"), logs("FirebaseAnalytics"));
	}

	@Test
	public void adManagerGivesLoadedAdsInOrderReloadsThemAndTellsTheListenerOnClose() {
		start();
		List<String> closes = new ArrayList<>();
		AdManager.get().setAdListener(() -> closes.add("closed"));
		InterstitialAd first = AdManager.get().getAd();
		first.show();
		// The first ad is no longer loaded once shown, so getAd moves on to the second unit's ad.
		AdManager.get().getAd().show();
		assertEquals(List.of("showing YOUR_AD_UNIT_ID_1", "showing YOUR_AD_UNIT_ID_2"), logs("InterstitialAd"));

		// Idling runs the posted close callbacks and the reloads, which is why the first ad is
		// returned again afterwards.
		idleFor(0);
		assertEquals(List.of("closed", "closed"), closes);
		assertSame(first, AdManager.get().getAd());
	}

	@Test
	public void adIntervalComesFromRemoteConfigWhenTheFetchCompletes() throws Exception {
		// Setting the interval to zero means the ninety-second threshold seen below can only come
		// from the config fetch's listener, which runs on the main looper.
		setStatic(AppActivity.class, "adInterval", 0f);
		start();
		AppActivity.RecordTime();
		idleFor(90);
		assertFalse(AppActivity.IsOverTime());
		idleFor(1);
		assertTrue(AppActivity.IsOverTime());
	}
}
