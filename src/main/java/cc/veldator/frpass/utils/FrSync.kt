/*
 * Watches the plugin data folder and its core, core/quests, lang and menus subfolders, and reloads
 * the plugin after a .yml file there is created, modified or deleted. start opens a WatchService
 * whose blocking loop runs as an async task and passes each batch with a .yml change to reload.
 * reload debounces on a daemon thread and then runs the reload on the next server tick. suppress
 * sets a shared deadline before which changes are ignored. stop cancels the pending reload and
 * closes the watcher, which ends the loop.
 */
package cc.veldator.frpass.utils

import cc.veldator.frpass.FrPass
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchEvent
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class FrSync(private val plugin: FrPass) {

    private var watcher: WatchService? = null
    private val isRunning = AtomicBoolean(false)
    private val suppressUntil = AtomicLong(0L)
    /**
     * Holds the normalized absolute paths already registered with the watcher, so register never
     * registers a directory twice.
     */
    private val registeredPaths = ConcurrentHashMap.newKeySet<Path>()

    private val scheduler = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "FrSync-Worker").apply { isDaemon = true }
    }

    private var pending: ScheduledFuture<*>? = null
    private val lock = Any()

    @Volatile
    private var targetFile: String = ""

    /**
     * With the default, a call at time T makes both the watch loop and an already pending reload
     * ignore changes until T + 2500 ms.
     */
    fun suppress(durationMs: Long = 2500L) {
        suppressUntil.set(System.currentTimeMillis() + durationMs)
    }

    fun start() {
        if (isRunning.get()) return
        isRunning.set(true)

        try {
            watcher = FileSystems.getDefault().newWatchService()
            registerAllDirectories()

            plugin.logger.info("[FrSync] File sync active.")
            plugin.foliaLib.scheduler.runAsync {
                while (isRunning.get()) {
                    val key: WatchKey = try {
                        // take blocks until a watched directory has events; closing the watcher in
                        // stop throws ClosedWatchServiceException here, which ends the loop.
                        watcher?.take() ?: return@runAsync
                    } catch (_: InterruptedException) {
                        return@runAsync
                    } catch (_: ClosedWatchServiceException) {
                        return@runAsync
                    }

                    var changed = false
                    // Only the last .yml name in the batch is kept, relative to its directory, and
                    // it only feeds the log line.
                    var file = ""

                    for (event in key.pollEvents()) {
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW) continue
                        val path = event.context() as? Path ?: continue
                        val name = path.toString()
                        if (name.endsWith(".yml", ignoreCase = true)) {
                            changed = true
                            file = name
                        }
                    }

                    if (changed && System.currentTimeMillis() >= suppressUntil.get()) {
                        reload(file)
                    }

                    // A false reset means this directory is gone. The others stay watched, and the
                    // path is unmarked so a later reload registers it again once it exists.
                    if (!key.reset()) registeredPaths.remove(key.watchable() as Path)
                }
            }
        } catch (e: Exception) {
            plugin.logger.warning("[FrSync] Failed to initialize: ${e.message}")
        }
    }

    private fun registerAllDirectories() {
        val dataFolder = plugin.dataFolder.toPath()
        register(dataFolder)
        register(dataFolder.resolve("core"))
        register(dataFolder.resolve("core/quests"))
        register(dataFolder.resolve("lang"))
        register(dataFolder.resolve("menus"))
    }

    // Debounces bursts of file events: only the last change within the delay triggers a reload.
    private fun reload(file: String) {
        // Shared with stop so that cancelling and replacing pending cannot interleave.
        synchronized(lock) {
            targetFile = file
            pending?.cancel(false)
            // Example: edits at 0 ms and 500 ms cancel the first task, so a single reload runs
            // about 1700 ms after the first edit.
            pending = scheduler.schedule({
                // Checked again when the task fires, since stop or suppress may have been called
                // during the 1200 ms wait.
                if (!isRunning.get() || System.currentTimeMillis() < suppressUntil.get()) return@schedule
                plugin.foliaLib.scheduler.runNextTick {
                    val start = System.currentTimeMillis()
                    // Registers folders created since start, such as a new menus folder; folders
                    // already watched are skipped through registeredPaths.
                    registerAllDirectories()
                    plugin.reloadAll()
                    val elapsed = System.currentTimeMillis() - start
                    if (plugin.configManager.config.getBoolean("settings.frsync.notify-console", true)) {
                        plugin.logger.info("[FrSync] Reloaded $targetFile in ${elapsed}ms.")
                    }
                }
            }, 1200L, TimeUnit.MILLISECONDS)
        }
    }

    private fun register(path: Path) {
        try {
            val normalized = path.toAbsolutePath().normalize()
            // Missing or non-directory paths are skipped silently and are tried again on the next
            // reload.
            if (!Files.exists(normalized) || !Files.isDirectory(normalized)) return
            if (registeredPaths.add(normalized)) {
                normalized.register(
                    watcher,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE
                )
            }
        } catch (_: Exception) {
        }
    }

    fun stop() {
        if (!isRunning.get()) return
        isRunning.set(false)

        synchronized(lock) {
            pending?.cancel(false)
        }

        scheduler.shutdownNow()
        registeredPaths.clear()

        try {
            watcher?.close()
        } catch (_: Exception) {
        }
    }
}
