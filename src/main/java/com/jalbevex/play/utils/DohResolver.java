/*
 * Performs single A-record lookups in one of two ways: a hand-built DNS query sent over UDP and
 * parsed byte by byte, or an HTTPS GET to a JSON DNS endpoint. Both return the first IPv4 address
 * as dotted text, or null, and never throw, so callers can fall back to the system resolver. The
 * resolver addresses are mutable public statics read at each call, so changing them affects every
 * later lookup.
 */
package com.jalbevex.play.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utilitário para realizar consultas DNS reais de entradas do tipo A (IPv4),
 * utilizando DNS over HTTPS (DoH) via Google/Cloudflare com extração de JSON,
 * ou via UDP direto do OpenDNS.
 */
public class DohResolver {

    // Enderecos dos resolvedores: configuraveis, para apontar para outro servidor
    public static String googleDohUrl = "https://dns.google/resolve?name=";
    public static String cloudflareDohUrl = "https://cloudflare-dns.com/dns-query?name=";
    public static String openDnsServer = "208.67.222.222";

    /**
     * Resolve um domínio consultando um servidor DNS recursivo via UDP (porta 53).
     *
     * @param dnsServer O IP do servidor DNS (ex: "208.67.222.222" para OpenDNS).
     * @param host      O domínio a ser resolvido.
     * @return O IP resolvido ou null.
     */
    public static String resolveUdp(String dnsServer, String host) {
        DatagramSocket socket = null;
        try {
            byte[] queryBytes = buildQuery(host);
            socket = new DatagramSocket();
            // Without a timeout, receive would block forever if the reply were lost. With five
            // seconds, the timeout throws, which ends in the catch and returns null.
            socket.setSoTimeout(5000);

            InetAddress serverAddr = InetAddress.getByName(dnsServer);
            DatagramPacket packet = new DatagramPacket(queryBytes, queryBytes.length, serverAddr, 53);
            socket.send(packet);

            // 512 bytes is the classic size limit of a plain UDP DNS message. Any longer datagram
            // is cut to this buffer.
            byte[] responseBytes = new byte[512];
            DatagramPacket responsePacket = new DatagramPacket(responseBytes, responseBytes.length);
            socket.receive(responsePacket);
            socket.close();

            // Parse the response bytes to extract the first A record IP
            int answerCount = ((responseBytes[6] & 0xFF) << 8) | (responseBytes[7] & 0xFF);
            // ANCOUNT is the big-endian 16-bit value in header bytes 6 and 7; for example, bytes
            // 0x00 and 0x02 give two answers.
            if (answerCount <= 0) return null;

            // The header is always 12 bytes, the same length buildQuery writes, so the echoed
            // question starts here.
            int offset = 12;
            // Skip question section
            while (responseBytes[offset] != 0) {
                // Names are runs of length-prefixed labels ending in a zero byte. A label of
                // length 3 holding "www", for example, moves offset forward by 4.
                offset += (responseBytes[offset] & 0xFF) + 1;
            }
            // Skips the terminating zero plus the two-byte QTYPE and QCLASS, landing on the first
            // answer record.
            offset += 5; // 0 (null), 2 (QTYPE), 2 (QCLASS)

            for (int i = 0; i < answerCount; i++) {
                // Skip Name
                if ((responseBytes[offset] & 0xC0) == 0xC0) {
                    // A first byte with its two top bits set marks a two-byte compression pointer
                    // back into the message. Otherwise the labels are walked as above and the zero
                    // byte is stepped over.
                    offset += 2; // pointer
                } else {
                    while (responseBytes[offset] != 0) {
                        offset += (responseBytes[offset] & 0xFF) + 1;
                    }
                    offset++;
                }

                int type = ((responseBytes[offset] & 0xFF) << 8) | (responseBytes[offset + 1] & 0xFF);
                offset += 2; // Type
                offset += 2; // Class
                offset += 4; // TTL
                // RDLENGTH says how many data bytes follow. It is used to step over records that
                // are not A records, such as CNAME.
                int rdLength = ((responseBytes[offset] & 0xFF) << 8) | (responseBytes[offset + 1] & 0xFF);
                offset += 2; // RDLength

                if (type == 1 && rdLength == 4) { // Type A e 4 bytes IPv4
                    int b1 = responseBytes[offset] & 0xFF;
                    int b2 = responseBytes[offset + 1] & 0xFF;
                    int b3 = responseBytes[offset + 2] & 0xFF;
                    int b4 = responseBytes[offset + 3] & 0xFF;
                    return b1 + "." + b2 + "." + b3 + "." + b4;
                } else {
                    offset += rdLength;
                }
            }
        } catch (Exception e) {
            // Silencioso
        } finally {
            // The socket is also closed after receive. This close covers exits through an
            // exception, and closing twice has no effect.
            if (socket != null) socket.close();
        }
        return null;
    }

    private static byte[] buildQuery(String host) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is written as big-endian pairs: a fixed ID, flags, one question, and zero
        // answer, authority and additional counts, 12 bytes in all.
        out.write(0x12);
        out.write(0x34); // ID
        out.write(0x01);
        out.write(0x00); // FLAGS
        out.write(0x00);
        out.write(0x01); // QDCOUNT
        out.write(0x00);
        out.write(0x00); // ANCOUNT
        out.write(0x00);
        out.write(0x00); // NSCOUNT
        out.write(0x00);
        out.write(0x00); // ARCOUNT

        // Each dot-separated label becomes its length byte followed by its ASCII bytes, so "a.bc"
        // is written as 1,'a',2,'b','c',0. write(int) keeps only the low 8 bits of the length.
        String[] parts = host.split("\\.");
        for (String part : parts) {
            byte[] partBytes = part.getBytes("US-ASCII");
            out.write(partBytes.length);
            out.write(partBytes, 0, partBytes.length);
        }
        out.write(0); // Null byte

        // Asks for type A in class IN, each encoded as 1, which matches the parser's type == 1
        // check.
        out.write(0x00);
        out.write(0x01); // QTYPE A
        out.write(0x00);
        out.write(0x01); // QCLASS IN

        return out.toByteArray();
    }

    /**
     * Resolve um domínio consultando o JSON Endpoint DNS-over-HTTPS do Google ou Cloudflare.
     *
     * @param provider Identificador do provedor ("google" ou "cloudflare")
     * @param host     O domínio a ser resolvido.
     * @return O primeiro IP do tipo de registro A retornado na fatia "Answer", ou null em caso de falha.
     */
    public static String resolveIp(String provider, String host) {
        HttpURLConnection connection = null;
        try {
            String baseUrl;
            // Any provider other than "google", including null, uses the Cloudflare URL.
            if ("google".equals(provider)) {
                baseUrl = googleDohUrl;
            } else {
                baseUrl = cloudflareDohUrl;
            }

            // Both base URLs end in "name=", so the encoded host fills that parameter and type=A
            // is appended after it.
            String query = baseUrl + URLEncoder.encode(host, "UTF-8") + "&type=A";
            URL url = new URL(query);
            connection = (HttpURLConnection) url.openConnection();
            // Asks for the JSON answer format, which the JSONObject parse below needs.
            connection.setRequestProperty("Accept", "application/dns-json");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // On an HTTP error status this call throws, which leads to the catch and a null
            // result.
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            connection.disconnect();

            JSONObject json = new JSONObject(response.toString());
            // A reply with no "Answer" array yields null. Entries of other types, such as CNAME,
            // are skipped, so the first type-1 entry with non-empty data is returned.
            JSONArray answers = json.optJSONArray("Answer");
            if (answers != null) {
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answer = answers.optJSONObject(i);
                    if (answer != null && answer.optInt("type", 0) == 1) { // 1 = Type A
                        String data = answer.optString("data", "");
                        if (!data.isEmpty()) {
                            return data; // Retorna o primeiro IPv4 válido
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Silencioso para fallback interno
        } finally {
            // Disconnecting here as well releases a connection that was opened before an exception
            // was thrown.
            if (connection != null) connection.disconnect();
        }
        return null;
    }
}
