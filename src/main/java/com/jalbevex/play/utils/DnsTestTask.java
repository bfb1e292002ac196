/*
 * Applies the same provider choice as CustomDns, but to hostdns.host() and with no fallback. It
 * resolves on a background thread and then, on the UI thread, shows either the address found or a
 * failure message in the given TextView.
 */
package com.jalbevex.play.utils;

import android.os.AsyncTask;
import android.widget.TextView;

import java.net.InetAddress;

import unnamed.hostdns;

/**
 * AsyncTask que resolve um IP a partir do provedor de DNS selecionado pela usuária
 * e exibe o resultado num TextView.
 */
public class DnsTestTask extends AsyncTask {

    private String provider; // "google", "cloudflare", "opendns" ou "sistema"
    private TextView statusView; // Referência do TextView para atualizar a UI

    public DnsTestTask(String provider, TextView statusView) {
        this.provider = provider;
        this.statusView = statusView;
    }

    @Override
    public Object doInBackground(Object... params) {
        String host = hostdns.host();
        String result = null;

        // The system resolver may return an address of either family, while the other two branches
        // only ever produce IPv4 text from A records.
        if ("sistema".equals(provider)) {
            try {
                // Usa o resolvedor padrão do sistema
                InetAddress address = InetAddress.getByName(host);
                result = address.getHostAddress();
            } catch (Exception e) {
                result = null;
            }
        } else if ("opendns".equals(provider)) {
            result = DohResolver.resolveUdp(DohResolver.openDnsServer, host);
        } else {
            // "google" ou "cloudflare" usam DoH com resposta JSON
            result = DohResolver.resolveIp(provider, host);
        }

        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        String ip = (String) result;

        // A null view simply skips the update. The reference is otherwise held until the task
        // posts its result.
        if (statusView != null) {
            if (ip != null) {
                statusView.setText("IP resolvido: " + ip);
            } else {
                statusView.setText("Não foi possível resolver - usando o sistema");
            }
        }
    }
}
