/*
 * Dialog that collects a playlist name, server URL, username and password and stores them in
 * shared preferences. Adding appends a new URL entry to the saved app info, overwrites the single
 * saved login, then reports the new entry's index to the listener. Skipping reports onSkip. Either
 * way the dialog closes itself after it has notified the listener.
 */
package com.jalbevex.play.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalbevex.play.R;
import com.jalbevex.play.helper.PreferenceHelper;
import com.jalbevex.play.models.AppInfoModel;
import com.jalbevex.play.models.LoginModel;

import java.util.ArrayList;
import java.util.List;

public class AddPlaylistDlgFragment extends DialogFragment {

    /**
     * Host callbacks; onReload receives the zero-based index of the entry just added.
     */
    public interface SuccessAddedListener {
        void onReload(int position);

        void onSkip();
    }

    /**
     * Can stay null; both buttons check it before calling.
     */
    private SuccessAddedListener successAddedListener;
    private EditText et_name, et_url, et_user, et_pass;

    public void setSuccessAddedListener(SuccessAddedListener successAddedListener) {
        this.successAddedListener = successAddedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_add_playlist, container, false);
        et_name = v.findViewById(R.id.et_name);
        et_url = v.findViewById(R.id.et_url);
        et_user = v.findViewById(R.id.et_user);
        et_pass = v.findViewById(R.id.et_pass);
        v.findViewById(R.id.btn_add).setOnClickListener(view -> adicionar());
        v.findViewById(R.id.btn_skip).setOnClickListener(view -> {
            if (successAddedListener != null) successAddedListener.onSkip();
            dismiss();
        });
        return v;
    }

    private void adicionar() {
        String url = et_url.getText().toString().trim();
        // Only the URL is required; name, user and password may be empty strings.
        if (url.isEmpty()) {
            Toast.makeText(getContext(), "Informe a url da lista", Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceHelper preferenceHelper = new PreferenceHelper(requireContext());
        AppInfoModel appInfoModel = preferenceHelper.getSharedPreferenceAppInfo();
        // On the first playlist there is no saved model yet, so an empty one is started.
        if (appInfoModel == null) appInfoModel = new AppInfoModel();
        // Copying gives a list that can be appended to, and an empty one when result is null.
        List<AppInfoModel.UrlModel> urls = appInfoModel.getResult() == null
                ? new ArrayList<>() : new ArrayList<>(appInfoModel.getResult());
        AppInfoModel.UrlModel urlModel = new AppInfoModel.UrlModel();
        // Ids are 1-based counts: with two saved entries the new one gets id 3.
        urlModel.setId(String.valueOf(urls.size() + 1));
        urlModel.setName(et_name.getText().toString().trim());
        urlModel.setUrl(url);
        urls.add(urlModel);
        appInfoModel.setResult(urls);
        // The whole model is written back as JSON under one key, keeping the older entries and
        // other fields.
        preferenceHelper.setSharedPreferenceAppInfo(appInfoModel);

        // Only one login is kept, so this replaces any earlier username and password whatever
        // playlist they went with.
        LoginModel loginModel = new LoginModel();
        loginModel.setAuth("1");
        loginModel.setUsername(et_user.getText().toString().trim());
        loginModel.setPassword(et_pass.getText().toString().trim());
        preferenceHelper.setSharedPreferenceLoginModel(loginModel);

        // urls.size() - 1 is the new entry's index; with two earlier entries it is 2.
        if (successAddedListener != null) successAddedListener.onReload(urls.size() - 1);
        dismiss();
    }
}
