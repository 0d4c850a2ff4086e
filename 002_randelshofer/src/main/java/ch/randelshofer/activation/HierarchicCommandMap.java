package ch.randelshofer.activation;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;

/**
 * A command map whose MIME types form a hierarchy: the commands of "image/png" are followed by
 * those of "image/*" and then those of "*&#47;*". A command name given at a more specific level
 * hides the same name below it.
 * <p>
 * addCommands reads lines of the form
 * <pre>type/subtype; command name=class name; command name=class name</pre>
 * Empty lines and lines starting with # are skipped.
 */
public class HierarchicCommandMap extends CommandMap {
    /**
     * Insertion order is kept so commands come back in the order the lines listed them.
     */
    private HashMap<String, LinkedHashMap<String, String>> map = new HashMap<String, LinkedHashMap<String, String>>();

    public void addCommands(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(";");
            // Lines for the same type add to one table; a name given again keeps its first
            // position but takes the later class.
            LinkedHashMap<String, String> commands = map.get(parts[0].trim().toLowerCase());
            if (commands == null) {
                map.put(parts[0].trim().toLowerCase(), commands = new LinkedHashMap<String, String>());
            }
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                // Entries without '=' or with nothing before it are skipped; names are kept as
                // written, so getCommand matches them case-sensitively.
                if (eq > 0) {
                    commands.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
            }
        }
    }

    /** The type, its "type/*" and "*&#47;*", most specific first. */
    private String[] levels(String mimeType) {
        String type = mimeType.toLowerCase();
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) {
            type = type.substring(0, semicolon).trim();
        }
        int slash = type.indexOf('/');
        String wildcard = (slash < 0) ? type + "/*" : type.substring(0, slash) + "/*";
        return new String[]{type, wildcard, "*/*"};
    }

    public CommandInfo[] getAllCommands(String mimeType) {
        LinkedHashMap<String, String> all = new LinkedHashMap<String, String>();
        for (String level : levels(mimeType)) {
            LinkedHashMap<String, String> commands = map.get(level);
            if (commands != null) {
                for (java.util.Map.Entry<String, String> e : commands.entrySet()) {
                    if (!all.containsKey(e.getKey())) {
                        all.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        ArrayList<CommandInfo> infos = new ArrayList<CommandInfo>();
        for (java.util.Map.Entry<String, String> e : all.entrySet()) {
            infos.add(new CommandInfo(e.getKey(), e.getValue()));
        }
        return infos.toArray(new CommandInfo[infos.size()]);
    }

    public CommandInfo[] getPreferredCommands(String mimeType) {
        // No separate preference is kept; every merged command counts as preferred.
        return getAllCommands(mimeType);
    }

    public CommandInfo getCommand(String mimeType, String cmdName) {
        for (CommandInfo info : getAllCommands(mimeType)) {
            if (info.getCommandName().equals(cmdName)) {
                return info;
            }
        }
        // Null when no level names the command.
        return null;
    }

    public DataContentHandler createDataContentHandler(String mimeType) {
        // Always null; this map supplies command classes only.
        return null;
    }
}
