// Stand-in for the Bukkit server API: an online player of an offline-mode server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID id;

    public Player(String name) {
        super(name);
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return id;
    }

    // plugin.yml gives every permission to ops
    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().ops.contains(id);
    }

    public void setOp(boolean op) {
        if (op) {
            Bukkit.getServer().ops.add(id);
        } else {
            Bukkit.getServer().ops.remove(id);
        }
    }

    @Override
    public void sendMessage(String message) {
        super.sendMessage("[" + name + "] " + message);
    }

    public World getWorld() {
        return Bukkit.getServer().world;
    }

    public Location getLocation() {
        return new Location(getWorld(), 0, 64, 0);
    }
}
