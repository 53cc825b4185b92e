/*
 * Keeps only the first occurrence of each option and splits lines on bare whitespace.
 * ics-openvpn's parser keeps every remote as a connection and honours quotes and escapes.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for OpenVPN's ConfigParser: parseConfig reads a client config's options (inline &lt;tag&gt; blocks too),
 * convertProfile turns them into a profile; a config with no remote raises {@link ConfigParseError}.
 */
public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final Map<String, List<String>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                while (!("</" + tag + ">").equals(line = in.readLine())) {
                    if (line == null) {
                        throw new ConfigParseError("No closing tag for <" + tag + ">");
                    }
                    body.append(line).append('\n');
                }
                options.putIfAbsent(tag, List.of(body.toString()));
                continue;
            }
            String[] words = line.split("\\s+");
            options.putIfAbsent(words[0], Arrays.asList(words).subList(1, words.length));
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = options.get("remote");
        if (remote == null || remote.isEmpty()) {
            throw new ConfigParseError("The config names no remote server");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.serverName = remote.get(0);
        profile.serverPort = remote.size() > 1 ? remote.get(1) : options.getOrDefault("port", List.of("1194")).get(0);
        return profile;
    }
}
