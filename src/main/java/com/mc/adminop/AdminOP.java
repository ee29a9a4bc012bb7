package com.mc.adminop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class AdminOP extends JavaPlugin {
    private FileConfiguration config;
    private Logger logger;
    
    // Storage for admin players and their levels
    private final Map<UUID, AdminLevel> adminPlayers = new HashMap<>();
    
    // Storage for seed collection
    private final List<String> seedCollection = new ArrayList<>();
    
    // LuckPerms integration
    private LuckPerms luckPermsApi;
    private boolean luckPermsEnabled = false;
    
    // Cached message prefix
    private String prefix;

    // Enum for admin levels
    public enum AdminLevel {
        JUNIOR(1),
        STANDARD(2),
        SENIOR(3),
        OWNER(4);
        
        private final int level;
        
        AdminLevel(int level) {
            this.level = level;
        }
        
        public int getLevel() {
            return level;
        }
    }

    @Override
    public void onEnable() {
        // Setup plugin
        saveDefaultConfig();
        config = getConfig();
        logger = getLogger();
        
        // Load the prefix from config
        prefix = config.getString("messages.prefix", "&8[&bAdminOP&8]&r");
        
        // Register command executors
        getCommand("admin").setExecutor(this);
        getCommand("unadmin").setExecutor(this);
        getCommand("adminlist").setExecutor(this);
        getCommand("adminreload").setExecutor(this);
        getCommand("adminseed").setExecutor(this);
        
        // Setup LuckPerms if available
        setupLuckPerms();
        
        // Load seeds from config
        loadSeeds();
        
        // Load admin players if persistence is enabled
        if (config.getBoolean("persistence.enabled")) {
            // Replaces the in-memory map with what is stored under "admins"; with persistence off,
            // admins exist only until shutdown or reload.
            loadAdminPlayers();
        }
        
        logger.info("AdminOP has been enabled successfully!");
        
        if (luckPermsEnabled) {
            logger.info("LuckPerms integration enabled!");
        } else {
            logger.info("LuckPerms not detected. Permission integration is disabled.");
        }
    }
    
    /**
     * LuckPerms is used only when the plugin is present and its API service is registered;
     * otherwise luckPermsEnabled stays false and all permission steps are skipped. The return
     * value is not read by onEnable.
     */
    private boolean setupLuckPerms() {
        if (Bukkit.getServer().getPluginManager().getPlugin("LuckPerms") == null) {
            return false;
        }
        
        RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        if (provider != null) {
            this.luckPermsApi = provider.getProvider();
            this.luckPermsEnabled = true;
            return true;
        }
        
        return false;
    }

    @Override
    public void onDisable() {
        // Save admin players if persistence is enabled
        if (config.getBoolean("persistence.enabled")) {
            // Config must still hold the value read at startup or reload; the save writes the
            // whole config file, so reload-time edits to other keys are kept only if reloadConfig
            // picked them up first.
            saveAdminPlayers();
        }
        logger.info("AdminOP has been disabled!");
    }
    
    private void loadSeeds() {
        seedCollection.clear();
        seedCollection.addAll(config.getStringList("seeds"));
    }
    
    private void loadAdminPlayers() {
        adminPlayers.clear();
        if (config.getConfigurationSection("admins") != null) {
            for (String uuid : config.getConfigurationSection("admins").getKeys(false)) {
                String levelStr = config.getString("admins." + uuid);
                try {
                    // A level not matching an enum constant name exactly (case-sensitive) is
                    // skipped with a warning; a key that is not a valid UUID also throws
                    // IllegalArgumentException and lands in the same warning.
                    AdminLevel level = AdminLevel.valueOf(levelStr);
                    adminPlayers.put(UUID.fromString(uuid), level);
                } catch (IllegalArgumentException e) {
                    logger.warning("Invalid admin level for " + uuid + ": " + levelStr);
                }
            }
        }
        logger.info("Loaded " + adminPlayers.size() + " admin players.");
    }
    
    private void saveAdminPlayers() {
        // Drop stale entries so removed admins are not restored on the next load
        config.set("admins", null);
        for (Map.Entry<UUID, AdminLevel> entry : adminPlayers.entrySet()) {
            config.set("admins." + entry.getKey().toString(), entry.getValue().name());
        }
        // saveConfig writes every key, not only "admins", so in-memory config values overwrite the
        // file.
        saveConfig();
        logger.info("Saved " + adminPlayers.size() + " admin players.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("admin")) {
            return handleAdminCommand(sender, args);
        } else if (cmd.getName().equalsIgnoreCase("unadmin")) {
            return handleUnadminCommand(sender, args);
        } else if (cmd.getName().equalsIgnoreCase("adminlist")) {
            return handleAdminListCommand(sender);
        } else if (cmd.getName().equalsIgnoreCase("adminreload")) {
            return handleAdminReloadCommand(sender);
        } else if (cmd.getName().equalsIgnoreCase("adminseed")) {
            return handleAdminSeedCommand(sender);
        }
        return false;
    }

    private boolean handleAdminCommand(CommandSender sender, String[] args) {
        // Check permissions
        if (!sender.hasPermission("adminop.admin")) {
            sender.sendMessage(formatMessage("no-permission"));
            return true;
        }
        
        // Check arguments
        if (args.length < 1) {
            sender.sendMessage(formatMessage("admin-usage"));
            return true;
        }
        
        // Get target player
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(formatMessage("player-not-found").replace("%player%", args[0]));
            return true;
        }
        
        // Determine admin level
        AdminLevel level = AdminLevel.STANDARD; // Default level
        if (args.length >= 2) {
            try {
                // Level names are matched case-insensitively by upper-casing, e.g. "senior"
                // becomes SENIOR.
                level = AdminLevel.valueOf(args[1].toUpperCase());
            } catch (IllegalArgumentException e) {
                sender.sendMessage(formatMessage("invalid-level").replace("%level%", args[1]));
                return true;
            }
        }
        
        // Add to admin list
        adminPlayers.put(target.getUniqueId(), level);
        
        // Grant vanilla op if enabled
        if (config.getBoolean("vanilla-op.enabled")) {
            target.setOp(true);
        }
        
        // Apply LuckPerms permissions if available and enabled
        if (config.getBoolean("permissions.integrate") && luckPermsEnabled) {
            applyPermissions(target, level);
        }
        
        // Broadcast message if enabled
        if (config.getBoolean("messages.broadcast-admin")) {
            Bukkit.getServer().broadcastMessage(formatMessage("admin-broadcast")
                    .replace("%player%", target.getName())
                    .replace("%level%", level.name()));
        } else {
            sender.sendMessage(formatMessage("admin-success")
                    .replace("%player%", target.getName())
                    .replace("%level%", level.name()));
            
            target.sendMessage(formatMessage("admin-received")
                    .replace("%level%", level.name()));
        }
        
        // Apply effect if enabled
        if (config.getBoolean("effects.enabled")) {
            applyAdminEffect(target);
        }
        
        return true;
    }

    private boolean handleUnadminCommand(CommandSender sender, String[] args) {
        // Check permissions
        if (!sender.hasPermission("adminop.unadmin")) {
            sender.sendMessage(formatMessage("no-permission"));
            return true;
        }
        
        // Check arguments
        if (args.length < 1) {
            sender.sendMessage(formatMessage("unadmin-usage"));
            return true;
        }
        
        // Get target player
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(formatMessage("player-not-found").replace("%player%", args[0]));
            return true;
        }
        
        // Remove from admin list
        adminPlayers.remove(target.getUniqueId());
        
        // Revoke vanilla op if enabled
        if (config.getBoolean("vanilla-op.enabled")) {
            target.setOp(false);
        }
        
        // Remove LuckPerms permissions if available and enabled
        if (config.getBoolean("permissions.integrate") && luckPermsEnabled) {
            removePermissions(target);
        }
        
        // Broadcast message if enabled
        if (config.getBoolean("messages.broadcast-unadmin")) {
            Bukkit.getServer().broadcastMessage(formatMessage("unadmin-broadcast")
                    .replace("%player%", target.getName()));
        } else {
            sender.sendMessage(formatMessage("unadmin-success")
                    .replace("%player%", target.getName()));
            
            target.sendMessage(formatMessage("unadmin-received"));
        }
        
        return true;
    }

    private boolean handleAdminListCommand(CommandSender sender) {
        // Check permissions
        if (!sender.hasPermission("adminop.list")) {
            sender.sendMessage(formatMessage("no-permission"));
            return true;
        }
        
        // Send list header
        sender.sendMessage(formatMessage("admin-list-header"));
        
        // If no admins, send empty message
        if (adminPlayers.isEmpty()) {
            sender.sendMessage(formatMessage("admin-list-empty"));
            return true;
        }
        
        // Send each admin
        for (Map.Entry<UUID, AdminLevel> entry : adminPlayers.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            // Admins are stored by UUID; names are shown only for players currently online.
            String name = (player != null) ? player.getName() : "Offline player";
            
            sender.sendMessage(formatMessage("admin-list-entry")
                    .replace("%player%", name)
                    .replace("%level%", entry.getValue().name())
                    .replace("%status%", (player != null) ? "Online" : "Offline"));
        }
        
        return true;
    }

    private boolean handleAdminReloadCommand(CommandSender sender) {
        // Check permissions
        if (!sender.hasPermission("adminop.reload")) {
            sender.sendMessage(formatMessage("no-permission"));
            return true;
        }
        
        // Reload config
        reloadConfig();
        // getConfig returns the reloaded object, so the cached field must be refreshed or later
        // reads would use the old values.
        config = getConfig();
        
        // Update prefix
        prefix = config.getString("messages.prefix", "&8[&bAdminOP&8]&r");
        
        // Reload seeds
        loadSeeds();
        
        // Reload admin players if persistence is enabled
        if (config.getBoolean("persistence.enabled")) {
            // With persistence on, this discards admins granted since the last save, because the
            // map is rebuilt from the freshly read file.
            loadAdminPlayers();
        }
        
        sender.sendMessage(formatMessage("config-reloaded"));
        return true;
    }
    
    private boolean handleAdminSeedCommand(CommandSender sender) {
        // Check permissions
        if (!sender.hasPermission("adminop.seed")) {
            sender.sendMessage(formatMessage("no-permission"));
            return true;
        }
        
        // Check if we have any seeds
        if (seedCollection.isEmpty()) {
            sender.sendMessage(formatMessage("seed-empty"));
            return true;
        }
        
        // Get a random seed
        int index = (int)(Math.random() * seedCollection.size());
        String seed = seedCollection.get(index);
        
        // Send the seed
        sender.sendMessage(formatMessage("seed-header"));
        sender.sendMessage(formatMessage("seed-value").replace("%seed%", seed));
        
        return true;
    }

    private void applyPermissions(Player player, AdminLevel level) {
        if (!luckPermsEnabled) {
            logger.warning("Attempted to apply permissions but LuckPerms is not available.");
            return;
        }
        
        try {
            // getUser returns only users loaded in LuckPerms; since the target is online it is
            // normally loaded, and null aborts without changes.
            User user = luckPermsApi.getUserManager().getUser(player.getUniqueId());
            if (user == null) {
                logger.warning("Could not find LuckPerms user for " + player.getName());
                return;
            }
            
            // Clear previous permissions if configured
            if (config.getBoolean("permissions.clear-previous")) {
                // Both true and false nodes of every level's permissions are removed, so a
                // downgrade does not keep higher-level grants or stale negations.
                for (AdminLevel adminLevel : AdminLevel.values()) {
                    List<String> previousPerms = config.getStringList("permissions.levels." + adminLevel.name());
                    for (String perm : previousPerms) {
                        user.data().remove(Node.builder(perm).build());
                        user.data().remove(Node.builder(perm).value(false).build());
                    }
                }
            }
            
            // Add new permissions
            List<String> permissions = config.getStringList("permissions.levels." + level.name());
            for (String perm : permissions) {
                user.data().add(Node.builder(perm).build());
            }
            
            // Add to group if configured
            String groupName = config.getString("permissions.groups." + level.name());
            if (groupName != null && !groupName.isEmpty()) {
                // Group membership is expressed as a "group.<name>" permission node.
                user.data().add(Node.builder("group." + groupName).build());
            }
            
            // Save changes
            luckPermsApi.getUserManager().saveUser(user);
            
            logger.info("Applied permissions for level " + level.name() + " to " + player.getName());
        } catch (Exception e) {
            logger.severe("Error applying permissions to " + player.getName() + ": " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void removePermissions(Player player) {
        if (!luckPermsEnabled) {
            logger.warning("Attempted to remove permissions but LuckPerms is not available.");
            return;
        }
        
        try {
            User user = luckPermsApi.getUserManager().getUser(player.getUniqueId());
            if (user == null) {
                logger.warning("Could not find LuckPerms user for " + player.getName());
                return;
            }
            
            // Remove all admin-related permissions and groups
            for (AdminLevel level : AdminLevel.values()) {
                // Get permissions for this level
                List<String> perms = config.getStringList("permissions.levels." + level.name());
                for (String perm : perms) {
                    // Only true-valued nodes are removed here, unlike the clear step in
                    // applyPermissions.
                    user.data().remove(Node.builder(perm).build());
                }
                
                // Remove from group if configured
                String groupName = config.getString("permissions.groups." + level.name());
                if (groupName != null && !groupName.isEmpty()) {
                    user.data().remove(Node.builder("group." + groupName).build());
                }
            }
            
            // Add to default group
            String defaultGroup = config.getString("permissions.default-group");
            if (defaultGroup != null && !defaultGroup.isEmpty()) {
                // Added after removing admin groups so the player still belongs to a group.
                user.data().add(Node.builder("group." + defaultGroup).build());
            }
            
            // Save changes
            luckPermsApi.getUserManager().saveUser(user);
            
            logger.info("Removed admin permissions from " + player.getName());
        } catch (Exception e) {
            logger.severe("Error removing permissions from " + player.getName() + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void applyAdminEffect(Player player) {
        // Visual effect
        player.getWorld().strikeLightningEffect(player.getLocation());
    }
    
    private String formatMessage(String path) {
        // A missing key yields a visible "Missing message" text instead of null, so replace calls
        // never fail.
        String message = config.getString("messages." + path, "Missing message: " + path);
        // The prefix is inserted before colour translation so '&' codes inside it are converted
        // too.
        message = message.replace("%prefix%", prefix);
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
