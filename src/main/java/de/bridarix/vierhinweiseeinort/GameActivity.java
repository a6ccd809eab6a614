/*
 * Runs one puzzle screen. The player reveals up to four clues in order and spells the answer by
 * tapping shuffled letter buttons, which fill blank answer slots. onCreate reads configuration
 * integers, preferences and the level from LevelsDataSource, binds the button and slot arrays by
 * reflection over R.id names, and then loadLevelData fills the board. onPause saves the board as
 * JSON in SharedPreferences, and onResume restores it together with the clue visibility. Token,
 * level and finish-flag writes reach the fields through onSharedPreferenceChanged. In-app billing
 * is set up in onStart and disposed in onStop, while a background thread animates the help buttons
 * between onResume and onPause.
 */
package de.bridarix.vierhinweiseeinort;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetailsLight;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.bridarix.vierhinweiseeinort.adapters.ProductAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends FragmentActivity 
						  implements SharedPreferences.OnSharedPreferenceChangeListener, 
						  			 GenericSolveDialog.GenericSolveDialogListener, 
						  			 View.OnClickListener
{	
	/**
	 * Opened read-only only around each query and closed straight after, so no connection stays
	 * open between calls.
	 */
	private LevelsDataSource datasource;
	/**
	 * The level on screen; its answer, clues and letters drive the board, the finish check and the
	 * hint logic.
	 */
	private Level currentLevelData;
	
	/**
	 * App-state preferences. The activity registers itself as their listener, so every commit made
	 * here also runs onSharedPreferenceChanged.
	 */
	private SharedPreferences settings;
	/**
	 * Holds the loaded effects; the int fields below are the ids returned by load and are passed
	 * to playSound.
	 */
	private SoundPool soundPool;
	private boolean soundIsOn;
	private int soundBuchstabe_off;
	private int soundBuchstabe_on;
	private int soundFailsound;
	private int soundSuccesssound;
	private int soundUsehint;
	private int soundZoomin;
	private int soundZoomout;
	
	/**
	 * Number of letter buttons, read from resources. loadLevelData accepts a level only when its
	 * letters string has exactly this length.
	 */
	int MAX_NUM_BUTTON;
	/**
	 * Number of answer slots, read from resources; a level's answer must not be longer, or the
	 * slot loops index past the array.
	 */
	int MAX_NUM_TEXT;
	
	private View facebookButton;
	private View twitterButton;
	private Animation tumbleLRAnim;
	private Animation tumbleRLAnim;
	private View solveLevelButton;
	/**
	 * A new thread is started in each onResume and stopped in the matching onPause.
	 */
	private TumbleThread tumbleThread;
	private View solveLetterButton;
	private View gameView;
	ImageView expandedImageView;
	
	TextView clue1;
	TextView clue2;
	TextView clue3;
	TextView clue4;
	
	Typeface fontBold;
	Typeface fontRegular;
	
	TextView txtNo1;
	TextView txtNo2;
	TextView txtNo3;
	TextView txtNo4;
	TextView txtNo5;
	
	//NUmer Punkte
	int pointCounter;
	
	//Punkte-Vergabe beim Abspeichern
	int TOKENS_LEVEL_DONE;
	/**
	 * Per-clue bonuses. One of these is added to TOKENS_LEVEL_DONE according to how many clues
	 * pointCounter says were revealed.
	 */
	int TOKENS_LEVEL_DONE_STEP_1;
	int TOKENS_LEVEL_DONE_STEP_2;
	int TOKENS_LEVEL_DONE_STEP_3;
	int TOKENS_LEVEL_DONE_STEP_4;
	/**
	 * Reward for the current solve, recomputed from pointCounter before use; if pointCounter is
	 * outside 1..4 it keeps its last value.
	 */
	int TOKENS_LEVEL_DONE_STEPS;
	
	/**
	 * Token prices of the two paid hints, checked before the solve dialogs open.
	 */
	int TOKENS_LEVEL_SOLVE;
	int TOKENS_LETTER_SOLVE;
	int TOKENS_RATE;
	/**
	 * Recreated in every onStart and disposed in onStop, so billing calls are valid only between
	 * those two callbacks.
	 */
	private IabHelper in_app_billing_helper;
	/**
	 * A non-null tag on a button marks its letter as bought through a letter hint; such letters
	 * cannot be taken back out of a slot.
	 */
	private Button[] answerButtons;
	/**
	 * Slot text "_" means empty and " " is a space in the answer. The tag holds the Button whose
	 * letter fills the slot, and GONE marks slots past the answer's end.
	 */
	private TextView[] answerTexts;
	private TextView levelView;
	private TextView tokensView;
	private int currentLevel;
	private long levelCount;
	private int tokens;
	private Animation shakeAnim;
	/**
	 * True once the last level is solved; both tap handlers then only show a message.
	 */
	private boolean finishMarker;
	private Typeface fontInfo;
	private Typeface fontInfoItalic;
	private LevelSolvedDialog completedDialogFragment;
	private ZoomDownOnClick zoomDownOnClick;
	
	private int mShortAnimationDuration;
	LinearLayout lineLay1;
	LinearLayout lineLay2;
	LinearLayout lineLay3;
	LinearLayout lineLay4;
	LinearLayout lineLay5;
	private AdView mAdView;
	/**
	 * The zoom animation now running, or null. It is cleared on end or cancel so that a new zoom
	 * can cancel the old one first.
	 */
	private AnimatorSet mCurrentAnimator;
	
	//Geldanzeige
	 private List<CoinObject> coin_products_list;
     /**
      * Filled by query_finished_listener and shown by the market dialog's adapter, so list
      * positions in the dialog index this list.
      */
     private List<SkuDetailsLight> sku_details_list;
     /**
      * These four callbacks form one chain: a purchase or setup triggers an inventory query, owned
      * coins are consumed, and product details are fetched last.
      */
     private IabHelper.OnIabPurchaseFinishedListener purchase_finished_listener;
     private IabHelper.QueryInventoryFinishedListener query_finished_listener;
     private IabHelper.QueryInventoryFinishedListener got_inventory_listener;
     private IabHelper.OnConsumeFinishedListener consume_finished_listener;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		
		// Both faces are read from the app's assets; fontRegular is used for the clues and
		// counters.
		fontBold = Typeface.createFromAsset(getAssets(),"fonts/Phenomena-Bold.otf");
		fontRegular = Typeface.createFromAsset(getAssets(),"fonts/Phenomena-Regular.otf");
		
		clue1 = (TextView) findViewById(R.id.clue1);
		clue2 = (TextView) findViewById(R.id.clue2);
		clue3 = (TextView) findViewById(R.id.clue3);
		clue4 = (TextView) findViewById(R.id.clue4);
		
		txtNo1 = (TextView) findViewById(R.id.txtNo1);
		txtNo2 = (TextView) findViewById(R.id.txtNo2);
		txtNo3 = (TextView) findViewById(R.id.txtNo3);
		txtNo4 = (TextView) findViewById(R.id.txtNo4);
		
		txtNo1.setTypeface(fontRegular);
		txtNo2.setTypeface(fontRegular);
		txtNo3.setTypeface(fontRegular);
		txtNo4.setTypeface(fontRegular);
		

		clue1.setTypeface(fontRegular);
		clue2.setTypeface(fontRegular);
		clue3.setTypeface(fontRegular);
		clue4.setTypeface(fontRegular);
		
		//Clickevents für LinearLayouts
		lineLay1 = (LinearLayout) findViewById(R.id.lineLay1); 
		lineLay2 = (LinearLayout) findViewById(R.id.lineLay2);
		lineLay3 = (LinearLayout) findViewById(R.id.lineLay3);
		lineLay4 = (LinearLayout) findViewById(R.id.lineLay4);
		
		lineLay1.setOnClickListener(this);
		lineLay2.setOnClickListener(this);
		lineLay3.setOnClickListener(this);
		lineLay4.setOnClickListener(this);
		
		//Feste Paramter aus res
		
		TOKENS_LEVEL_DONE = getResources().getInteger(R.integer.TOKENS_LEVEL_DONE);
		TOKENS_LEVEL_DONE_STEP_1 = getResources().getInteger(R.integer.TOKENS_LEVEL_DONE_STEP_1);
		TOKENS_LEVEL_DONE_STEP_2 = getResources().getInteger(R.integer.TOKENS_LEVEL_DONE_STEP_2);
		TOKENS_LEVEL_DONE_STEP_3 = getResources().getInteger(R.integer.TOKENS_LEVEL_DONE_STEP_3);
		TOKENS_LEVEL_DONE_STEP_4 = getResources().getInteger(R.integer.TOKENS_LEVEL_DONE_STEP_4);
		
		// Starting clue count from resources; onResume replaces it with the saved value and uses
		// this only as the default.
		pointCounter = getResources().getInteger(R.integer.pointCounter);
		
		TOKENS_LEVEL_SOLVE = getResources().getInteger(R.integer.TOKENS_LEVEL_SOLVE);
		TOKENS_LETTER_SOLVE = getResources().getInteger(R.integer.TOKENS_LETTER_SOLVE);
		TOKENS_RATE = getResources().getInteger(R.integer.TOKENS_RATE);
		MAX_NUM_TEXT = getResources().getInteger(R.integer.MAX_NUM_TEXT);
		MAX_NUM_BUTTON = getResources().getInteger(R.integer.MAX_NUM_BUTTON);
		// Registered before any commit below, so the level and token writes in this activity
		// update the fields and labels.
		settings = getSharedPreferences(Const.APP_STATE_PREFS, Context.MODE_PRIVATE);
		settings.registerOnSharedPreferenceChangeListener(this);
		currentLevel = settings.getInt(Const.PREF_CURRENT_LEVEL, 1);
		// On first launch no token value is stored yet, so the INITIAL_TOKENS resource supplies
		// the starting balance.
		tokens = settings.getInt(Const.PREF_TOKENS, getResources().getInteger(R.integer.INITIAL_TOKENS));
		soundIsOn = settings.getBoolean(Const.PREF_SOUND_ON, true);
		
		//Laden der aktuellen Levels
		datasource = new LevelsDataSource(this);
		// If the stored level does not exist, finish() only asks for the activity to close and the
		// rest of onCreate still runs.
		datasource.openRO();
		currentLevelData = datasource.getDevLevel(currentLevel);
		levelCount = datasource.getLevelsCount();
		if(currentLevelData == null)
			finish();
		datasource.close();
		
		fontInfo = Typefaces.get(this, "fonts/Phenomena-Regular.otf");
		fontInfoItalic = Typefaces.get(this, "fonts/Phenomena-Thin.otf");
		
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		tumbleLRAnim = AnimationUtils.loadAnimation(this, R.anim.tumble_lr);
		tumbleRLAnim = AnimationUtils.loadAnimation(this, R.anim.tumble_rl);
		gameView = findViewById(R.id.game_view);
		solveLevelButton = findViewById(R.id.solveLevelButton);
		solveLetterButton = findViewById(R.id.solveLetterButton);
		twitterButton = findViewById(R.id.twitterButton);
		
		// Buttons and slots are found by name, answerButton_0..answerButton_(MAX_NUM_BUTTON-1) and
		// answerText_0..answerText_(MAX_NUM_TEXT-1). A missing field ends the loop in the empty
		// catches, and the remaining array entries stay null.
		try {
			//Betrachtet die Ressource-Klasse R.id
			Class<?> idclz = Class.forName("de.bridarix.vierhinweiseeinort.R$id");
			// Erstellt ein Array mit den Anzahl an JButtons
			answerButtons = new Button[MAX_NUM_BUTTON];
			//Erstellt ein Array mit Anzahl an JTextViews
			answerTexts = new TextView[MAX_NUM_TEXT];
			for (int i = 0; i < MAX_NUM_BUTTON; i++)
			{
				// Es wird in R.id nach "answerButton_"+i gesucht.
				Field f = idclz.getField("answerButton_" + i); // (i beginnt bei 0)
				// getInt(null) reads the static int id from the generated R$id field.
				answerButtons[i] = (Button) findViewById(f.getInt(null));
				// Der gefundene Button wird im Array abgelegt.
				answerButtons[i].setTypeface(fontInfo);
			}
			for (int i = 0; i < MAX_NUM_TEXT; i++)
			{
				// Es wird in R.id nach "answerText_"+i gesucht. (i beginnt bei 0)
				Field f = idclz.getField("answerText_" + i);
				answerTexts[i] = (TextView) findViewById(f.getInt(null));
				// Das gefundene TextView wird im Array abgelegt.
				answerTexts[i].setTypeface(fontInfo);
			}
		}
		catch (ClassNotFoundException e)
		{}
		catch (NoSuchFieldException e)
		{}
		catch (IllegalArgumentException e)
		{}
		catch (IllegalAccessException e)
		{}
		
		levelView = (TextView) findViewById(R.id.levelCountTextGame);
		levelView.setTypeface(fontRegular);
		tokensView = (TextView) findViewById(R.id.tokensTextGame);
		tokensView.setTypeface(fontRegular);
		
		// A level finished in the last session counts as done: its saved board is cleared and the
		// next level is shown. Example: current 5, last finished 5, 10 levels gives level 6 with
		// no saved state.
		final int lastFinishedLevel = settings.getInt(Const.PREF_LAST_FINISHED_LEVEL, 0);
		if (currentLevel == lastFinishedLevel && currentLevel < levelCount)
		{
			SharedPreferences.Editor ed = settings.edit();
			ed.putString(Const.PREF_GAME_STATE, "");
			ed.commit();
			currentLevel++;
		}
		// loadLevelData also stores the level, resets pointCounter to 1 and shows only the first
		// clue.
		loadLevelData(currentLevel);
		levelView.setText(String.format("%d", currentLevel));
		tokensView.setText(String.format("%d", tokens));

		// Retrieve and cache the system's default "short" animation time.
		mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		// Volume keys then control the music stream, which is the same stream playSound plays on
		// and scales by.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// At most two effects play at once; any further play call has to take one of the two
		// streams.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundBuchstabe_off = soundPool.load(this, R.raw.buchstabe_off, 1);
		soundBuchstabe_on = soundPool.load(this, R.raw.buchstabe_on, 1);
		soundFailsound = soundPool.load(this, R.raw.failsound, 1);
		soundSuccesssound = soundPool.load(this, R.raw.successsound, 1);
		soundUsehint = soundPool.load(this, R.raw.usehint, 1);
		soundZoomin = soundPool.load(this, R.raw.zoomin, 1);
		soundZoomout = soundPool.load(this, R.raw.zoomout, 1);
		
		doAppAds();
	}
	
	
	/**
	 * Reveals clues strictly in order and counts each new reveal in pointCounter. Clue 1 is
	 * already shown with pointCounter 1 after loading, so it adds nothing. Example: tapping rows 2
	 * then 3 moves the counter 1→2→3, while tapping row 4 with clue 3 hidden does nothing.
	 */
	public void onClick(View v) {
		if(v == lineLay1) {
			clue1.setVisibility(View.VISIBLE);
			txtNo1.setVisibility(View.VISIBLE);
			
		}
		else if(v == lineLay2 && clue2.getVisibility() != View.VISIBLE) {
			clue2.setVisibility(View.VISIBLE);
			txtNo2.setVisibility(View.VISIBLE);
			pointCounter++;
		}
		else if(v == lineLay3) {
			if (clue2.getVisibility() == View.VISIBLE && clue3.getVisibility() != View.VISIBLE) {
				clue3.setVisibility(View.VISIBLE);
				txtNo3.setVisibility(View.VISIBLE);
				pointCounter++;
			}
		}
		else if (v == lineLay4) {
			if (clue3.getVisibility() == View.VISIBLE && clue4.getVisibility() != View.VISIBLE) {
				clue4.setVisibility(View.VISIBLE);
				txtNo4.setVisibility(View.VISIBLE);
				pointCounter++;
			}
		}
		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The key from resources is handed to IabHelper, which uses it for purchase data.
	    in_app_billing_helper = new IabHelper(this, getResources().getString(R.string.private_key));
        // Order matters: the callbacks and the product list must exist before setup finishes,
        // because setup success starts a query with got_inventory_listener that reads
        // coin_products_list.
        initializeIabHelperCallbacks();
        initializeMarketProductData();
        loadMarketData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		doAppAds();
		// Re-read here because levelCompleted may have set the flag during an earlier session.
		finishMarker = settings.getBoolean(Const.PREF_FINISH_MARKER, false);
		
		// Restores how many clues were revealed and shows the first pointCounter clue pairs.
		// Values outside 1..4 leave the visibility that loadLevelData or the layout set.
		pointCounter = settings.getInt(Const.PREF_HINTS, pointCounter);
		
		//Zähler für Punkte
		
		if (pointCounter == 1) {
			txtNo1.setVisibility(View.VISIBLE);
			clue1.setVisibility(View.VISIBLE);
		}
		else if (pointCounter == 2) {
			txtNo1.setVisibility(View.VISIBLE);
			clue1.setVisibility(View.VISIBLE);
			txtNo2.setVisibility(View.VISIBLE);
			clue2.setVisibility(View.VISIBLE);
		}
		else if (pointCounter == 3) {
			txtNo1.setVisibility(View.VISIBLE);
			clue1.setVisibility(View.VISIBLE);
			txtNo2.setVisibility(View.VISIBLE);
			clue2.setVisibility(View.VISIBLE);
			txtNo3.setVisibility(View.VISIBLE);
			clue3.setVisibility(View.VISIBLE);
		}
		else if (pointCounter == 4) {
			txtNo1.setVisibility(View.VISIBLE);
			clue1.setVisibility(View.VISIBLE);
			txtNo2.setVisibility(View.VISIBLE);
			clue2.setVisibility(View.VISIBLE);
			txtNo3.setVisibility(View.VISIBLE);
			clue3.setVisibility(View.VISIBLE);
			txtNo4.setVisibility(View.VISIBLE);
			clue4.setVisibility(View.VISIBLE);
		}
		
		// The saved format is "buttonState", one letter per button; "buyState", a bought flag per
		// button; and "textState", per slot the id of the filling button, or 0 if empty. An empty
		// string means nothing is saved, as after a level change.
		String buttonStateString = settings.getString(Const.PREF_GAME_STATE, "");
		if(!"".equals(buttonStateString)) {
			try {
				JSONObject stateObj = new JSONObject(buttonStateString);
				JSONArray buttonS = stateObj.getJSONArray("buttonState");
				JSONArray textS = stateObj.getJSONArray("textState");
				JSONArray buyS = stateObj.getJSONArray("buyState");
				for(int i=0; i<MAX_NUM_BUTTON; i++) {
					answerButtons[i].setText(buttonS.getString(i));
					// Only true flags are applied, so the other buttons keep the null tag that
					// loadLevelData gave them.
					if(buyS.getBoolean(i))
						answerButtons[i].setTag(buyS.getBoolean(i));
				}
				for(int i=0; i<MAX_NUM_TEXT; i++) {
					// The id is resolved back to its button. The slot takes the button's letter
					// and a link to it, the button is hidden, and bought letters are shown green
					// and italic.
					int buttonId = textS.getInt(i);
					if(buttonId!=0) {
						Button temp = (Button) findViewById(buttonId);
						answerTexts[i].setText(temp.getText());
						answerTexts[i].setTag(temp);
						if(temp.getTag()!=null) {
							answerTexts[i].setTextColor(getResources().getColor(R.color.green));
							answerTexts[i].setTypeface(fontInfoItalic);
						}
						temp.setVisibility(View.INVISIBLE);
					}
				}
			} catch (JSONException e) {
			} catch (NullPointerException ex) {}
		}
		tumbleThread = new TumbleThread();
		tumbleThread.start();
		
		
		
	}

	@Override
	public void onPause() {
		// The tumble thread is stopped first so it posts no animations while the activity is in
		// the background.
		super.onPause();
		
		//Tumbel onpause
		if(tumbleThread.isAlive())
			tumbleThread.stopIt();
		// Writes the same three arrays that onResume reads. Slots store the filling button's view
		// id, so the restore depends on ids staying the same between runs.
		try {
			JSONArray textST = new JSONArray();
			JSONArray buttonST = new JSONArray();
			JSONArray buyST = new JSONArray();
			for(int i=0; i<MAX_NUM_BUTTON; i++) {
				buttonST.put(i, answerButtons[i].getText());
				buyST.put(i, answerButtons[i].getTag()!=null);
			}
			for(int i=0; i<MAX_NUM_TEXT; i++) {
				Object tag = answerTexts[i].getTag();
				if(tag==null)
					textST.put(i, 0);
				else
					textST.put(i, ((Button) tag).getId());
			}
			JSONObject buttonStateObj = new JSONObject();
			buttonStateObj.put("textState", textST);
			buttonStateObj.put("buttonState", buttonST);
			buttonStateObj.put("buyState", buyST);
			SharedPreferences.Editor ed = settings.edit();
			ed.putString(Const.PREF_GAME_STATE, buttonStateObj.toString());
			// pointCounter is saved with the board so that the revealed clues and the reward
			// survive a restart.
			ed.putInt(Const.PREF_HINTS, pointCounter);
			ed.commit();
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Releases the helper created in onStart; buyProduct and the callbacks need a live helper.
	    in_app_billing_helper.dispose();
	}
	
	/**
	 * Does nothing if the level is missing or its letters string does not have exactly
	 * MAX_NUM_BUTTON characters, so the current board stays. Otherwise it stores the level, which
	 * updates levelView through the preference listener, and resets the board to one visible clue.
	 */
	private void loadLevelData(int level) {
		datasource.openRO();
		Level l = datasource.getDevLevel(level);
		datasource.close();
		if(l != null && l.getLetters().length() == MAX_NUM_BUTTON) {
			currentLevel = level;
			SharedPreferences.Editor ed = settings.edit();
			ed.putInt(Const.PREF_CURRENT_LEVEL, currentLevel);
			ed.commit();			
			currentLevelData = l;
			
			pointCounter = 1;
			
			clue1.setVisibility(View.VISIBLE);
			clue2.setVisibility(View.INVISIBLE);
			clue3.setVisibility(View.INVISIBLE);
			clue4.setVisibility(View.INVISIBLE);
			
			txtNo1.setVisibility(View.VISIBLE);
			txtNo2.setVisibility(View.INVISIBLE);
			txtNo3.setVisibility(View.INVISIBLE);
			txtNo4.setVisibility(View.INVISIBLE);
			
			/* Start Text-Ausgaben */
			((TextView) findViewById(R.id.clue1)).setText(currentLevelData.getClue1());
			((TextView) findViewById(R.id.clue2)).setText(currentLevelData.getClue2());
			((TextView) findViewById(R.id.clue3)).setText(currentLevelData.getClue3());
			((TextView) findViewById(R.id.clue4)).setText(currentLevelData.getClue4());
			System.gc();
			((TextView) findViewById(R.id.categoryText)).setText(currentLevelData.getCategory());
			/* Ende Text-Ausgaben */

			List<CharSequence> letters = new ArrayList<CharSequence>(MAX_NUM_BUTTON);
			// Each character becomes one button label, and shuffling makes the button order differ
			// from the stored letters string.
			for(int i=0; i<MAX_NUM_BUTTON; i++) {
				try {
				letters.add(currentLevelData.getLetters().subSequence(i, i+1));
				} catch (IndexOutOfBoundsException e) {
					letters.add("Z");
				}
			}
			Collections.shuffle(letters);
			
			for(int i=0;i<MAX_NUM_BUTTON; i++) {
				answerButtons[i].setVisibility(View.VISIBLE);
				answerButtons[i].setText(letters.get(i));
				// Clears the bought marker left from the previous level.
				answerButtons[i].setTag(null);
			}

			int i;
			// Each answer position gets a slot. A space becomes an invisible " ", which is never
			// "_" and so is never filled but keeps the gap, and every other position becomes a
			// visible "_".
			for(i=0; i<currentLevelData.getAnswer().length(); i++) {
				answerTexts[i].setTypeface(fontInfo);
				answerTexts[i].setTextColor(getResources().getColor(android.R.color.primary_text_dark));
				if(currentLevelData.getAnswer().charAt(i)==' ') {
					answerTexts[i].setText(" ");
					answerTexts[i].setVisibility(View.INVISIBLE);
				}
				else {
					answerTexts[i].setText("_");
					answerTexts[i].setVisibility(View.VISIBLE);
				}
				answerTexts[i].setTag(null);
			}
			// Slots past the answer are GONE, which is what ends the scans in doAnswerButtonClick
			// and checkForFinish.
			for(; i<MAX_NUM_TEXT;i++) {
				answerTexts[i].setText(" ");
				answerTexts[i].setTypeface(fontInfo);
				answerTexts[i].setTextColor(getResources().getColor(android.R.color.primary_text_dark));
				answerTexts[i].setVisibility(View.GONE);
				answerTexts[i].setTag(null);
			}
			

			
		}
	}
	
	private void doAppAds() {
		// Anzeigen
		mAdView = (AdView) findViewById(R.id.adView);
		// Called from both onCreate and onResume, so a change to the ad setting takes effect when
		// the screen returns.
		AdRequest adRequest = new AdRequest.Builder().build();
		if(PreferenceHandler.areAdsEnabled(this))
			mAdView.loadAd(adRequest);
		else
			mAdView.setVisibility(View.GONE);
	}

	
	private void initializeIabHelperCallbacks() {
        purchase_finished_listener = new IabHelper.OnIabPurchaseFinishedListener()
        {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info)
            {
                // A failed or cancelled purchase stops here; a success queries the inventory so
                // that the bought coins get consumed.
                if (result.isFailure())
                {
                    return;
                }
                in_app_billing_helper.queryInventoryAsync(got_inventory_listener);
            }
        };
      
       query_finished_listener = new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                if(result.isFailure()){
                    return;
                }
               
                // The list is rebuilt from scratch each time. It holds only products the store
                // returned details for, with the title from coin_products_list and the type, price
                // and description from the store.
                sku_details_list.clear();
                for (int i = 0; i < coin_products_list.size(); i++) {
                    if (inventory.hasDetails(coin_products_list.get(i).getSku())) {
                        String purchase_sku = coin_products_list.get(i).getSku();
                        sku_details_list.add(new SkuDetailsLight(purchase_sku,
                                inventory.getSkuDetails(purchase_sku).getType(),
                                inventory.getSkuDetails(purchase_sku).getPrice(),
                                coin_products_list.get(i).getTitle(),
                                inventory.getSkuDetails(purchase_sku).getDescription()));
                    }
                }
            }
        };
      
        got_inventory_listener = new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                if (result.isFailure())
                {
                    return;
                }
                
                // Check coin-products and consume if it has been purchased successfully
                for (CoinObject item: coin_products_list) {
                    // Only the first owned coin product is consumed per round. Its consume
                    // callback queries again, so several owned products are consumed one after
                    // another until none is left.
                    if (inventory.hasPurchase(item.getSku())) {
                        in_app_billing_helper.consumeAsync(
                                inventory.getPurchase(item.getSku()), consume_finished_listener);
                        return;
                    }
                }
              
               
                // Query the details of the available coin-products
                List<String> coin_product_sku = new ArrayList<String>();
                for (CoinObject item: coin_products_list) {
                    coin_product_sku.add(item.getSku());
                }
                // Reached only when nothing is left to consume; true asks the store for product
                // details of the listed skus.
                in_app_billing_helper.queryInventoryAsync(true, coin_product_sku, query_finished_listener);
            }
        };
      
       consume_finished_listener = new IabHelper.OnConsumeFinishedListener()
        {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result)
            {
                // coins stays 0 if the consumed sku matches no product, so the balance then does
                // not change.
                if (result.isSuccess())
                {
                    int coins = 0;
                    for (CoinObject item: coin_products_list) {
                        if(item.getSku().equals(purchase.getSku())) {
                            coins = item.getCoinsAsInt();
                        }
                    }
                    tokens += coins;
                    SharedPreferences.Editor ed = settings.edit();
            		ed.putInt(Const.PREF_TOKENS, tokens);
            		ed.commit();
                    // The label is set directly as well; the commit above also runs
                    // onSharedPreferenceChanged, which reads the same value.
                    tokensView.setText(tokens + "");
                    // Queries again in case further coin purchases are still unconsumed.
                    in_app_billing_helper.queryInventoryAsync(got_inventory_listener);
                }
            }
        };
	}
	
	private void initializeMarketProductData() {
        // Each product is a sku, a display title and its coin amount, all from resources. The list
        // order sets the order of consumption and detail queries.
        coin_products_list = new ArrayList<CoinObject>();
        coin_products_list.add(new CoinObject(getResources().getString(R.string.coins_100_sku), getResources().getString(R.string.coins_100_title), getResources().getString(R.string.owls_100)));
        coin_products_list.add(new CoinObject(getResources().getString(R.string.coins_300_sku), getResources().getString(R.string.coins_300_title), getResources().getString(R.string.owls_300)));
        coin_products_list.add(new CoinObject(getResources().getString(R.string.coins_500_sku), getResources().getString(R.string.coins_500_title), getResources().getString(R.string.owls_500)));
        coin_products_list.add(new CoinObject(getResources().getString(R.string.coins_1000_sku), getResources().getString(R.string.coins_1000_title), getResources().getString(R.string.owls_1000)));
        coin_products_list.add(new CoinObject(getResources().getString(R.string.coins_2500_sku), getResources().getString(R.string.coins_2500_title), getResources().getString(R.string.owls_2500)));
        coin_products_list.add(new CoinObject(getResources().getString(R.string.coins_5000_sku), getResources().getString(R.string.coins_5000_title), getResources().getString(R.string.owls_5000)));
       
        sku_details_list = new ArrayList<SkuDetailsLight>();
    }
	
	private void loadMarketData() {
        // Setup is asynchronous; only on success does the inventory query start the chain in
        // initializeIabHelperCallbacks.
        in_app_billing_helper.startSetup(
            new IabHelper.OnIabSetupFinishedListener() 
            {
                public void onIabSetupFinished(IabResult result)
                {
                    if (!result.isSuccess())
                    {
                        Log.d(getResources().getString(R.string.app_name), "Problem setting up In-app Billing: " + result);
                    }
                    else
                    {
                        in_app_billing_helper.queryInventoryAsync(got_inventory_listener);
                    }
                }
            });
    }
	
	private void buyProduct(String product_id)
    {
        // Request code 10001 is passed to the helper, and the result is delivered to
        // purchase_finished_listener.
        in_app_billing_helper.launchPurchaseFlow(this, product_id, 10001, purchase_finished_listener, null);
    }
	
	/**
	 * Handles a letter-button tap: the letter goes into the first empty slot and the button is
	 * hidden. The slot keeps the button in its tag so doAnswerTextClick can give it back.
	 */
	public void doAnswerButtonClick(View view) {
		if(finishMarker) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage(R.string.no_more_levels_left);
			ad.create().show();
			return;
		}
		int freeSlot = -1;
		int i;
		// Finds the first "_" among the leading non-GONE slots. When the break is taken, i equals
		// freeSlot.
		for(i=0; i<MAX_NUM_TEXT &&
				answerTexts[i].getVisibility()!= View.GONE; i++) {
			if("_".equals(answerTexts[i].getText())) {
				freeSlot = i;
				break;
			}
		}
		// With no free slot nothing is placed, but the finish check below still runs.
		if(freeSlot>=0) {
			TextView tv = answerTexts[i];
			tv.setText(((Button) view).getText());
			tv.setTag(view);
			view.setVisibility(View.INVISIBLE);
			playSound(soundBuchstabe_on);
		}
		checkForFinish();
	}
	
	/**
	 * Builds the attempt from the leading filled slots, spaces included as " ", and stops at the
	 * first "_". Only an attempt as long as the answer is judged. Example: answer "AB" with slots
	 * "A","_" gives "A", so nothing happens, while "BA" shakes the slots.
	 */
	private void checkForFinish() {
		StringBuffer attempt = new StringBuffer(MAX_NUM_TEXT);
		for(int i=0; i<MAX_NUM_TEXT && answerTexts[i].getVisibility()!= View.GONE;i++) {
			if(!"_".equals(answerTexts[i].getText()))
				attempt.append(answerTexts[i].getText());
			else
				break;
		}
		if(attempt.toString().length()==currentLevelData.getAnswer().length()) {
			if(attempt.toString().equals(currentLevelData.getAnswer())) {
				levelCompleted(false);
			}
			else {
					findViewById(R.id.textViewsLayout).startAnimation(shakeAnim);
					playSound(soundFailsound);
			}
		}
	}
	
	private void levelCompleted(boolean bought) {
		
	
		// Reward = TOKENS_LEVEL_DONE + the step bonus for the revealed clue count, so fewer clues
		// can earn a different amount.
		if (pointCounter == 4) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_4);
		}
		else if (pointCounter == 3) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_3);
		}
		else if (pointCounter == 2) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_2);
		}
		else if (pointCounter == 1) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_1);
		}
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt(Const.PREF_LAST_FINISHED_LEVEL, currentLevel);
		// Only the preference is written; the tokens field and label follow through
		// onSharedPreferenceChanged.
		ed.putInt(Const.PREF_TOKENS, tokens + TOKENS_LEVEL_DONE_STEPS);
		ed.putString(Const.PREF_GAME_STATE, "");
		// Set when the solved level is the last one; from then on the tap handlers refuse input.
		finishMarker = currentLevel==levelCount;
		ed.putBoolean(Const.PREF_FINISH_MARKER, finishMarker);
		ed.commit();
		playSound(soundSuccesssound);
		completedDialogFragment = new LevelSolvedDialog();
		Bundle b = new Bundle();
		b.putString(Const.LEVEL_COMPLETE_ANSWER, currentLevelData.getAnswer());
		
		// These messages are fixed text per clue count and are not built from the resource
		// integers used for the reward.
		if (pointCounter == 4) {
			b.putString(Const.TOKENS_EARNED,"Du hast vier Hinweise benötigt und bekommst 10 Eulen.");
		}
		else if (pointCounter == 3) {
			b.putString(Const.TOKENS_EARNED,"Du hast drei Hinweise benötigt und bekommst 15 Eulen.");
		}
		else if (pointCounter == 2) {
			b.putString(Const.TOKENS_EARNED,"Du hast zwei Hinweise benötigt und bekommst 20 Eulen.");
		}
		else if (pointCounter == 1) {
			b.putString(Const.TOKENS_EARNED, "Du hast einen Hinweis benötigt und bekommst 25 Eulen.");
		}
		
		
		b.putBoolean(Const.LEVEL_COMPLETE_FINISH, finishMarker);
		b.putBoolean(Const.LEVEL_COMPLETE_BOUGHT, bought);
		completedDialogFragment.setArguments(b);
		completedDialogFragment.show(getSupportFragmentManager(), "level_solved");
		
		// The next level is loaded straight after showing the dialog. Its loadLevelData resets
		// pointCounter, and the dialog already holds the solved answer in its arguments.
		if(currentLevel < levelCount) {
			loadLevelData(currentLevel+1);
		}
	}
	
	/**
	 * Takes a letter back out of a slot and shows its button again. Empty slots are ignored, and
	 * so are spaces, whose tag is not a Button. Bought letters also stay, because their button
	 * carries a tag.
	 */
	public void doAnswerTextClick(View view) {
		TextView tv = (TextView) view;
		if(finishMarker) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage(R.string.no_more_levels_left);
			ad.create().show();
			return;
		}
		else if("_".equals(tv.getText()))
			return;

		Object obj = tv.getTag();
		if(obj instanceof Button) {
			Button b = (Button) obj;
			if(b.getTag()!=null)
				return;
			tv.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
			b.setVisibility(View.VISIBLE);
			tv.setText("_");
			tv.setTag(null);
			playSound(soundBuchstabe_off);
		}
	}
	
	/**
	 * Too few tokens opens an error dialog whose OK leads to the market. Otherwise the solve
	 * dialog opens with a MODE constant, and onGenericSolveDialogSolveSomething branches on the
	 * same constants.
	 */
	public void doSolveLevel(View view) {
		if(tokens<TOKENS_LEVEL_SOLVE) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(R.string.error).setMessage(R.string.not_enough_tokens);
			ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadAndShowMarketDialog();
					dialog.dismiss();
				}
			});
			ad.create().show();
			return;
		}
		DialogFragment solve = new GenericSolveDialog();
		Bundle b = new Bundle();
		b.putInt("MODE", Const.SOLVE_MODE_LEVEL);
		solve.setArguments(b);
		solve.show(getSupportFragmentManager(), "solve_level");
	}
	
	/**
	 * Same flow as doSolveLevel, with the letter price and SOLVE_MODE_LETTER.
	 */
	public void doSolveLetter(View view) {
		if(tokens<TOKENS_LETTER_SOLVE) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(R.string.error).setMessage(R.string.not_enough_tokens);
			ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadAndShowMarketDialog();
					dialog.dismiss();
				}
			});
			ad.create().show();
			return;
		}
		DialogFragment solve = new GenericSolveDialog();
		Bundle b = new Bundle();
		b.putInt("MODE", Const.SOLVE_MODE_LETTER);
		solve.setArguments(b);
		solve.show(getSupportFragmentManager(), "solve_letter");
	}
	
	public void doBuyCoins(View view) {
		loadAndShowMarketDialog();
	}
	
	public void loadAndShowMarketDialog()
    {
        LayoutInflater inflater = getLayoutInflater();
        View view_dialog = inflater.inflate(R.layout.dialog_market, null);
      
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.market_dialog_title);
        dialog.setView(view_dialog);
        final ListView product_list_view = (ListView) view_dialog.findViewById(R.id.listview_products);
        // The adapter shows sku_details_list as it is now; before the billing query chain
        // finishes, that list is empty.
        ProductAdapter adapter = new ProductAdapter(this, R.layout.item_product, sku_details_list);
        product_list_view.setAdapter(adapter);
        dialog.setNegativeButton(getResources().getString(R.string.market_dialog_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog_button, int which)
            {
                dialog_button.dismiss();
            }
        });
       
        final AlertDialog alert_dialog = dialog.create();
       
        product_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked position indexes sku_details_list, the same list the adapter
                // displays.
                buyProduct(sku_details_list.get(position).getSku());
                alert_dialog.dismiss();
            }
        });
       
        alert_dialog.show();
    }
	
	/**
	 * Builds share text from the first clue, the letter count of the answer without spaces, all
	 * button letters in their current order, the slot contents (empty slots as "_") and the
	 * fb_picture string for the level id. It then opens the Twitter tweet intent URL with that
	 * text encoded.
	 */
	public void doTwitter(View view) {
		StringBuffer eingabe = new StringBuffer(MAX_NUM_TEXT);
		for(int i=0; i<currentLevelData.getAnswer().length();i++) {
			eingabe.append(answerTexts[i].getText());
		}

		StringBuffer antwort = new StringBuffer(MAX_NUM_BUTTON);
		for(int i=0; i<MAX_NUM_BUTTON;i++) {
			antwort.append(answerButtons[i].getText());
		}
		
		String url = getString(R.string.twitter_text, currentLevelData.getClue1(), currentLevelData.getAnswer().replace(" ", "").length(), antwort, eingabe, getString(R.string.fb_picture, currentLevelData.getId()));
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://twitter.com/intent/tweet?text=" + Uri.encode(url)));
		startActivity(i);
	}

	/**
	 * Mirrors four preferences into fields and labels. This is how token, level and finish-flag
	 * writes made elsewhere in the activity reach the screen.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(key.equals(Const.PREF_CURRENT_LEVEL)) {
			currentLevel = settings.getInt(Const.PREF_CURRENT_LEVEL, 1);
			levelView.setText(currentLevel + "");
		}
		else if(key.equals(Const.PREF_TOKENS)) {
			tokens = settings.getInt(Const.PREF_TOKENS, 0);
			tokensView.setText(tokens + "");
		}
		else if(key.equals(Const.PREF_FINISH_MARKER)) {
			finishMarker = settings.getBoolean(Const.PREF_FINISH_MARKER, false);
		}
		else if(key.equals(Const.PREF_SOUND_ON)) {
			soundIsOn = settings.getBoolean(Const.PREF_SOUND_ON, true);
		}
	}
	
	/**
	 * Plays at the current music volume as a fraction of the maximum, e.g. 7/15 ≈ 0.47 on both
	 * channels, with priority 1, no loop and normal rate.
	 */
	private void playSound(int id) {
		if(!soundIsOn)
			return;
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float soundVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)/am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(id, soundVolume, soundVolume, 1, 0, 1f);
	}
	
	/**
	 * If the asset cannot be opened, the dummy drawable from resources is returned instead.
	 */
	private Drawable loadImageFromAssets(String name) {
		InputStream is = null;
		try {
			is = getAssets().open(name);
		} catch (IOException e) {
			return getResources().getDrawable(R.drawable.dummy);
		}
		return Drawable.createFromStream(is, name);
	}
	
	/**
	 * "Zooms" in a thumbnail view by assigning its image to a hidden
	 * "full-size" view and animating its bounds to fit the game view.
	 * More specifically:
	 *
	 * <ol>
	 *   <li>Assign the image to the hidden "full-size" view and
	 *       hide the thumbnail.</li>
	 *   <li>Calculate the starting and ending bounds for the expanded view.</li>
	 *   <li>Animate each of four positioning/sizing properties (X, Y, SCALE_X,
	 *       SCALE_Y) simultaneously, from the starting bounds to the ending
	 *       bounds.</li>
	 *   <li>Zoom back out by running the reverse animation on click.</li>
	 * </ol>
	 *
	 * @param thumbView The thumbnail view to zoom in.
	 */
	private void zoomImageFromThumb(final ImageView thumbView) {
		// If there's an animation in progress, cancel it immediately and
		// proceed with this one.
		if (mCurrentAnimator != null) {
			// Cancelling runs that animation's cancel listener, which clears mCurrentAnimator
			// before the new set is stored.
			mCurrentAnimator.cancel();
		}

		// Bind the new image to the expanded view
		expandedImageView.setImageDrawable(thumbView.getDrawable());
		
		// Calculate the starting and ending bounds for the zoomed-in image.
		final Rect startBounds = new Rect();
		// Both rectangles are taken in screen coordinates and then shifted by the game view's
		// offset, so they are relative to the game view.
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();

		thumbView.getGlobalVisibleRect(startBounds);
		gameView.getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		float startScale = 0f;
		// Widens or heightens the start rectangle to the final aspect ratio so the scaled image
		// does not stretch. Example: final 1000x500 (ratio 2.0), thumb 100x100 (1.0) gives
		// startScale 100/500 = 0.2, startWidth 200 and deltaWidth 50, so the start becomes
		// 200x100.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
			// Extend start bounds horizontally
			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2f;
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else {
			// Extend start bounds vertically
			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2f;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}

		// Show the zoomed-in view.
		expandedImageView.setVisibility(View.VISIBLE);

		// On API 11+ hide the thumbnail; otherwise start from empty bounds
		// and zero scale.
		if (Build.VERSION.SDK_INT >= 11) {
			// Hiding the thumbnail makes the expanded image seem to grow out of it; below API 11
			// the zoom starts from a point instead.
			thumbView.setVisibility(View.INVISIBLE);
		} else {
			startBounds.set(0, 0, 0, 0);
			startScale = 0;
		}
		
		// Construct and run the parallel animation of the four translation and
		// scale properties (X, Y, SCALE_X, and SCALE_Y).
		AnimatorSet set = new AnimatorSet();
		// Each property animates from the start values to the final position and to scale 1 in
		// parallel.
		set.playTogether(
				ObjectAnimator.ofFloat(expandedImageView, "x", startBounds.left, finalBounds.left),
				ObjectAnimator.ofFloat(expandedImageView, "y", startBounds.top, finalBounds.top),
				ObjectAnimator.ofFloat(expandedImageView, "scaleX", startScale, 1f),
				ObjectAnimator.ofFloat(expandedImageView, "scaleY", startScale, 1f)
		);
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimator = null;
			}
		});
		// Hands this zoom's start state to the reverse listener, so the next click on the expanded
		// image animates back to these bounds.
		zoomDownOnClick.setCurrentThumbView(startBounds, startScale, thumbView);
		expandedImageView.setOnClickListener(zoomDownOnClick);

		playSound(soundZoomin);
		
		set.start();
		// Stored after start so that a later zoom in either direction can cancel this set.
		mCurrentAnimator = set;
	}
	
	/**
	 * Zooms any clicked ImageView into expandedImageView; clicks on other view types are ignored.
	 */
	private final class ZoomUpOnClick implements View.OnClickListener {

		public void onClick(View view) {
			if(view instanceof ImageView) {
				zoomImageFromThumb((ImageView)view);
			}
		}
		
	}
	
	/**
	 * Keeps the start bounds, start scale and thumbnail of the most recent zoom, and on click
	 * animates the expanded image back to them.
	 */
	private final class ZoomDownOnClick implements View.OnClickListener {
		
		private Rect startBounds;

		private float startScale;

		private View currentThumbView;
		
		public void setCurrentThumbView(Rect startBounds, float startScale, View thumbView) {
			this.startBounds = startBounds;
			this.startScale = startScale;
			currentThumbView = thumbView;
		}

		public void onClick(View view) {
			if (mCurrentAnimator != null)
				mCurrentAnimator.cancel();

			// Animate the four positioning/sizing properties in parallel,
			// back to their original values.
			AnimatorSet set = new AnimatorSet();
			// Only end values are given, so each property animates from wherever the image is now,
			// even partway through a cancelled zoom.
			set.playTogether(
					ObjectAnimator.ofFloat(expandedImageView, "x", startBounds.left),
					ObjectAnimator.ofFloat(expandedImageView, "y", startBounds.top),
					ObjectAnimator.ofFloat(expandedImageView, "scaleX", startScale),
					ObjectAnimator.ofFloat(expandedImageView, "scaleY", startScale)
					);
			set.setDuration(mShortAnimationDuration);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The thumbnail is shown again and the expanded image removed, whether the
					// reverse finishes or is cancelled.
					currentThumbView.setVisibility(View.VISIBLE);
					expandedImageView.setVisibility(View.GONE);
					expandedImageView.clearAnimation();
					mCurrentAnimator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					currentThumbView.setVisibility(View.VISIBLE);
					expandedImageView.setVisibility(View.GONE);
					mCurrentAnimator = null;
				}
			});
			
			
			playSound(soundZoomout);
			
			
			set.start();
			mCurrentAnimator = set;
		}
		
	}

	public void onGenericSolveDialogSolveSomething(DialogFragment dialog, int mode) {
		// Same reward formula as levelCompleted. It is computed here so the level-solve branch can
		// subtract it ahead of time.
		if (pointCounter == 4) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_4);
		}
		else if (pointCounter == 3) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_3);
		}
		else if (pointCounter == 2) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_2);
		}
		else if (pointCounter == 1) {
			TOKENS_LEVEL_DONE_STEPS = (TOKENS_LEVEL_DONE + TOKENS_LEVEL_DONE_STEP_1);
		}
		if (mode == Const.SOLVE_MODE_LEVEL) {
			SharedPreferences.Editor ed = settings.edit();
			// Both the price and the reward are subtracted. levelCompleted then adds the reward to
			// tokens as refreshed by onSharedPreferenceChanged, so the net cost is
			// TOKENS_LEVEL_SOLVE. Example: 100 tokens, price 50, reward 25 gives 25, then 50.
			ed.putInt(Const.PREF_TOKENS, tokens - TOKENS_LEVEL_SOLVE - TOKENS_LEVEL_DONE_STEPS);
			ed.commit();
			playSound(soundUsehint);
			levelCompleted(true);
		}
		else if (mode == Const.SOLVE_MODE_LETTER) {
			// Sorts answer positions into empty ("_") and wrongly filled. Spaces match their " "
			// slot and count as neither.
			List<Integer> emptyFields = new ArrayList<Integer>(MAX_NUM_TEXT);
			List<Integer> wrongFields = new ArrayList<Integer>(MAX_NUM_TEXT);
			
			String answer = currentLevelData.getAnswer();
			for(int i=0; i<answer.length(); i++) {
				if(!"_".equals(answerTexts[i].getText())) {
					if(answer.charAt(i) != answerTexts[i].getText().charAt(0))
						wrongFields.add(i);
				}
				else emptyFields.add(i);
			}
			int field = -1;
			// An empty slot is chosen at random first; a wrong slot only when none are empty. If
			// neither exists, field stays -1 and nothing is charged.
			if(emptyFields.size()>0) {
				Collections.shuffle(emptyFields);
				field = emptyFields.get(0);
			}
			else if(wrongFields.size()>0) {
				Collections.shuffle(wrongFields);
				field = wrongFields.get(0);
			}
			if(field!=-1) {
				TextView tv = answerTexts[field];
				String letter = answer.substring(field, field+1);
				int i;
				// Looks for a still-visible button showing the needed letter.
				for(i=0; i<MAX_NUM_BUTTON; i++) {
					if(answerButtons[i].getVisibility() == View.VISIBLE &&
							letter.equals(answerButtons[i].getText()))
						break;
				}

				// A button is free: any button already in the slot is shown again, the free button
				// is hidden and marked bought, and the slot shows the letter in green italics.
				if(i<MAX_NUM_BUTTON) { // Buttontext muss ersetzt werden
					if(answerTexts[field].getTag()!=null)
						((Button) answerTexts[field].getTag()).setVisibility(View.VISIBLE);
					answerButtons[i].setVisibility(View.INVISIBLE);
					answerButtons[i].setTag(true); // Tag zeigt an, dass der Button gekauft wurde
					tv.setTag(answerButtons[i]);
					tv.setText(letter);
					tv.setTypeface(fontInfoItalic);
					tv.setTextColor(getResources().getColor(R.color.green));
				}
				else { // Es muss mit einem anderen Antworttext getauscht werden
					// No free button, so the letter must sit in another slot where it is wrong,
					// and the two slots swap. Example: answer "AB" with slots "B","A" and field 0
					// finds slot 1; slot 1 takes "B" with its button, and slot 0 gets "A", now
					// bought.
					for(i=0; i<MAX_NUM_TEXT; i++) {
						if(answerTexts[i].getText().equals(letter) &&
								answerTexts[i].getText().charAt(0) != answer.charAt(i))
							break;
					}
					if(i<MAX_NUM_TEXT) {
						TextView other = answerTexts[i]; 
						Button otherButton = (Button) other.getTag();
						other.setTag(tv.getTag());
						other.setText(tv.getText());
						otherButton.setTag(true); // Tag zeigt an, dass der Button gekauft wurde
						tv.setTag(otherButton);
						tv.setText(letter);
						tv.setTypeface(fontInfoItalic);
						tv.setTextColor(getResources().getColor(R.color.green));
					}
				}
				
				playSound(soundUsehint);
				
				SharedPreferences.Editor ed = settings.edit();
				// The letter price is charged once per hint, and the token field follows through
				// the preference listener.
				ed.putInt(Const.PREF_TOKENS, tokens - TOKENS_LETTER_SOLVE);
				ed.commit();
				
				// A hint can fill the last slot, so it may complete the level.
				checkForFinish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops preference callbacks reaching views of a destroyed activity, and
		// release frees the loaded sounds.
		settings.unregisterOnSharedPreferenceChangeListener(this);
		soundPool.release();
		System.gc();
	}
	 
	/**
	 * Every few seconds posts a tumble animation for the three help buttons to the UI thread until
	 * stopIt is called.
	 */
	private final class TumbleThread extends Thread {

		/**
		 * Volatile because stopIt writes the flag on the UI thread while run reads it on this
		 * thread.
		 */
		volatile boolean stopped = false;
		
		@Override
        public void run () {
        		// Wait 3 to 6 seconds between the button animations.
        		Random r = new Random();
        		while(!stopped) {
	                try {
	                	// Object.wait requires holding the object's monitor, hence the lock on the
	                	// thread itself.
	                	synchronized(this) {
	                		// nextInt(3000) gives 0..2999, so the wait is 3000 to 5999 ms. The
	                		// wait ends by timeout, or early when stopIt interrupts it.
	                		this.wait(r.nextInt(3000) + 3000);
	                		// Views may only be touched on the main thread, so the animations are
	                		// posted there.
	                		runOnUiThread(new Runnable() {
	                			public void run() {
	                				solveLetterButton.startAnimation(tumbleLRAnim);
	                				solveLevelButton.startAnimation(tumbleRLAnim);
	                				twitterButton.startAnimation(tumbleRLAnim);
	                			}
	                		});
	                	}
	                } catch (InterruptedException e) {
	                		// An interrupt from stopIt ends the loop even in the middle of a wait.
	                		break;
	                } 
        		}
        }
		
		/**
		 * Setting the flag and interrupting together ends the loop either during a wait or at the
		 * next loop check.
		 */
		public void stopIt() {
			stopped = true;
			interrupt();
		}
}
	 
}
