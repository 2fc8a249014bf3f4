// Stand-in for org.bukkit.plugin.java.JavaPlugin: the base class of a plug-in's main class. The
// host sets its description, data folder and logger (init) and enables it (setEnabled).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;

    /** What the loader hands the plug-in being constructed on this thread. */
    private static final ThreadLocal<Object[]> LOADING = new ThreadLocal<>();

    /**
     * Built outside create, the description, data folder and logger stay null here, so getName
     * then fails with a NullPointerException. Bukkit's constructor instead throws
     * IllegalStateException unless a plug-in class loader loaded the class.
     */
    public JavaPlugin() {
        // Set before the subclass's own fields initialise, as the server's class loader does.
        Object[] init = LOADING.get();
        if (init != null) {
            this.description = (PluginDescriptionFile) init[0];
            this.dataFolder = (File) init[1];
            this.logger = (Logger) init[2];
        }
    }

    /** Used by the host to create the main class with its description, data folder and logger. */
    static JavaPlugin create(@NotNull Class<? extends JavaPlugin> mainClass, @NotNull PluginDescriptionFile description,
                             @NotNull File dataFolder, @NotNull Logger logger) throws ReflectiveOperationException {
        LOADING.set(new Object[]{description, dataFolder, logger});
        try {
            return mainClass.getDeclaredConstructor().newInstance();
        } finally {
            LOADING.remove();
        }
    }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final @NotNull File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final @NotNull PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public @NotNull Logger getLogger() {
        return logger;
    }

    @Override
    public final @NotNull String getName() {
        return description.getName();
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    /** The plugin.yml command of this plug-in with that name or alias, or null. */
    public @Nullable PluginCommand getCommand(@NotNull String name) {
        String alias = name.toLowerCase(Locale.ROOT);
        CommandMap map = Bukkit.getCommandMap();
        Command command = map.getCommand(alias);
        if (!(command instanceof PluginCommand) || ((PluginCommand) command).getPlugin() != this) {
            command = map.getCommand(getName().toLowerCase(Locale.ROOT) + ":" + alias);
        }
        if (command instanceof PluginCommand && ((PluginCommand) command).getPlugin() == this) {
            return (PluginCommand) command;
        }
        return null;
    }

    /** The resource from the plug-in's classpath, or null when there is none. */
    @Override
    public @Nullable InputStream getResource(@NotNull String filename) {
        try {
            URL url = getClass().getClassLoader().getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies a resource from the classpath to the same path in the data folder, creating folders.
     * An existing file is kept unless replace is true.
     */
    @Override
    public void saveResource(@NotNull String resourcePath, boolean replace) {
        // A null path fails here with a NullPointerException from isEmpty. Bukkit throws
        // IllegalArgumentException for a null path, as it does for an empty one.
        if (resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        File outFile = new File(dataFolder, path);
        try (InputStream input = in) {
            File parent = outFile.getParentFile();
            if (parent != null) parent.mkdirs();
            if (!outFile.exists() || replace) {
                Files.copy(input, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, e);
        }
    }
}
