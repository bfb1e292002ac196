/*
 * Shows a dialog for picking one of four DNS providers ("sistema", "google", "cloudflare",
 * "opendns") and keeps the choice through PreferenceHelper. onCreateView inflates a layout found
 * by name, creates the PreferenceHelper and then calls initView. initView binds the views, marks
 * the stored choice and, unless it is "sistema", starts a DnsTestTask that is handed the status
 * text. A row click goes through onClick to selectProvider, which saves the choice, redraws the
 * dots and starts a new test, while the close button dismisses the dialog. Every resource lookup
 * reads the shared context field, so it must be set before anything is resolved.
 */
package com.jalbevex.play.dlgfragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalbevex.play.helper.PreferenceHelper;
import com.jalbevex.play.utils.DnsTestTask;

public class DnsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set by newInstance or, if still null, by requireContext in onCreateView.
     */
    private Context context;
    private PreferenceHelper preferenceHelper;

    private View rowSistema;
    private View rowGoogle;
    private View rowCloudflare;
    private View rowOpenDns;
    private View dotSistema;
    private View dotGoogle;
    private View dotCloudflare;
    private View dotOpenDns;
    private TextView txtStatus;
    private View btnFechar;

    /**
     * Every name must exist in the app package, because getIdentifier returns 0 for an unknown
     * name and no view would be found. This must run after preferenceHelper is assigned, since
     * refreshDots and the provider read below use it.
     */
    private void initView(View view) {
        rowSistema    = view.findViewById(resolveId("row_dns_sistema"));
        rowGoogle     = view.findViewById(resolveId("row_dns_google"));
        rowCloudflare = view.findViewById(resolveId("row_dns_cloudflare"));
        rowOpenDns    = view.findViewById(resolveId("row_dns_opendns"));
        dotSistema    = view.findViewById(resolveId("dot_dns_sistema"));
        dotGoogle     = view.findViewById(resolveId("dot_dns_google"));
        dotCloudflare = view.findViewById(resolveId("dot_dns_cloudflare"));
        dotOpenDns    = view.findViewById(resolveId("dot_dns_opendns"));
        txtStatus     = view.findViewById(resolveId("tv_dns_status"));
        btnFechar     = view.findViewById(resolveId("btn_dns_fechar"));

        rowSistema.setOnClickListener(this);
        rowGoogle.setOnClickListener(this);
        rowCloudflare.setOnClickListener(this);
        rowOpenDns.setOnClickListener(this);
        btnFechar.setOnClickListener(this);

        refreshDots();

        // The system resolver needs no test; any other provider is tested right away
        String currentConfig = preferenceHelper.getSharedPreferenceDnsProvider();
        if (!"sistema".equals(currentConfig)) {
            txtStatus.setText("Testando...");
            new DnsTestTask(currentConfig, txtStatus).execute();
        }
    }

    /**
     * Context is set here, or from the host activity when the fragment is rebuilt; every resource
     * lookup in this class depends on it.
     */
    public static DnsDialogFragment newInstance(Context context) {
        DnsDialogFragment instance = new DnsDialogFragment();
        instance.context = context;
        return instance;
    }

    /**
     * Rereads the stored provider on each call, so at most one dot gets the selected drawable; a
     * value matching none of the four names leaves all four unselected.
     */
    private void refreshDots() {
        String config = preferenceHelper.getSharedPreferenceDnsProvider();
        setDotState(dotSistema,    "sistema".equals(config));
        setDotState(dotGoogle,     "google".equals(config));
        setDotState(dotCloudflare, "cloudflare".equals(config));
        setDotState(dotOpenDns,    "opendns".equals(config));
    }

    private int resolveDrawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private int resolveId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * The choice is saved before refreshDots because refreshDots rereads the preference; for
     * example, tapping the google row stores "google" and only dotGoogle turns selected. Unlike
     * initView, this also starts a test for "sistema".
     */
    private void selectProvider(String configName) {
        preferenceHelper.setSharedPreferenceDnsProvider(configName);
        refreshDots();
        txtStatus.setText("Testando...");
        new DnsTestTask(configName, txtStatus).execute();
    }

    private void setDotState(View dotView, boolean selected) {
        dotView.setBackgroundResource(resolveDrawableId(
                selected ? "dns_dot_selected" : "dns_dot_unselected"));
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, and btnFechar is the only other view registered with
        // this listener, so it reaches the dismiss branch.
        if (v == rowSistema)             selectProvider("sistema");
        else if (v == rowGoogle)         selectProvider("google");
        else if (v == rowCloudflare)     selectProvider("cloudflare");
        else if (v == rowOpenDns)        selectProvider("opendns");
        else                             dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps a context given to newInstance and otherwise uses the attached one, so the name
        // lookups below have a context.
        if (context == null) context = requireContext();
        View v = inflater.inflate(
                context.getResources().getIdentifier("dialog_dns", "layout", context.getPackageName()),
                container, false);
        // Must come before initView, which reads the stored provider through this helper.
        preferenceHelper = new PreferenceHelper(context);
        initView(v);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Replaces the dialog window's default background so the inflated layout draws its
                // own.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return v;
    }
}
