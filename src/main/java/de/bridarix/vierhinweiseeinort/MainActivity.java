/*
 * Start screen that, on creation, brings the levels database up to the version of the bundled
 * levels XML, counts launches toward a rating prompt and offers another app when it is not
 * installed. All state lives in one private shared-preferences file held in settings: sound,
 * tokens, progress, the rating countdown and dialog opt-outs are read and written there. When the
 * XML version is newer than the stored one, loadDefaultData fills the database on a background
 * task and hides the start button until it finishes, which also sets levelCount; otherwise
 * levelCount is read synchronously. doStartGame and doToggleSound take the clicked view, matching
 * layout click handlers, and rely on that count and the stored preferences.
 */
package de.bridarix.vierhinweiseeinort;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

public class MainActivity extends Activity {

    private SharedPreferences settings;
    /**
     * Reused by each addListener method for whichever button it is wiring, so only the last wired
     * button stays referenced here.
     */
    private ImageButton imageButton;
    private ProgressBar progressLoadLevel;
    private ImageButton showGameButton;

    /**
     * Number of level rows in the database; stays 0 until checkForDBUpdate reads it or the
     * background load finishes and sets it.
     */
    private long levelCount;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final ToggleButton toggleSound = (ToggleButton) findViewById(R.id.soundToggleButton);
        showGameButton = (ImageButton) findViewById(R.id.startGameButton);
        progressLoadLevel = (ProgressBar) findViewById(R.id.loadDataProgress);

        settings = getSharedPreferences(Const.APP_STATE_PREFS, Context.MODE_PRIVATE);
        // Sound counts as on when the preference has never been written.
        toggleSound.setChecked(settings.getBoolean(Const.PREF_SOUND_ON, true));

        // Runs before the other checks; on a data update it only starts the background load and
        // returns before the load has finished.
        checkForDBUpdate();

        checkForRating();
        addListenerOnButtonadfree();
        addListenerOnButtonmoreapps();
        addListenerOnButtonfacebook();
        addListenerOnButtontwitter();
        addListenerOnButtonimprint();
        checkForNextApp();
    }

    /**
     * This and the twitter method open a fixed web page through a view intent, leaving the choice
     * of handling app to the system.
     */
    public void addListenerOnButtonfacebook(){
        imageButton =  (ImageButton) findViewById(R.id.imageButtonfacebook);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent goToUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStudio"));
                startActivity(goToUrl);

            }

        });
    }


    public void addListenerOnButtontwitter(){
        imageButton =  (ImageButton) findViewById(R.id.imageButtontwitter);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent goToUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio"));
                startActivity(goToUrl);

            }

        });
    }


    public void addListenerOnButtonimprint(){
        imageButton =  (ImageButton) findViewById(R.id.imageButtonimprint);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, ImprintActivity.class);
                startActivity(intent);
            }

        });
    }


    /**
     * Uses the store's market scheme to search for all apps by the same publisher.
     */
    public void addListenerOnButtonmoreapps(){
        imageButton =  (ImageButton) findViewById(R.id.imageButtonmoreapps);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent goToUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleStudio"));
                startActivity(goToUrl);

            }

        });
    }

    /**
     * The button leads to the premium screen only while the ads flag is true; once it is false the
     * button is removed from the layout with GONE, so it takes no space.
     */
    public void addListenerOnButtonadfree(){
        if (PreferenceHandler.areAdsEnabled(this)) {
            imageButton =  (ImageButton) findViewById(R.id.imageButtonadfree);
            imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
                    startActivity(intent);

                }

            });
        } else {
            imageButton =  (ImageButton) findViewById(R.id.imageButtonadfree);
            imageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the version stored in preferences, 0 on a first run, with the version read from the
     * bundled XML; stored 0 and XML 1, for example, triggers a full load.
     */
    private void checkForDBUpdate() {
        int dbVersion = settings.getInt(Const.PREF_LEVEL_DB_VERSION, 0);
        int xmlVersion = LevelsDataSource.getXMLVersion(getResources().getXml(R.xml.levels));
        if (xmlVersion > dbVersion) {
            // The load is asynchronous, so the preference updates below are committed before the
            // database has been filled.
            loadDefaultData();

            SharedPreferences.Editor editor = settings.edit();

            int levelFinished = settings.getInt(Const.PREF_LAST_FINISHED_LEVEL, 0);
            int levelCount = settings.getInt(Const.PREF_CURRENT_LEVEL, 1);

            // A token bonus goes only to an existing install (stored version above 0) moving to
            // XML version 1; a fresh install gets none.
            if (dbVersion > 0 && xmlVersion == 1) {
                int token = settings.getInt(Const.PREF_TOKENS, getResources().getInteger(R.integer.INITIAL_TOKENS));
                int tokenBonus = getResources().getInteger(R.integer.TOKENS_UPDATE_BONUS_6);
                editor.putInt(Const.PREF_TOKENS, token + tokenBonus);
            }
            if(levelCount == levelFinished && levelCount < this.levelCount) {
                // update level count if user has finished all levels
                editor.putInt(Const.PREF_CURRENT_LEVEL, levelCount + 1);
            }
            // Clears any saved game state and the finish marker, and records the new version so
            // the load is not repeated on the next launch.
            editor.putString(Const.PREF_GAME_STATE, "");
            editor.putInt(Const.PREF_LEVEL_DB_VERSION, xmlVersion);
            editor.putBoolean(Const.PREF_FINISH_MARKER, false);
            editor.commit();
        } else {
            // A read-only open is enough because only the row count is needed.
            LevelsDataSource levelsDataSource = new LevelsDataSource(this);
            levelsDataSource.openRO();
            this.levelCount = levelsDataSource.getLevelsCount();
            levelsDataSource.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after teardown; the call is only a hint to the VM.
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Parses the levels XML into the database off the main thread; the progress bar is shown and
     * the start button hidden so a game cannot start while rows are still being written.
     */
    private void loadDefaultData() {
        final XmlResourceParser xmlResourceParser = getResources().getXml(R.xml.levels);
        final LevelsDataSource datasource = new LevelsDataSource(this);

        progressLoadLevel.setVisibility(View.VISIBLE);
        this.showGameButton.setVisibility(View.INVISIBLE);

        // Opened here on the main thread and closed only in onPostExecute, so the source stays
        // open for the whole background load.
        datasource.open();

        new AsyncTask<XmlResourceParser, Void, Void>() {
            @Override
            protected Void doInBackground(final XmlResourceParser... xmlResourceParser) {
                datasource.loadFile(xmlResourceParser[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                MainActivity.this.showGameButton.setVisibility(View.VISIBLE);
                progressLoadLevel.setVisibility(View.INVISIBLE);
                // From here on levelCount reflects the freshly loaded rows, which doStartGame
                // depends on.
                MainActivity.this.levelCount = datasource.getLevelsCount();
                datasource.close();
                Toast.makeText(getApplicationContext(), getString(R.string.db_load_complete), Toast.LENGTH_SHORT).show();
            }
        }.execute(xmlResourceParser);
    }

    /**
     * Blocks starting when the last finished level equals the level count; with 120 levels and
     * level 120 finished, the no-more-levels dialog appears instead of the game screen.
     */
    public void doStartGame(final View view) {
        int levelFinished = settings.getInt(Const.PREF_LAST_FINISHED_LEVEL, 0);

        if (levelCount == levelFinished) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage(R.string.no_more_levels_left);

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } else {
            startActivity(new Intent(this, GameActivity.class));
        }
    }

    /**
     * Persists the toggle's new checked state at once; the view passed in must be the sound
     * ToggleButton, since it is cast to one.
     */
    public void doToggleSound(final View view) {
        final ToggleButton toggleSound = (ToggleButton)view;
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Const.PREF_SOUND_ON, toggleSound.isChecked());
        editor.commit();
    }

    /**
     * Counts launches down from LAUNCHES_UNTIL_PROMPT and, on the first counted launch, stores a
     * prompt time SECONDS_UNTIL_PROMPT ahead. With 5 launches the stored count goes 4, 3, 2, 1, 0,
     * so the fifth launch prompts if the time read before this launch has passed.
     */
    private void checkForRating() {
        int secondsUntilPrompt = getResources().getInteger(R.integer.SECONDS_UNTIL_PROMPT);
        int launchesUntilPrompt = getResources().getInteger(R.integer.LAUNCHES_UNTIL_PROMPT);
        boolean optOut = settings.getBoolean(Const.PREF_RATE_DONT_SHOW_AGAIN, false);

        // After the user has rated or answered no, nothing is counted or stored any more.
        if (optOut) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();

        long launch_count = settings.getLong(Const.PREF_RATE_LAUNCH_COUNT, launchesUntilPrompt);
        launch_count--;

        editor.putLong(Const.PREF_RATE_LAUNCH_COUNT, launch_count);

        long date_firstLaunch = settings.getLong(Const.PREF_RATE_DATE, 0);
        long now = System.currentTimeMillis();
        if (date_firstLaunch == 0) {
            // Written only while absent, so the first launch fixes the earliest prompt time; the
            // 1000L multiplier keeps the product in long arithmetic.
            editor.putLong(Const.PREF_RATE_DATE, now + secondsUntilPrompt * 1000L);
        }

        editor.commit();

        // Prompt once the launch countdown has run out and the stored date has passed
        if (launch_count == 0 && now >= date_firstLaunch) {
            showRateDialog();
        }
    }

    /**
     * Yes opens this app's store page, adds TOKENS_RATE tokens and stops future prompts; later
     * restarts both countdowns; no only stops future prompts.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.want_to_rate))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                // Falls back to INITIAL_TOKENS when no token count was stored yet,
                                // so the reward is added on top of the starting amount.
                                int tokens = settings.getInt(Const.PREF_TOKENS, getResources().getInteger(R.integer.INITIAL_TOKENS));
                                int tokensRate = getResources().getInteger(R.integer.TOKENS_RATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean(Const.PREF_RATE_DONT_SHOW_AGAIN, true);
                                editor.putInt(Const.PREF_TOKENS, tokens + tokensRate);
                                editor.commit();
                                dialog.dismiss();
                            }
                        }
                )
                .setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        SharedPreferences.Editor editor = settings.edit();
                        int secondsUntilPrompt = getResources().getInteger(R.integer.SECONDS_UNTIL_PROMPT);
                        int launchesUntilPrompt = getResources().getInteger(R.integer.LAUNCHES_UNTIL_PROMPT);
                        long now = System.currentTimeMillis();
                        // Restarts the launch countdown and moves the earliest prompt time forward
                        // from now, so the dialog can appear again later.
                        editor.putLong(Const.PREF_RATE_LAUNCH_COUNT, launchesUntilPrompt);
                        editor.putLong(Const.PREF_RATE_DATE, now + secondsUntilPrompt * 1000L);
                        editor.commit();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(Const.PREF_RATE_DONT_SHOW_AGAIN, true);
                        editor.commit();

                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Offers the app named by next_app_id_2 only when it is not installed and the user has not
     * declined for good; checked on every creation of this screen.
     */
    private void checkForNextApp() {
        if (isAppInstalled(getString(R.string.next_app_id_2))) {
            return;
        } else {
            boolean dontshowagain = settings.getBoolean(Const.PREF_NEVER_ASK_FOR_NEXT_APP, false);
            if (dontshowagain) {
            } else {
                showAppDialog();
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case is turned into false.
     */
    private boolean isAppInstalled(final String nameInStore) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(nameInStore, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.want_next_app))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.next_app_id_2))));
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                    // Later stores nothing, so the offer appears again on the next creation of
                    // this screen.
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        SharedPreferences.Editor editor = settings.edit();
                        // Sets the permanent opt-out that checkForNextApp reads before showing
                        // this dialog.
                        editor.putBoolean(Const.PREF_NEVER_ASK_FOR_NEXT_APP, true);
                        editor.commit();

                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
}
