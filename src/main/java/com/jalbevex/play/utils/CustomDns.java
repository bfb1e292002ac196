/*
 * OkHttp DNS hook that reads the user's resolver choice from preferences on every lookup and sends
 * only the panel host through DohResolver. Every other host falls back to the system resolver, and
 * so does a null result, a missing context or any exception.
 */
package com.jalbevex.play.utils;

import android.content.Context;

import com.jalbevex.play.helper.PreferenceHelper;
import com.studiolivecode.rsslc.OnlinePing;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import unnamed.hostdns;

/**
 * DNS Customizado para o OkHttp.
 *
 * Resolve o IP do host do painel via DNS over HTTPS (Google/Cloudflare) ou UDP (OpenDNS),
 * seguindo a configuração salva pela usuária nas preferências.
 */
public class CustomDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            // The context comes from a static accessor, so instances hold no state and can be
            // created freely for each client.
            Context context = OnlinePing.getAppContext();
            if (context != null) {
                PreferenceHelper sp = new PreferenceHelper(context);
                String provedorDns = sp.getSharedPreferenceDnsProvider();

                // Se a usuária escolheu resolução do sistema, delega para o DNS padrão
                if ("sistema".equals(provedorDns)) {
                    return Dns.SYSTEM.lookup(hostname);
                }

                // Só resolve pelo provedor escolhido o host do painel
                String host = hostdns.panelurl;
                // Only the host part of the panel URL is compared, ignoring case, so a panel URL
                // with a scheme, port and path still matches the bare hostname OkHttp passes in.
                String urlHost = new URL(host).getHost();

                if (urlHost.equalsIgnoreCase(hostname)) {
                    String ip;
                    if ("opendns".equals(provedorDns)) {
                        ip = DohResolver.resolveUdp(DohResolver.openDnsServer, hostname);
                    } else {
                        // Any value other than "sistema" or "opendns", including null, lands here,
                        // and resolveIp then picks the Cloudflare URL unless the value is
                        // "google".
                        ip = DohResolver.resolveIp(provedorDns, hostname);
                    }
                    if (ip != null) {
                        // The string is a literal IPv4 address, so getByName parses it without a
                        // further DNS query.
                        return Collections.singletonList(InetAddress.getByName(ip));
                    }
                }
            }
            return Dns.SYSTEM.lookup(hostname);
        } catch (Exception e) {
            // Fallback silencioso para resolução padrão do SO
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
