/*
 * PIN prompt that compares the typed text with the PIN given to newInstance and reports the result
 * through OnPinEventListener. Only a correct PIN closes the dialog; an empty entry or a wrong PIN
 * leaves it open for another try.
 */
package com.jalbevex.play.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.jalbevex.play.R;

public class LockDlgFragment extends DialogFragment {

    public interface OnPinEventListener {
        void OnPinCorrect();

        void OnPinIncorrect();

        void OnPutPinCode();
    }

    private String pin;
    private OnPinEventListener onPinEventListener;

    public static LockDlgFragment newInstance(String pin) {
        LockDlgFragment fragment = new LockDlgFragment();
        fragment.pin = pin;
        return fragment;
    }

    public void setOnPinEventListener(OnPinEventListener onPinEventListener) {
        this.onPinEventListener = onPinEventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_lock, container, false);
        EditText et_pin = v.findViewById(R.id.et_pin);
        // Every branch calls the listener, so it must be set before the button can be pressed.
        v.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            String digitado = et_pin.getText().toString();
            if (digitado.isEmpty()) {
                onPinEventListener.OnPutPinCode();
            } else if (digitado.equals(pin)) {
                onPinEventListener.OnPinCorrect();
                dismiss();
            } else {
                onPinEventListener.OnPinIncorrect();
            }
        });
        return v;
    }
}
