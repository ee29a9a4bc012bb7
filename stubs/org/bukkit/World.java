// Stand-in for the Bukkit server API: a world that only logs its effects.
package org.bukkit;

public record World(String name) {
    public void strikeLightningEffect(Location location) {
        Bukkit.server.logger.info("Lightning effect struck at " + location);
    }
}
