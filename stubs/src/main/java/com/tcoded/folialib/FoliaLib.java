// Stand-in for FoliaLib (com.tcoded.folialib.FoliaLib): gives the plug-in the scheduler of the
// server it runs on, here the stand-in server's tick scheduler.
package com.tcoded.folialib;

import com.tcoded.folialib.impl.PlatformScheduler;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandinServer;

public class FoliaLib {
    private final JavaPlugin plugin;
    private final PlatformScheduler scheduler;

    public FoliaLib(JavaPlugin plugin) {
        this.plugin = plugin;
        this.scheduler = ((StandinServer) Bukkit.getServer()).getScheduler();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public PlatformScheduler getScheduler() {
        return scheduler;
    }
}
