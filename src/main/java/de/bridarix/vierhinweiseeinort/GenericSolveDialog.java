package de.bridarix.vierhinweiseeinort;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/*
 * Generic dialog asking the user if he is sure.
 * Listener class must implement onGenericSolveDialogSolveSomething
 */
public class GenericSolveDialog extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface GenericSolveDialogListener {
    	// Called if user clicks "yes"
        public void onGenericSolveDialogSolveSomething(DialogFragment dialog, int mode);
    }
        
    // Use this instance of the interface to deliver action events
    GenericSolveDialogListener mListener;
    
    // Override the Fragment.onAttach() method to instantiate the GenericSolveDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the GenericSolveDialogListener so we can send events to the host
            mListener = (GenericSolveDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement GenericSolveDialogListener");
        }
    }
    
    /**
     * Requires an int argument "MODE"; without an arguments bundle getArguments() is null and this
     * throws.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get arguments
    	final int mode = getArguments().getInt("MODE");

    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only SOLVE_MODE_LEVEL gets the level text; any other mode, valid or not, gets the letter
        // text.
        builder.setMessage(mode == Const.SOLVE_MODE_LEVEL ? R.string.solve_level : R.string.solve_letter)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   // mode is final and captured here, so the host receives exactly the mode this
                   // dialog was built with.
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity
                       mListener.onGenericSolveDialogSolveSomething(GenericSolveDialog.this, mode);
                   }
               })
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                   // "No" only closes the dialog; the listener gets no callback, so the host must
                   // not wait for one on cancel.
                   public void onClick(DialogInterface dialog, int id) {
                       // "No"
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
