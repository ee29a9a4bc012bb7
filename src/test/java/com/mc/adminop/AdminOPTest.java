package com.mc.adminop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import net.luckperms.standin.LuckPermsStandIn;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Drives AdminOP through the stand-in server, with the shipped plugin.yml and config.yml.
class AdminOPTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private int read;

    private String start(boolean luckPerms) throws Exception {
        server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        if (luckPerms) {
            LuckPermsStandIn.load(server);
        }
        server.start();
        return run();
    }

    private String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        String all = out.toString(StandardCharsets.UTF_8);
        String said = all.substring(read);
        read = all.length();
        return said;
    }

    private void edit(String from, String to) throws Exception {
        Path config = folder.toPath().resolve("plugins/AdminOP/config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    @Test
    void enableWritesConfigAndRegistersCommands() throws Exception {
        String log = start(false);
        assertTrue(new File(folder, "plugins/AdminOP/config.yml").exists());
        assertTrue(log.contains("LuckPerms not detected"), log);
        assertTrue(run("adminlist").contains("There are no admins."));
    }

    @Test
    void adminOpsBroadcastsAndStrikes() throws Exception {
        start(false);
        String said = run("join Steve", "join Alex", "admin Steve senior");
        assertTrue(said.contains("[Alex] §8[§bAdminOP§8]§r §eSteve is now an admin (SENIOR)!"), said);
        assertTrue(said.contains("Lightning effect struck"), said);
        assertTrue(run("as Steve adminseed").contains("Seed:"));
    }

    @Test
    void adminWithFlagsOffMessagesTheTwoOnly() throws Exception {
        start(false);
        edit("enabled: true", "enabled: false");
        edit("broadcast-admin: true", "broadcast-admin: false");
        String said = run("adminreload", "join Steve", "join Alex", "admin Steve owner");
        assertTrue(said.contains("\n§8[§bAdminOP§8]§r §aSteve is now an admin (OWNER)."), said);
        assertTrue(said.contains("[Steve] §8[§bAdminOP§8]§r §aYou are now an admin (OWNER)."), said);
        assertFalse(said.contains("[Alex]") || said.contains("Lightning"), said);
        assertTrue(run("as Steve adminlist").contains("permission"));
    }

    @Test
    void unadminRemovesAndDeops() throws Exception {
        start(false);
        String said = run("join Steve", "admin Steve", "unadmin Steve", "adminlist", "as Steve adminseed");
        assertTrue(said.contains("[Steve] §8[§bAdminOP§8]§r §eSteve is no longer an admin."), said);
        assertTrue(said.contains("There are no admins."), said);
        assertTrue(said.endsWith("You do not have permission to do that.\n"), said);
    }

    @Test
    void adminListShowsLevelAndStatus() throws Exception {
        start(false);
        assertTrue(run("join Steve", "admin Steve senior", "adminlist").contains("§7- §fSteve §7(SENIOR) §8Online"));
        assertTrue(run("quit Steve", "adminlist").contains("§7- §fOffline player §7(SENIOR) §8Offline"));
    }

    @Test
    void adminReloadReadsTheEditedFile() throws Exception {
        start(false);
        edit("prefix: '&8[&bAdminOP&8]&r'", "prefix: '[Edited]'");
        assertTrue(run("adminreload").endsWith("[Edited] §aConfiguration reloaded.\n"));
    }

    @Test
    void adminSeedDrawsFromSeeds() throws Exception {
        start(false);
        String said = run("adminseed");
        assertTrue(said.startsWith("§8[§bAdminOP§8]§r §6Seed:\n"), said);
        String seed = said.substring(said.lastIndexOf("§f") + 2).trim();
        assertTrue(List.of("-4172144997902289642", "8678942899319966093", "2151901553968352745").contains(seed), seed);
    }

    @Test
    void persistenceKeepsAdminsAndSkipsUnknownLevels() throws Exception {
        start(false);
        run("join Alex", "admin Alex");
        server.stop();
        Files.writeString(folder.toPath().resolve("plugins/AdminOP/config.yml"), "  not-a-uuid: KING\n",
                StandardOpenOption.APPEND);
        String log = start(false);
        assertTrue(log.contains("Invalid admin level for not-a-uuid: KING") && log.contains("Loaded 1 admin players."), log);
        assertTrue(run("join Alex", "adminlist").contains("Alex §7(STANDARD) §8Online"));
    }

    @Test
    void luckPermsNodesFollowTheLevel() throws Exception {
        assertTrue(start(true).contains("LuckPerms integration enabled!"));
        run("join Steve", "admin Steve senior", "admin Steve junior");
        Path saved = folder.toPath().resolve("plugins/LuckPerms/users/" + Bukkit.getPlayer("Steve").getUniqueId() + ".yml");
        Map<String, Boolean> nodes = new Yaml().load(Files.readString(saved));
        assertEquals(true, nodes.get("adminop.junior"));
        assertEquals(true, nodes.get("group.junior"));
        assertFalse(nodes.containsKey("adminop.senior") || nodes.containsKey("adminop.standard"), nodes.toString());
        run("unadmin Steve");
        assertEquals(Map.of("group.default", true), new Yaml().load(Files.readString(saved)));
    }

    @Test
    void errorPaths() throws Exception {
        start(false);
        run("join Alex");
        for (String command : List.of("admin Alex", "unadmin Alex", "adminlist", "adminreload", "adminseed")) {
            assertTrue(run("as Alex " + command).contains("[Alex] §8[§bAdminOP§8]§r §cYou do not have permission"), command);
        }
        assertTrue(run("admin").contains("Usage: /admin <player> [level]"));
        assertTrue(run("unadmin").contains("Usage: /unadmin <player>"));
        assertTrue(run("admin Bob").contains("Player Bob is not online."));
        assertTrue(run("unadmin Bob").contains("Player Bob is not online."));
        assertTrue(run("admin Alex king").contains("Unknown level king."));
        edit("seeds:", "seeds: []\nold-seeds:");
        assertTrue(run("adminreload", "adminseed").contains("There are no seeds."));
    }
}
