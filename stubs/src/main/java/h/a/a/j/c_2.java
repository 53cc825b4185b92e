package h.a.a.j;

import h.a.a.h_2;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for OpenVPN's ConfigParser: j reads a client config's options (inline &lt;tag&gt; blocks too),
 * c turns them into a profile; a config with no remote raises {@link a}.
 */
public class c_2 {
    public static class a extends Exception {
        public a(String message) {
            super(message);
        }
    }

    private final Map<String, List<String>> options = new HashMap<>();

    public void j(Reader reader) throws IOException, a {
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
                        throw new a("No closing tag for <" + tag + ">");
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

    public h_2 c() throws a {
        List<String> remote = options.get("remote");
        if (remote == null || remote.isEmpty()) {
            throw new a("The config names no remote server");
        }
        h_2 profile = new h_2("converted Profile");
        profile.serverName = remote.get(0);
        profile.serverPort = remote.size() > 1 ? remote.get(1) : options.getOrDefault("port", List.of("1194")).get(0);
        return profile;
    }
}
