/*
 * Keeps each menu's YAML configuration cached, tracks which plugin menu and page each player has
 * open, and holds each player's reroll selection. On construction it copies the bundled menu files
 * into the data folder, unless settings.generate-default-files is false, and then loads them. Each
 * bundled copy sits beneath the file on disk as its defaults. setOpenMenu and removeOpenMenu
 * maintain the open-menu map, and refreshOpenMenus uses it to reopen each online player's menu at
 * the recorded page and to drop entries for players who are gone.
 */
package cc.veldator.frpass.menus

import cc.veldator.frpass.FrPass
import org.bukkit.Bukkit
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class MenuManager(private val plugin: FrPass) {

    companion object {
        /**
         * Only these names are copied and loaded eagerly; getMenuConfig also accepts other names
         * and caches them on first use.
         */
        val MENU_FILES = listOf(
            "main_menu.yml",
            "quests_menu.yml",
            "pass_menu.yml",
            "leaderboard_menu.yml",
            "editor_hub_menu.yml",
            "editor_list_menu.yml",
            "editor_edit_menu.yml",
            "editor_tier_list_menu.yml",
            "editor_tier_edit_menu.yml"
        )
    }

    enum class MenuType {
        MAIN, QUESTS, PASS, LEADERBOARD
    }

    /**
     * Maps a player id to a menu type and page; the page is ignored when MAIN or LEADERBOARD is
     * reopened.
     */
    private val openMenus = ConcurrentHashMap<UUID, Pair<MenuType, Int>>()
    private val configCache = ConcurrentHashMap<String, YamlConfiguration>()

    val mainMenu = MainMenu(plugin)
    val questsMenu = QuestsMenu(plugin)
    val passMenu = PassMenu(plugin)
    val leaderboardMenu = LeaderboardMenu(plugin)

    /**
     * Saving must come first, because loadMenuConfigs skips any file that does not exist on disk.
     */
    init {
        saveDefaultMenus()
        loadMenuConfigs()
    }

    private fun saveDefaultMenus() {
        val autoGenerate = plugin.configManager.config.getBoolean("settings.generate-default-files", true)
        if (!autoGenerate) return

        for (fileName in MENU_FILES) {
            val file = File(plugin.dataFolder, "menus/$fileName")
            if (!file.exists()) {
                file.parentFile.mkdirs()
                plugin.saveResource("menus/$fileName", false)
            }
        }
    }

    fun loadMenuConfigs() {
        // Clearing means a file deleted since the last load drops out of the cache and is
        // regenerated or reloaded by getMenuConfig on next request.
        configCache.clear()
        for (name in MENU_FILES) {
            val file = File(plugin.dataFolder, "menus/$name")
            if (file.exists()) {
                val config = YamlConfiguration.loadConfiguration(file)
                // Keys missing from the user's file fall back to the bundled copy; without a
                // bundled resource the file stands alone.
                plugin.getResource("menus/$name")?.use { defaultStream ->
                    val defaultConfig = YamlConfiguration.loadConfiguration(defaultStream.reader(Charsets.UTF_8))
                    config.setDefaults(defaultConfig)
                }
                configCache[name] = config
            }
        }
    }

    fun getMenuConfig(name: String): YamlConfiguration {
        // On a cache miss a file missing from disk is generated if allowed; if it still does not
        // exist, loadConfiguration yields a configuration empty apart from bundled defaults.
        return configCache[name] ?: run {
            val file = File(plugin.dataFolder, "menus/$name")
            if (!file.exists() && plugin.configManager.config.getBoolean("settings.generate-default-files", true)) {
                file.parentFile.mkdirs()
                plugin.saveResource("menus/$name", false)
            }
            val config = YamlConfiguration.loadConfiguration(file)
            plugin.getResource("menus/$name")?.use { defaultStream ->
                val defaultConfig = YamlConfiguration.loadConfiguration(defaultStream.reader(Charsets.UTF_8))
                config.setDefaults(defaultConfig)
            }
            configCache[name] = config
            config
        }
    }

    /**
     * A configured reroll.slot inside 0..size-1 wins; otherwise the first unreserved bottom-row
     * slot is used, searching from the middle rightward, then leftward. For size 54, bottomStart
     * is 45 and the order is 49, 50 … 53, 48 … 45, so a back button at 49 yields 50.
     */
    fun resolveRerollSlot(size: Int, menuConfig: YamlConfiguration): Int {
        val configured = plugin.configManager.config.getInt("reroll.slot", -1)
        if (configured in 0 until size) return configured

        val reserved = LinkedHashSet<Int>().apply {
            addAll(menuConfig.getIntegerList("menu.quest-slots"))
            addAll(menuConfig.getIntegerList("menu.items.back_button.slots"))
            addAll(menuConfig.getIntegerList("menu.items.prev_page.slots"))
            addAll(menuConfig.getIntegerList("menu.items.next_page.slots"))
        }

        val bottomStart = (size - 9).coerceAtLeast(0)
        val candidates = listOf(4, 5, 6, 7, 8, 3, 2, 1, 0)
            .map { bottomStart + it }
            .filter { it in 0 until size }

        // When every candidate is reserved it falls back to the bottom-row middle even though it
        // is taken, capped at size-1; for size 5 that gives 4.
        return candidates.firstOrNull { it !in reserved } ?: (bottomStart + 4).coerceAtMost(size - 1)
    }

    fun setOpenMenu(player: Player, type: MenuType, page: Int) {
        openMenus[player.uniqueId] = Pair(type, page)
    }

    fun getOpenMenu(player: Player): Pair<MenuType, Int>? {
        return openMenus[player.uniqueId]
    }

    fun isPluginMenu(player: Player): Boolean {
        return openMenus.containsKey(player.uniqueId)
    }

    fun removeOpenMenu(player: Player) {
        openMenus.remove(player.uniqueId)
    }

    fun refreshOpenMenus() {
        // Iterating a snapshot lets entries be removed inside the loop.
        openMenus.toMap().forEach { (uuid, pair) ->
            val player = Bukkit.getPlayer(uuid)
            if (player != null && player.isOnline) {
                // The reopen runs as a task tied to the player entity, and isOnline is checked
                // again because the player may leave before it runs.
                plugin.foliaLib.scheduler.runAtEntity(player) { task ->
                    if (player.isOnline) {
                        when (pair.first) {
                            MenuType.MAIN -> openMainMenu(player)
                            MenuType.QUESTS -> openQuestsMenu(player, pair.second)
                            MenuType.PASS -> openPassMenu(player, pair.second)
                            MenuType.LEADERBOARD -> openLeaderboardMenu(player)
                        }
                    }
                }
            } else {
                openMenus.remove(uuid)
            }
        }
    }

    fun openMainMenu(player: Player) {
        mainMenu.open(player)
    }

    fun openQuestsMenu(player: Player, page: Int = 1) {
        questsMenu.open(player, page)
    }

    fun openPassMenu(player: Player, page: Int = 1) {
        passMenu.open(player, page)
    }

    fun openLeaderboardMenu(player: Player) {
        leaderboardMenu.open(player)
    }

    // Reroll Session logic
    private val activeRerolls = ConcurrentHashMap<UUID, MutableSet<String>>()

    /**
     * Reroll sessions are independent of the open-menu map; one is active from startRerollSession
     * until stopRerollSession.
     */
    fun isRerollSessionActive(player: Player): Boolean = activeRerolls.containsKey(player.uniqueId)

    /**
     * Returns the live set, so changes by callers alter the session directly; null when no session
     * exists.
     */
    fun getRerollSelection(player: Player): MutableSet<String>? = activeRerolls[player.uniqueId]

    fun startRerollSession(player: Player) {
        // Starting again replaces any existing selection with an empty concurrent set, discarding
        // earlier picks.
        activeRerolls[player.uniqueId] = ConcurrentHashMap.newKeySet<String>()
    }

    fun stopRerollSession(player: Player) {
        activeRerolls.remove(player.uniqueId)
    }
}
