/*
 * Retained DialogFragment that shows a TimePickerDialog initialised from its arguments bundle
 * (HOUR, MINUTE, H24); subclasses supply the OnTimeSetListener that receives the chosen time.
 */
package com.telnonia.app.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public abstract class MMobileTimePickerDialog extends DialogFragment {

    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String H24 = "h24";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same instance, and with it the listener, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created. A missing hour or minute reads as 0,
        // and a missing H24 means 24-hour mode.
        return new TimePickerDialog(getActivity(), getListener(), getArguments().getInt(HOUR), getArguments().getInt(MINUTE), getArguments().getBoolean(H24,true));
    }

    @Override
    public void onDestroyView() {
        // Without this, the retained fragment's own dismiss message removes it on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public abstract TimePickerDialog.OnTimeSetListener getListener();
}
