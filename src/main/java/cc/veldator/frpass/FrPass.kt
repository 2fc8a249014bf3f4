/*
 * Main plugin class that builds every manager in a fixed dependency order when the plugin is
 * enabled, then registers listeners and commands, starts the background tasks and publishes the
 * API. Other classes receive this plugin and reach the shared managers through its lateinit
 * fields, or through the static instance. Those fields exist only once onEnable has assigned them,
 * so nothing may read them earlier. On disable, player data is unloaded first while the other
 * managers are still running, and then the tasks and the API are shut down. reloadAll re-reads
 * configuration without rebuilding managers, database or player data.
 */
package cc.veldator.frpass

import cc.veldator.frpass.api.FrPassAPIImpl
import cc.veldator.frpass.api.FrPassProvider
import cc.veldator.frpass.commands.AdminCommand
import cc.veldator.frpass.commands.PassCommand
import cc.veldator.frpass.editor.EditorListener
import cc.veldator.frpass.editor.EditorManager
import cc.veldator.frpass.listeners.MenuListener
import cc.veldator.frpass.listeners.MenuPacketListener
import cc.veldator.frpass.listeners.PlayerConnectionListener
import cc.veldator.frpass.managers.BoostManager
import cc.veldator.frpass.managers.ConfigManager
import cc.veldator.frpass.managers.CycleManager
import cc.veldator.frpass.managers.DatabaseManager
import cc.veldator.frpass.managers.LangManager
import cc.veldator.frpass.managers.LeaderboardManager
import cc.veldator.frpass.managers.PlayerDataManager
import cc.veldator.frpass.managers.TicketManager
import cc.veldator.frpass.managers.TierManager
import cc.veldator.frpass.managers.UpdateChecker
import cc.veldator.frpass.menus.MenuManager
import cc.veldator.frpass.quests.QuestManager
import cc.veldator.frpass.quests.QuestTasks
import cc.veldator.frpass.utils.CommandAliasUtil
import cc.veldator.frpass.utils.FrSync
import com.tcoded.folialib.FoliaLib
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

class FrPass : JavaPlugin() {

    companion object {
        /**
         * Assigned as the first step of onEnable; reading it before then throws, as lateinit does
         * for any unassigned property.
         */
        lateinit var instance: FrPass
            private set
    }

    /**
     * All these fields are assigned only inside onEnable, in the order shown there; the
     * constructors later in that method may rely on the ones assigned above them.
     */
    lateinit var configManager: ConfigManager
    lateinit var langManager: LangManager
    lateinit var databaseManager: DatabaseManager
    lateinit var playerDataManager: PlayerDataManager
    lateinit var tierManager: TierManager
    lateinit var questManager: QuestManager
    lateinit var cycleManager: CycleManager
    lateinit var boostManager: BoostManager
    lateinit var leaderboardManager: LeaderboardManager
    lateinit var ticketManager: TicketManager
    lateinit var menuManager: MenuManager
    lateinit var editorManager: EditorManager
    lateinit var updateChecker: UpdateChecker
    lateinit var foliaLib: FoliaLib
    lateinit var questTasks: QuestTasks
    /** Null unless packetevents is enabled. */
    var menuPacketListener: MenuPacketListener? = null
    lateinit var frSync: FrSync
    /**
     * Stays null until onEnable creates the executor that is also bound to /frpass.
     */
    var passCommand: PassCommand? = null

    override fun onEnable() {
        instance = this
        // Set before any manager is constructed, so every object that receives this plugin can
        // already read instance and foliaLib.
        foliaLib = FoliaLib(this)

        // Configuration first (ConfigManager migrates before loading), then what reads it.
        configManager = ConfigManager(this)
        configManager.loadAll()
        langManager = LangManager(this)
        langManager.load()
        databaseManager = DatabaseManager(this)
        // The database is initialised before the player data manager is built and before the
        // closing loop loads online players.
        databaseManager.init()
        playerDataManager = PlayerDataManager(this)
        tierManager = TierManager(this)
        tierManager.loadAll()
        cycleManager = CycleManager(this)
        boostManager = BoostManager(this)
        questManager = QuestManager(this)
        questManager.loadAll()
        leaderboardManager = LeaderboardManager(this)
        ticketManager = TicketManager(this)
        menuManager = MenuManager(this)
        editorManager = EditorManager(this)
        frSync = FrSync(this)
        updateChecker = UpdateChecker(this)
        questTasks = QuestTasks(this)

        val pluginManager = Bukkit.getPluginManager()
        pluginManager.registerEvents(PlayerConnectionListener(this), this)
        pluginManager.registerEvents(EditorListener(this), this)
        // QuestTasks is registered as an event listener and also started below as a task, so both
        // roles use the same object.
        pluginManager.registerEvents(questTasks, this)
        pluginManager.registerEvents(MenuListener(this), this)
        pluginManager.registerEvents(ticketManager, this)
        questTasks.start()

        val pass = PassCommand(this)
        passCommand = pass
        // getCommand returns null for a command the plugin descriptor does not declare, and the !!
        // then stops enabling with an exception.
        getCommand("frpass")!!.setExecutor(pass)
        getCommand("frpass")!!.setTabCompleter(pass)
        val admin = AdminCommand(this)
        getCommand("frpassadmin")!!.setExecutor(admin)
        getCommand("frpassadmin")!!.setTabCompleter(admin)
        // Runs after both executors are bound and passCommand is assigned.
        CommandAliasUtil.registerAliases(this)

        // packetevents is optional; without it menuPacketListener stays null and every use goes
        // through ?.
        if (pluginManager.isPluginEnabled("packetevents")) {
            menuPacketListener = MenuPacketListener(this).also { it.register() }
        }

        // Background work starts only after all managers, listeners and commands exist.
        leaderboardManager.start()
        frSync.start()
        updateChecker.check()
        FrPassProvider.register(FrPassAPIImpl(this))

        // Players already online, e.g. after a reload, are loaded like a join.
        Bukkit.getOnlinePlayers().forEach { playerDataManager.loadPlayer(it.uniqueId) }
    }

    override fun onDisable() {
        // Player data is unloaded before the leaderboard, quest tasks and sync are stopped.
        playerDataManager.unloadAll()
        leaderboardManager.stop()
        questTasks.stop()
        frSync.stop()
        menuPacketListener?.unregister()
        FrPassProvider.unregister()
    }

    /**
     * Reloads configuration, language, tiers, quests, menu configs and aliases, then reopens the
     * menus and editors players have open so they show the new values.
     */
    fun reloadAll() {
        // Configuration comes first because language, tiers, quests and menus are read after it;
        // the open menus and editors are refreshed last so they are redrawn from the newly loaded
        // values.
        configManager.reload()
        langManager.load()
        tierManager.loadAll()
        questManager.loadAll()
        menuManager.loadMenuConfigs()
        CommandAliasUtil.registerAliases(this)
        menuManager.refreshOpenMenus()
        editorManager.refreshOpenEditors()
    }
}
