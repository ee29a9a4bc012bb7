// Stand-in for the Bukkit server API: a loaded plug-in.
package org.bukkit.plugin;

public class Plugin {
    protected String name;

    public String getName() {
        return name;
    }
}
