/*
 * Full-screen translucent dialog shown after a level ends: it reads the answer, token text and
 * finished/bought flags from its arguments, fills the level_complete layout and spells the answer
 * one letter per TextView. onCreateDialog finds those TextViews by reflection on R.id field names,
 * prepares a staggered wave animation for each and hides unused slots. onResume then starts the
 * animations, relying on the arrays built in onCreateDialog. The continue button only dismisses
 * the dialog.
 */
package de.bridarix.vierhinweiseeinort;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Random;

public class LevelSolvedDialog extends DialogFragment {
    
    private View layout;
    private TextView[] answerTexts;
    private Animation[] animations;
    /**
     * Number of characters in the answer, spaces included; it sets how many answerText_ slots are
     * filled and animated.
     */
    private int letterCount;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	Bundle args = getArguments();
        String answer = args.getString(Const.LEVEL_COMPLETE_ANSWER);
        boolean finishedGame = args.getBoolean(Const.LEVEL_COMPLETE_FINISH);
        boolean bought = args.getBoolean(Const.LEVEL_COMPLETE_BOUGHT);
        String tokens = args.getString(Const.TOKENS_EARNED);
        letterCount = answer.length();
        
        // choose a random string from string-array
    	Random randomGenerator = new Random();
    	String[] jubelTexts = getResources().getStringArray(R.array.jubel_array);

        // Build the dialog and set up the button click handlers
		Dialog	dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        layout = getActivity().getLayoutInflater().inflate(R.layout.level_complete, null);

        dialog.setContentView(layout);  
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		
		TextView jubelText = (TextView) layout.findViewById(R.id.jubelText);
		TextView tokensLevelDone = (TextView) layout.findViewById(R.id.tokensLevelDone);
		TextView rewardText = (TextView) layout.findViewById(R.id.rewardText);
		TextView blablaText = (TextView) layout.findViewById(R.id.blablaText);
		tokensLevelDone.setText(String.format("%s", tokens));

		// A bought level hides the cheer and the token count and shows the purchase texts instead;
		// otherwise a random entry of jubel_array is shown.
		if (bought) {
			jubelText.setVisibility(View.INVISIBLE);
			tokensLevelDone.setVisibility(View.INVISIBLE);

			rewardText.setText(R.string.das_kostete_was);
			blablaText.setText(R.string.level_gekauft);
		} else {
			jubelText.setText(jubelTexts[randomGenerator.nextInt(jubelTexts.length)]);
		}

		TextView lastLevel = (TextView) layout.findViewById(R.id.lastLevel);
		if (finishedGame) {
			lastLevel.setVisibility(View.VISIBLE);
		}

		ImageButton ok_button = (ImageButton) layout.findViewById (R.id.continueButton);

		ok_button.setOnClickListener(new View.OnClickListener()
		{
		   public void onClick(View v)
		   {
			   dismiss();
		   }
		});

		// set font on buttons
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Phenomena-Bold.otf");  
		try {
			// Slot ids answerText_0, answerText_1 and so on are looked up by name in the generated
			// R.id class, so the layout needs one per position.
			Class<?> res_id = Class.forName("de.bridarix.vierhinweiseeinort.R$id");
			answerTexts = new TextView [letterCount];
			animations = new Animation[letterCount];
			for (int i=0;i<letterCount;i++) {
				// make buttons that are needed
				Field f = res_id.getField("answerText_" + String.valueOf(i));
				answerTexts[i] = (TextView) (layout.findViewById(f.getInt(null)));
				answerTexts[i].setText(String.valueOf(answer.charAt(i)));
				answerTexts[i].setTypeface(font);
				animations[i] = AnimationUtils.loadAnimation(getActivity(), R.anim.wave);
				// Each letter starts 100 ms after the previous one; for example the fourth letter
				// (i=3) waits 300 ms, giving a wave across the word.
				animations[i].setStartOffset(i*100);
			}

			// hide buttons that are not needed
			int maxNum = getResources().getInteger(R.integer.MAX_NUM_TEXT);
			// With a 5-letter answer and a maximum of 12, slots 5 to 11 are set to GONE.
			for (int i=letterCount;i<maxNum;i++) {
				Field f = res_id.getField("answerText_" + String.valueOf(i));
				View tmpButton = layout.findViewById(f.getInt(null));
				tmpButton.setVisibility(View.GONE);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
       	for (int i=0;i<letterCount;i++) {
    		answerTexts[i].startAnimation(animations[i]);
    	}
    }

}
