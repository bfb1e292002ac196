/*
 * Dialog that shows a title and a description with cancel and continue buttons, reports the choice
 * to an optional listener and then closes. newInstance puts the values straight into fields
 * instead of a Bundle of arguments, and onCreateView reads them from there.
 */
package com.jalbevex.play.dlgfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalbevex.play.R;

public class DescriptionDlgFragment extends DialogFragment {

    public interface ButtonClickListener {
        void onCancelClick();

        void onContinueClick();
    }

    private Context context;
    private String title;
    private String description;
    private int position;
    private ButtonClickListener buttonClickListener;

    public static DescriptionDlgFragment newInstance(Context context, String title, String description, int position) {
        DescriptionDlgFragment fragment = new DescriptionDlgFragment();
        fragment.context = context;
        fragment.title = title;
        fragment.description = description;
        fragment.position = position;
        return fragment;
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_description, container, false);
        ((TextView) v.findViewById(R.id.tv_title)).setText(title);
        ((TextView) v.findViewById(R.id.tv_description)).setText(description);
        // For both buttons the listener is called before dismiss; with no listener set, the
        // buttons only close the dialog.
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            if (buttonClickListener != null) buttonClickListener.onCancelClick();
            dismiss();
        });
        v.findViewById(R.id.btn_continue).setOnClickListener(view -> {
            if (buttonClickListener != null) buttonClickListener.onContinueClick();
            dismiss();
        });
        return v;
    }
}
