/*
 * Runs a loopback HTTP server on a free port whose server/list endpoint reads the form-encoded
 * body, requires a non-empty mac_address and a vpn_type of open_vpn, and otherwise returns the six
 * fixed servers, each with a Base64 OpenVPN config; url() gives the base address for a client, and
 * stop() ends the server.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the VPN provider's API, on 127.0.0.1. POST server/list answers from its own small server data;
 * POST user/durations always refuses the account.
 */
public final class ApiServer {
    /** id, name, flag code, country, group, remote host of each server. */
    private static final String[][] SERVERS = {
            {"1", "DU Mobile", "ae", "United Arab Emirates", "DU", "du-mobile.vpn.example"},
            {"2", "DU Wifi", "ae", "United Arab Emirates", "DU_W", "du-wifi.vpn.example"},
            {"3", "ETIS Mobile", "ae", "United Arab Emirates", "ETIS", "etis-mobile.vpn.example"},
            {"4", "ETIS Wifi", "ae", "United Arab Emirates", "ETIS_W", "etis-wifi.vpn.example"},
            {"5", "Frankfurt", "de", "Germany", "no_country_code", "fra.vpn.example"},
            {"6", "Amsterdam", "nl", "Netherlands", "no_country_code", "ams.vpn.example"},
    };

    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/server/list", exchange -> answer(exchange, serverList(form(exchange))));
        server.createContext("/api/user/durations", exchange -> answer(exchange, Map.of("message",
                "Your account has expired or does not exist. Please renew your subscription.")));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, Object> serverList(Map<String, String> form) {
        if (form.getOrDefault("mac_address", "").isEmpty()) {
            return Map.of("message", "MAC address required");
        }
        if (!"open_vpn".equals(form.get("vpn_type"))) {
            return Map.of("message", "No servers for this VPN type");
        }
        List<Map<String, Object>> servers = new ArrayList<>();
        for (String[] s : SERVERS) {
            Map<String, Object> server = new LinkedHashMap<>();
            server.put("id", Integer.parseInt(s[0]));
            server.put("name", s[1]);
            server.put("profile_name", s[4].toLowerCase() + "-" + s[0]);
            server.put("flag", s[2]);
            server.put("country", s[3]);
            server.put("group", s[4]);
            String config = "client\ndev tun\nproto udp\nremote " + s[5] + " 1194\nauth-user-pass\n";
            server.put("config", Base64.getEncoder().encodeToString(config.getBytes(UTF_8)));
            servers.add(server);
        }
        return Map.of("message", "Server Found", "servers", servers);
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] out = new Gson().toJson(body).getBytes(UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
