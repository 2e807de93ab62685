/*
 * Offers the choice between downloading newer server data and keeping what is cached. It holds no
 * state and hands either answer straight back to MainActivity: yes calls updateData, and no calls
 * getDataFromCache with true. Both buttons cast getActivity to MainActivity, so the dialog must be
 * shown from that activity.
 */
package com.torlarix.gicatapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torlarix.gicatapp.R;

/**
 * Asks whether the new data on the server should be downloaded. Its texts are string resources,
 * because the server translations may not be loaded yet.
 */
public class UpdateDataDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Like the "no internet" dialog, it only closes through one of its buttons.
        setCancelable(false);
        // getActivity is read when a button is pressed rather than captured here, so each listener
        // reaches the activity the fragment is attached to at that moment.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_data_title)
                .setMessage(R.string.update_data_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).updateData();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).getDataFromCache(true);
                    }
                })
                .create();
    }
}
