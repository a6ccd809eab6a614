/*
 * Robolectric tests of the start screen, plus static helpers that GameActivityTest imports.
 * launch() starts MainActivity with AsyncTasks run inline and the dialog record cleared. It then
 * runs the main looper so the level load and any start-up dialogs finish, and dialogWith and click
 * find and press those dialogs. Every launch builds a new activity over the same APP_STATE
 * preferences, so tests count launches, store choices and level versions across several launches.
 */
package de.bridarix.vierhinweiseeinort;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Mode 0 is Context.MODE_PRIVATE. The tests read and seed all app state through this one
	 * preferences file.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("APP_STATE", 0);
	}

	/** Starts the main screen as Android does and lets the level load finish. */
	static MainActivity launch() {
		// Runs every AsyncTask on the calling thread, so the level load happens during setup and
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears the record of shown dialogs, so dialogWith sees only dialogs from this launch.
		ShadowDialog.reset();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last AlertDialog shown since the last launch() with this message, or null. */
	static AlertDialog dialogWith(int message) {
		// Keeps the last match, so when the same message is shown twice the newer dialog is
		// returned; dialogs already closed are skipped.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing()
					&& RuntimeEnvironment.getApplication().getString(message).equals(shadowOf((AlertDialog) d).getMessage()))
				found = (AlertDialog) d;
		return found;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles so that work the button posts, such as a new dialog, is done before the test
		// checks.
		idle();
	}

	static String clickAndGetUrl(MainActivity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void firstStartLoadsLevelsWithProgressAndToast() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Only create() runs, so the screen can be checked while the load is pending. The progress
		// bar shows until idle() delivers the finished load; then the start button replaces it and
		// a toast reports completion.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadDataProgress).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.startGameButton).getVisibility());
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startGameButton).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadDataProgress).getVisibility());
		assertEquals(activity.getString(R.string.db_load_complete), ShadowToast.getTextOfLatestToast());
		// Version 1 is recorded after the load, and six levels are in the database.
		assertEquals(1, prefs().getInt("LEVEL_DB_VERSION", 0));
		LevelsDataSource levels = new LevelsDataSource(activity);
		levels.openRO();
		assertEquals(6, levels.getLevelsCount());
		levels.close();
	}

	@Test
	public void loadedLevelsArePaddedToTheButtonCount() {
		MainActivity activity = launch();
		LevelsDataSource levels = new LevelsDataSource(activity);
		levels.openRO();
		for (int devId = 1; devId <= 6; devId++) {
			Level level = levels.getDevLevel(devId);
			assertEquals(12, level.getLetters().length());
			// Each level's 12 letters begin with its answer without spaces, so filler letters
			// follow it: a 5-letter answer gets 7 more.
			assertTrue(level.getLetters().startsWith(level.getAnswer().replace(" ", "")));
		}
		levels.close();
	}

	@Test
	public void newerXmlVersionReloadsOnceWithoutDuplicatesAndClearsTheBoard() {
		launch();
		// A stored version of 0 is below the 1 the loader records, so the next launch reloads. The
		// fake board and finish marker are set here for that reload to clear.
		prefs().edit().putInt("LEVEL_DB_VERSION", 0).putString("GAME_STATE", "{}").putBoolean("finish_marker", true).commit();
		ShadowToast.reset();
		MainActivity activity = launch();
		assertEquals(activity.getString(R.string.db_load_complete), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("GAME_STATE", null));
		assertFalse(prefs().getBoolean("finish_marker", true));
		assertEquals(1, prefs().getInt("LEVEL_DB_VERSION", 0));
		LevelsDataSource levels = new LevelsDataSource(activity);
		levels.openRO();
		// Still six levels after the second load, so reloading replaced rows rather than adding
		// them.
		assertEquals(6, levels.getLevelsCount());
		levels.close();
		ShadowToast.reset();
		// A third launch with version 1 stored loads nothing and shows no toast.
		launch();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startButtonStartsTheGameUntilAllLevelsAreFinished() {
		MainActivity activity = launch();
		activity.findViewById(R.id.startGameButton).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With six of six levels finished, the button starts nothing and shows the no-more-levels
		// dialog.
		prefs().edit().putInt("LEVEL_FINISHED", 6).commit();
		activity.findViewById(R.id.startGameButton).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull(dialogWith(R.string.no_more_levels_left));
	}

	@Test
	public void soundToggleIsStored() {
		MainActivity activity = launch();
		activity.findViewById(R.id.soundToggleButton).performClick();
		assertFalse(prefs().getBoolean("SOUND_ON", true));
		activity = launch();
		assertFalse(((android.widget.ToggleButton) activity.findViewById(R.id.soundToggleButton)).isChecked());
	}

	@Test
	public void ratingPromptOnThirdLaunchRewardsYes() {
		// Turns the next-app offer off, so only the rating prompt can show.
		prefs().edit().putBoolean("PREF_NEVER_ASK_FOR_NEXT_APP", true).commit();
		launch();
		launch();
		assertNull(dialogWith(R.string.want_to_rate));
		// The prompt appears on the third launch, not before. Yes opens the store page, stores 150
		// tokens and sets dontshowagain.
		MainActivity activity = launch();
		click(dialogWith(R.string.want_to_rate), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=de.bridarix.vierhinweiseeinort", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(150, prefs().getInt("TOKENS", 0));
		assertTrue(prefs().getBoolean("dontshowagain", false));
	}

	@Test
	public void ratingLaterCountsAgainAndNoStopsIt() {
		prefs().edit().putBoolean("PREF_NEVER_ASK_FOR_NEXT_APP", true).commit();
		launch();
		launch();
		launch();
		// Later keeps launch_count at 3. Two more launches pass without a prompt, and the sixth
		// brings it back. No then stops it for good and grants no tokens.
		click(dialogWith(R.string.want_to_rate), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(3, prefs().getLong("launch_count", 0));
		launch();
		launch();
		assertNull(dialogWith(R.string.want_to_rate));
		launch();
		click(dialogWith(R.string.want_to_rate), AlertDialog.BUTTON_NEGATIVE);
		launch();
		launch();
		launch();
		assertNull(dialogWith(R.string.want_to_rate));
		assertEquals(-1, prefs().getInt("TOKENS", -1));
	}

	@Test
	public void nextAppOfferOpensStorePage() {
		MainActivity activity = launch();
		// The offer shows on the first launch when PREF_NEVER_ASK_FOR_NEXT_APP is unset. Yes opens
		// the store page of next_app_id_2.
		click(dialogWith(R.string.want_next_app), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + activity.getString(R.string.next_app_id_2),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void nextAppLaterAsksAgainNoNeverAndInstalledNever() {
		// Later lets the next launch ask again, and no stops it. With the flag cleared, an
		// installed next_app_id_2 also stops it.
		click(launchAndGetNextAppDialog(), AlertDialog.BUTTON_NEUTRAL);
		click(launchAndGetNextAppDialog(), AlertDialog.BUTTON_NEGATIVE);
		launch();
		assertNull(dialogWith(R.string.want_next_app));
		prefs().edit().putBoolean("PREF_NEVER_ASK_FOR_NEXT_APP", false).commit();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addPackage(RuntimeEnvironment.getApplication().getString(R.string.next_app_id_2));
		launch();
		assertNull(dialogWith(R.string.want_next_app));
	}

	private static AlertDialog launchAndGetNextAppDialog() {
		launch();
		AlertDialog dialog = dialogWith(R.string.want_next_app);
		assertNotNull(dialog);
		return dialog;
	}

	@Test
	public void socialButtonsOpenTheirPages() {
		MainActivity activity = launch();
		// Each button starts an activity whose data string is the expected page address.
		assertEquals("https://www.facebook.com/ExampleStudio", clickAndGetUrl(activity, R.id.imageButtonfacebook));
		assertEquals("https://twitter.com/ExampleStudio", clickAndGetUrl(activity, R.id.imageButtontwitter));
		assertEquals("market://search?q=pub:ExampleStudio", clickAndGetUrl(activity, R.id.imageButtonmoreapps));
	}

	@Test
	public void imprintShowsItsHtml() {
		MainActivity activity = launch();
		activity.findViewById(R.id.imageButtonimprint).performClick();
		// Builds ImprintActivity from the intent the main screen started, then compares the data
		// loaded into its WebView with the imprint_text string.
		ImprintActivity imprint = Robolectric.buildActivity(ImprintActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView webView = imprint.findViewById(R.id.imprintWebView);
		assertEquals(imprint.getString(R.string.imprint_text), shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void adFreePurchaseSwitchesAdsOffOnlyWhenPaid() {
		MainActivity activity = launch();
		activity.findViewById(R.id.imageButtonadfree).performClick();
		PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The first click runs with the store unpaid, so ads stay on and the screen stays open.
		premium.findViewById(R.id.buyPremiumButton).performClick();
		assertTrue(PreferenceHandler.areAdsEnabled(premium));
		assertFalse(premium.isFinishing());
		IabHelper.setStorePays(true);
		premium.findViewById(R.id.buyPremiumButton).performClick();
		// Reset at once, since this class has no @After and the flag is static.
		IabHelper.setStorePays(false);
		assertFalse(PreferenceHandler.areAdsEnabled(premium));
		assertTrue(premium.isFinishing());
		// Once ads are off, a new launch hides the ad-free button.
		assertEquals(View.GONE, launch().findViewById(R.id.imageButtonadfree).getVisibility());
	}

	@Test
	public void optionsMenuInflates() {
		MainActivity activity = launch();
		// RoboMenu is Robolectric's in-memory Menu, so the options menu can be inflated without a
		// real action bar.
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}
}
