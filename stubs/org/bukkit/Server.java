// Stand-in for the Bukkit server (the host): loads the plug-in of plugin.yml, then takes lines from standard input:
// join NAME, quit NAME, as NAME COMMAND, stop, or a console command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.luckperms.standin.LuckPermsStandIn;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final PrintStream out;
    public final Set<UUID> ops = new HashSet<>();
    public final World world = new World("world");
    final Map<String, Player> players = new LinkedHashMap<>();
    final Logger logger;
    private final File folder;
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final CommandSender console = new CommandSender("CONSOLE");
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger = logger("Server");
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public File dataFolder(String pluginName) {
        return new File(folder, "plugins/" + pluginName);
    }

    public void broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public void start() throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, logger(name), dataFolder(name));
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new Command((String) command));
        }
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
    }

    // Returns false at stop.
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "join" -> players.put(words[1].toLowerCase(), new Player(words[1]));
            case "quit" -> players.remove(words[1].toLowerCase());
            case "as" -> dispatch(Bukkit.getPlayer(words[1]), words[2]);
            case "stop" -> {
                return false;
            }
            default -> dispatch(console, line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        if (args.length > 0 && args[0].equals("luckperms")) {
            LuckPermsStandIn.load(server);
        }
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (line != null && server.run(line));
        server.stop();
    }
}
