// Stand-in for the LuckPerms plug-in, which is not served (net.luckperms:api is the real API): each user's nodes, a
// key and a value, kept in plugins/LuckPerms/users/<uuid>.yml. Proxies answer only the API calls AdminOP makes.
package net.luckperms.standin;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.ScopedNode;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public class LuckPermsStandIn extends Plugin {
    private final File users;
    private final Map<UUID, Map<String, Boolean>> nodes = new HashMap<>();

    private LuckPermsStandIn(File dataFolder) {
        name = "LuckPerms";
        users = new File(dataFolder, "users");
    }

    public static void load(Server server) throws ReflectiveOperationException {
        LuckPermsStandIn plugin = new LuckPermsStandIn(server.dataFolder("LuckPerms"));
        LuckPerms api = (LuckPerms) proxy(plugin::api, LuckPerms.class, UserManager.class, NodeBuilderRegistry.class);
        server.getPluginManager().addPlugin(plugin);
        server.getServicesManager().register(LuckPerms.class, api);
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api);
    }

    private static Object proxy(InvocationHandler handler, Class<?>... types) {
        return Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), types, handler);
    }

    private Object api(Object api, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "getUserManager", "getNodeBuilderRegistry":
                return api;
            case "forKey":
                return node((String) args[0], true);
            case "getUser":
                UUID id = (UUID) args[0];
                if (!nodes.containsKey(id)) {
                    File file = new File(users, id + ".yml");
                    Map<String, Boolean> saved = new LinkedHashMap<>();
                    if (file.exists()) {
                        try (Reader reader = Files.newBufferedReader(file.toPath())) {
                            saved.putAll(new Yaml().load(reader));
                        }
                    }
                    nodes.put(id, saved);
                }
                return proxy((user, userMethod, userArgs) -> user(user, id, userMethod, userArgs), User.class, NodeMap.class);
            case "saveUser":
                UUID userId = ((User) args[0]).getUniqueId();
                users.mkdirs();
                try (Writer writer = Files.newBufferedWriter(new File(users, userId + ".yml").toPath())) {
                    new Yaml().dump(nodes.get(userId), writer);
                }
                return CompletableFuture.completedFuture(null);
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }

    private Object user(Object user, UUID id, Method method, Object[] args) {
        Map<String, Boolean> userNodes = nodes.get(id);
        switch (method.getName()) {
            case "getUniqueId":
                return id;
            case "data":
                return user;
            case "add":
                Node added = (Node) args[0];
                Boolean previous = userNodes.put(added.getKey(), added.getValue());
                return previous != null && previous == added.getValue() ? DataMutateResult.FAIL_ALREADY_HAS : DataMutateResult.SUCCESS;
            case "remove":
                Node removed = (Node) args[0];
                return userNodes.remove(removed.getKey(), removed.getValue()) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }

    // A node builder that is also the node it builds.
    private static Object node(String key, boolean value) {
        return proxy((node, method, args) -> switch (method.getName()) {
            case "value" -> node(key, (Boolean) args[0]);
            case "build" -> node;
            case "getKey" -> key;
            case "getValue" -> value;
            default -> throw new UnsupportedOperationException(method.getName());
        }, NodeBuilder.class, ScopedNode.class);
    }
}
