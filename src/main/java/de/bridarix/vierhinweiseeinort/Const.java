/*
 * Shared constants: preference file and key names, Bundle argument keys for the level-complete
 * dialog, the two solve modes, and one mutable global ad switch.
 */
package de.bridarix.vierhinweiseeinort;

public class Const {

	/**
	 * Not final, so any class may change it at runtime; being static, its value lasts only as long
	 * as the process.
	 */
	public static boolean isAdsDisabled = false;

	public static final String APP_STATE_PREFS="APP_STATE";
	public static final String PREF_CURRENT_LEVEL="LEVEL_COUNT";
	public static final String PREF_GAME_STATE="GAME_STATE";
	public static final String PREF_LAST_FINISHED_LEVEL="LEVEL_FINISHED";
	public static final String PREF_LEVEL_DB_VERSION="LEVEL_DB_VERSION";
	public static final String PREF_TOKENS="TOKENS";
	public static final String PREF_HINTS="HINTS";
	public static final String PREF_SOUND_ON="SOUND_ON";
	public static final String LEVEL_COMPLETE_ANSWER="ANSWER";
	public static final String LEVEL_COMPLETE_FINISH="FINISH";
	public static final String LEVEL_COMPLETE_BOUGHT="BOUGHT";
	public static final String PREF_FINISH_MARKER="finish_marker";
	/**
	 * Values for the "MODE" argument of GenericSolveDialog; any value other than SOLVE_MODE_LEVEL
	 * shows the letter message.
	 */
	public static final int SOLVE_MODE_LEVEL=0;
	public static final int SOLVE_MODE_LETTER=1;
	/**
	 * Used as a Bundle key, not a count: LevelSolvedDialog reads the token text stored under the
	 * key "0".
	 */
	public static final String TOKENS_EARNED="0";
	
	// Preferences parameters
	public static final String PREF_NEVER_ASK_FOR_NEXT_APP="PREF_NEVER_ASK_FOR_NEXT_APP";

	// Rater
	public static final String PREF_RATE_DATE="date_firstlaunch";
	public static final String PREF_RATE_LAUNCH_COUNT="launch_count";
	public static final String PREF_RATE_DONT_SHOW_AGAIN="dontshowagain";
}
