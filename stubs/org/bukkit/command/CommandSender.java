// Stand-in for the Bukkit server API: the console, which holds every permission.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {
    protected final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public void sendMessage(String message) {
        Bukkit.getServer().out.println(message);
    }
}
