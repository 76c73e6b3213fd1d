package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;

/**
 * Wait dialog shown while a web service runs. The user cannot close it; the code does, through
 * hideMainAndLoadingDialogs or dismiss.
 * <p>
 * The layout optionally holds R.id.title, R.id.message and R.id.dialog_root.
 */
public class EILoadingDialog extends EIDialog {

    /**
     * Builds a new loading dialog.
     *
     * @param message the text shown next to the progress indicator
     * @param layoutId the layout of the dialog
     * @return the dialog, to show through EICommonInterface.showCustomDialog
     */
    public static EILoadingDialog newInstance(String message, int layoutId) {
        EILoadingDialog dialog = new EILoadingDialog();
        dialog.setMessage(message);
        dialog.setLayoutId(layoutId);
        return dialog;
    }

    public EILoadingDialog() {
        // Set in the constructor, so it also applies when the fragment is recreated through the
        // no-argument constructor. The back key and outside touches do not close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before layoutId, title and message are read below.
        restoreInstanceState(savedInstanceState);
        View root = inflater.inflate(layoutId, container, false);
        setTextOrHide((TextView) root.findViewById(R.id.title), title);
        setTextOrHide((TextView) root.findViewById(R.id.message), message);
        addDummyView((ViewGroup) root.findViewById(R.id.dialog_root));
        return root;
    }
}
