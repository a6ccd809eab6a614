/*
 * Robolectric tests of the game screen. Each test seeds the shared preferences, starts
 * GameActivity through start(), plays through the letter buttons and answer slots, and then checks
 * the stored tokens and progress, the dialogs and the board. The level in play is read from the
 * level database by LEVEL_COUNT, which defaults to 1. Before every test, launch() from
 * MainActivityTest loads that database. Purchases go through the billing stub, whose paid flag is
 * static and is reset after each test.
 */
package de.bridarix.vierhinweiseeinort;

import static de.bridarix.vierhinweiseeinort.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private Level level;

	/**
	 * Loads the level database through MainActivity before every test, so start() can read levels.
	 */
	@Before
	public void loadLevels() {
		launch();
	}

	/**
	 * storePays is a static field of the billing stub, so a test that turns it on would otherwise
	 * make purchases succeed in later tests.
	 */
	@After
	public void unpaidStore() {
		IabHelper.setStorePays(false);
	}

	/**
	 * Builds and fully starts a new GameActivity, runs pending main-looper work, then reads the
	 * level it should show: the dev level numbered by LEVEL_COUNT, or 1 when unset. Calling it
	 * again in a test starts a second activity that reads the stored state afresh.
	 */
	private void start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		idle();
		LevelsDataSource levels = new LevelsDataSource(game);
		levels.openRO();
		level = levels.getDevLevel(prefs().getInt("LEVEL_COUNT", 1));
		levels.close();
	}

	/**
	 * -1 means TOKENS was never written; in that case the screen itself shows 100, as
	 * gameScreenShowsTheCurrentLevel checks.
	 */
	private int tokens() {
		return prefs().getInt("TOKENS", -1);
	}

	/**
	 * Looks the views up by resource name: answerText_0 to answerText_11 here, and answerButton_0
	 * to answerButton_11 below.
	 */
	private TextView slot(int i) {
		return game.findViewById(game.getResources().getIdentifier("answerText_" + i, "id", game.getPackageName()));
	}

	private Button button(int i) {
		return game.findViewById(game.getResources().getIdentifier("answerButton_" + i, "id", game.getPackageName()));
	}

	/**
	 * For each character, clicks the first visible button showing it and stops looking, so a
	 * repeated letter uses a second button. A character with no visible button is skipped without
	 * failing.
	 */
	private void type(String letters) {
		for (char c : letters.toCharArray())
			for (int i = 0; i < 12; i++)
				if (button(i).getVisibility() == View.VISIBLE && button(i).getText().equals(String.valueOf(c))) {
					button(i).performClick();
					break;
				}
	}

	/**
	 * Spaces are removed because space slots are invisible and no letter button shows a space.
	 */
	private void solve() {
		type(level.getAnswer().replace(" ", ""));
	}

	/**
	 * Idles first, so a dialog fragment shown by a posted transaction has already been added. If
	 * no fragment has this tag, getDialog is called on null and throws.
	 */
	private Dialog fragmentDialog(String tag) {
		idle();
		DialogFragment fragment = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment.getDialog();
	}

	private void yes(String tag) {
		click((AlertDialog) fragmentDialog(tag), AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Index of the first slot drawn in green, which is where a bought letter lands, or -1 when no
	 * slot is green. It scans the full answer length, spaces included.
	 */
	private int greenSlot() {
		for (int i = 0; i < level.getAnswer().length(); i++)
			if (slot(i).getCurrentTextColor() == game.getResources().getColor(R.color.green))
				return i;
		return -1;
	}

	private ListView marketList() {
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview_products);
	}

	/**
	 * Clicks the first view whose text contains "+", which opens the market dialog. It then clicks
	 * the list row at position, passing a freshly built row view and the position as id, and idles
	 * so the billing result is handled.
	 */
	private void buyCoins(int position) {
		ArrayList<View> found = new ArrayList<View>();
		game.getWindow().getDecorView().findViewsWithText(found, "+", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		ListView list = marketList();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void gameScreenShowsTheCurrentLevel() {
		start();
		assertEquals("1", ((TextView) game.findViewById(R.id.levelCountTextGame)).getText().toString());
		assertEquals("100", ((TextView) game.findViewById(R.id.tokensTextGame)).getText().toString());
		assertEquals(level.getCategory(), ((TextView) game.findViewById(R.id.categoryText)).getText().toString());
		assertEquals(level.getClue1(), ((TextView) game.findViewById(R.id.clue1)).getText().toString());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.clue2).getVisibility());
		// The buttons may hold the level letters in any order, so both sides are sorted and
		// compared as multisets: DAC and CAD both become ACD.
		char[] letters = new char[12];
		for (int i = 0; i < 12; i++)
			letters[i] = button(i).getText().charAt(0);
		char[] expected = level.getLetters().toCharArray();
		Arrays.sort(letters);
		Arrays.sort(expected);
		assertArrayEquals(expected, letters);
		// Slots past the answer length are GONE, slots at a space are INVISIBLE and the rest are
		// VISIBLE. For the answer "AB CD", slot 2 is invisible and slots 5 to 11 are gone.
		for (int i = 0; i < 12; i++)
			assertEquals(i >= level.getAnswer().length() ? View.GONE
					: level.getAnswer().charAt(i) == ' ' ? View.INVISIBLE : View.VISIBLE, slot(i).getVisibility());
		assertEquals("Anzeige", ((TextView) game.findViewById(R.id.adView)).getText().toString());
	}

	@Test
	public void answerWithSpaceGetsAnInvisibleSlotAndCanBeSolved() {
		LevelsDataSource levels = new LevelsDataSource(RuntimeEnvironment.getApplication());
		levels.openRO();
		int devId = 1;
		// Walks the dev ids upward until it finds an answer with a space, then makes that the
		// current level.
		while (levels.getDevLevel(devId).getAnswer().indexOf(' ') < 0)
			devId++;
		levels.close();
		prefs().edit().putInt("LEVEL_COUNT", devId).commit();
		start();
		int space = level.getAnswer().indexOf(' ');
		assertEquals(View.INVISIBLE, slot(space).getVisibility());
		assertEquals(View.VISIBLE, slot(space + 1).getVisibility());
		solve();
		assertEquals(devId, prefs().getInt("LEVEL_FINISHED", 0));
	}

	@Test
	public void adBannerIsGoneAfterAdsAreSwitchedOff() {
		start();
		assertEquals(View.VISIBLE, game.findViewById(R.id.adView).getVisibility());
		PreferenceHandler.enableAds(game, false);
		// Pausing and resuming lets the activity see the changed preference before the banner is
		// checked.
		controller.pause().resume();
		assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void cluesOpenInOrderAndLowerTheReward() {
		start();
		game.findViewById(R.id.lineLay4).performClick();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.clue4).getVisibility());
		game.findViewById(R.id.lineLay2).performClick();
		game.findViewById(R.id.lineLay2).performClick();
		game.findViewById(R.id.lineLay3).performClick();
		game.findViewById(R.id.lineLay4).performClick();
		game.findViewById(R.id.lineLay4).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.clue4).getVisibility());
		assertEquals(level.getClue4(), ((TextView) game.findViewById(R.id.clue4)).getText().toString());
		// With every clue open the reward falls from 25 to 10: 100 + 10 = 110.
		solve();
		assertEquals(110, tokens());
	}

	@Test
	public void spellingTheAnswerEarnsTokensAndLoadsTheNextLevel() {
		start();
		solve();
		// 100 starting tokens plus a reward of 25, which matches the "25 Eulen" shown in the
		// solved dialog.
		assertEquals(125, tokens());
		assertEquals(1, prefs().getInt("LEVEL_FINISHED", 0));
		TextView reward = fragmentDialog("level_solved").findViewById(R.id.tokensLevelDone);
		assertTrue(reward.getText().toString().contains("25 Eulen"));
		// The next level loads at once: the counter shows 2 and slot 0 is empty again.
		assertEquals("2", ((TextView) game.findViewById(R.id.levelCountTextGame)).getText().toString());
		assertEquals("_", slot(0).getText().toString());
	}

	@Test
	public void slotsFillInOrderAndGiveLettersBack() {
		start();
		String answer = level.getAnswer().replace(" ", "");
		type(answer.substring(0, 2));
		assertEquals(answer.substring(0, 1), slot(0).getText().toString());
		assertEquals(answer.substring(1, 2), slot(1).getText().toString());
		// Clicking a filled slot clears it to "_". The next typed letter goes into that first
		// empty slot rather than into slot 2.
		slot(0).performClick();
		assertEquals("_", slot(0).getText().toString());
		type(answer.substring(2, 3));
		assertEquals(answer.substring(2, 3), slot(0).getText().toString());
	}

	@Test
	public void wrongFullAnswerShakesAndEarnsNothing() {
		start();
		// The reversed answer fills every slot with a wrong word. The row is shaken, and neither
		// tokens nor progress are written.
		type(new StringBuilder(level.getAnswer().replace(" ", "")).reverse().toString());
		assertNotNull(game.findViewById(R.id.textViewsLayout).getAnimation());
		assertEquals(-1, tokens());
		assertEquals(0, prefs().getInt("LEVEL_FINISHED", 0));
	}

	@Test
	public void lastLevelSetsTheFinishMarker() {
		// Level 6 is the last of the six loaded levels. Solving it sets finish_marker and shows
		// the last-level note, and afterwards a letter click only brings the no-more-levels
		// dialog.
		prefs().edit().putInt("LEVEL_COUNT", 6).putInt("LEVEL_FINISHED", 5).commit();
		start();
		solve();
		assertTrue(prefs().getBoolean("finish_marker", false));
		assertEquals(View.VISIBLE, fragmentDialog("level_solved").findViewById(R.id.lastLevel).getVisibility());
		button(0).performClick();
		assertNotNull(dialogWith(R.string.no_more_levels_left));
	}

	@Test
	public void solveLevelCostsItsPriceWithoutReward() {
		start();
		game.findViewById(R.id.solveLevelButton).performClick();
		yes("solve_level");
		// Solving the whole level costs 60, so 100 - 60 = 40. The solved dialog shows the cost
		// text instead of a reward.
		assertEquals(40, tokens());
		assertEquals(1, prefs().getInt("LEVEL_FINISHED", 0));
		assertEquals(game.getString(R.string.das_kostete_was),
				((TextView) fragmentDialog("level_solved").findViewById(R.id.rewardText)).getText().toString());
	}

	@Test
	public void tooFewTokensShowErrorThenMarket() {
		// 10 tokens are less than a letter (20) or a level (60) costs. The error's positive button
		// opens the market with six products, and nothing is charged.
		prefs().edit().putInt("TOKENS", 10).commit();
		start();
		game.findViewById(R.id.solveLetterButton).performClick();
		click(dialogWith(R.string.not_enough_tokens), AlertDialog.BUTTON_POSITIVE);
		assertEquals(6, marketList().getAdapter().getCount());
		game.findViewById(R.id.solveLevelButton).performClick();
		assertNotNull(dialogWith(R.string.not_enough_tokens));
		assertEquals(10, tokens());
	}

	@Test
	public void boughtLetterIsRightAndStaysInItsSlot() {
		start();
		game.findViewById(R.id.solveLetterButton).performClick();
		yes("solve_letter");
		// A bought letter costs 20. It goes into a green slot that matches the answer there, and a
		// click on that slot does not give it back.
		assertEquals(80, tokens());
		int bought = greenSlot();
		assertEquals(level.getAnswer().substring(bought, bought + 1), slot(bought).getText().toString());
		slot(bought).performClick();
		assertEquals(level.getAnswer().substring(bought, bought + 1), slot(bought).getText().toString());
	}

	@Test
	public void paidCoinPurchaseIsConsumedOnce() {
		start();
		// While the store is unpaid, the purchase fails and TOKENS stays unwritten at -1.
		buyCoins(1);
		assertEquals(-1, tokens());
		assertEquals("100 Eulen", ((TextView) marketList().getAdapter().getView(0, null, marketList())
				.findViewById(R.id.productTitle)).getText().toString());
		// Once paid, product 1 lifts the 100 starting tokens to 400. A fresh start() finds the
		// purchase consumed and does not credit it again.
		IabHelper.setStorePays(true);
		buyCoins(1);
		assertEquals(400, tokens());
		start();
		assertEquals(400, tokens());
	}

	@Test
	public void purchaseLeftUnconsumedIsCreditedAtNextStart() {
		// A paid coins_500 purchase is left owned in the stub without being consumed, and the next
		// start credits it: 100 + 500 = 600.
		IabHelper.setStorePays(true);
		new IabHelper(null, "").launchPurchaseFlow(null, "coins_500", 1, (result, purchase) -> { }, null);
		start();
		assertEquals(600, tokens());
	}

	@Test
	public void tweetSharesTheLevel() {
		start();
		game.findViewById(R.id.twitterButton).performClick();
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < 12; i++)
			letters.append(button(i).getText());
		// The tweet shows the answer pattern with every non-space character as "_", so "AB CD"
		// becomes "__ __". Its letter count leaves spaces out, giving 4.
		String input = level.getAnswer().replaceAll("[^ ]", "_");
		String expected = game.getString(R.string.twitter_text, level.getClue1(), level.getAnswer().replace(" ", "").length(),
				letters, input, game.getString(R.string.fb_picture, level.getId()));
		assertEquals(expected, Uri.parse(shadowOf(game).getNextStartedActivity().getDataString()).getQueryParameter("text"));
	}

	@Test
	public void boardSurvivesPauseAndResume() {
		start();
		type(level.getAnswer().substring(0, 1));
		game.findViewById(R.id.lineLay2).performClick();
		game.findViewById(R.id.solveLetterButton).performClick();
		yes("solve_letter");
		int bought = greenSlot();
		// Destroying the activity and starting a new one checks what the saved board restores: the
		// typed letter, the green bought slot, the open clue 2, and two hidden buttons after one
		// typed and one bought letter.
		controller.pause().stop().destroy();
		start();
		assertEquals(level.getAnswer().substring(0, 1), slot(0).getText().toString());
		assertEquals(bought, greenSlot());
		assertEquals(View.VISIBLE, game.findViewById(R.id.clue2).getVisibility());
		int hidden = 0;
		for (int i = 0; i < 12; i++)
			hidden += button(i).getVisibility() == View.INVISIBLE ? 1 : 0;
		assertEquals(2, hidden);
	}

	@Test
	public void finishedLevelIsLeftForTheNextWithAFreshBoard() {
		prefs().edit().putInt("LEVEL_COUNT", 2).commit();
		start();
		type(level.getAnswer().substring(0, 1));
		controller.pause().stop().destroy();
		// Marking level 2 finished while it is still current makes the next start move LEVEL_COUNT
		// to 3 and discard the half-typed board.
		prefs().edit().putInt("LEVEL_FINISHED", 2).commit();
		start();
		assertEquals(3, prefs().getInt("LEVEL_COUNT", 0));
		assertEquals("_", slot(0).getText().toString());
		for (int i = 0; i < 12; i++)
			assertEquals(View.VISIBLE, button(i).getVisibility());
	}

	@Test
	public void soundsPlayOnlyWhenSoundIsOn() {
		start();
		type(level.getAnswer().substring(0, 1));
		// soundPool is a private field of GameActivity, read by reflection. The second start
		// builds a new pool, so sounds played by the first pool do not count.
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(game, "soundPool")).wasResourcePlayed(R.raw.buchstabe_on));
		prefs().edit().putBoolean("SOUND_ON", false).commit();
		start();
		type(level.getAnswer().substring(0, 1));
		assertFalse(shadowOf((SoundPool) ReflectionHelpers.getField(game, "soundPool")).wasResourcePlayed(R.raw.buchstabe_on));
	}
}
