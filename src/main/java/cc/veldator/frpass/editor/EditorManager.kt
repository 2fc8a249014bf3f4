/*
 * Keeps quest and tier storage and the two editor menus together, and tracks for each player which
 * editor view is open along with the state needed to rebuild it. Editing a field works through
 * chat: a menu calls promptQuestInput or promptTierInput, which stores a session and closes the
 * inventory, and the typed text then goes to applySessionInput. That method ends the session,
 * applies the text to the held data on the player's entity scheduler and reopens the edit view.
 * refreshOpenEditors uses the tracked state to reopen every player's current view. Both maps are
 * keyed by player UUID and are concurrent.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.menus.MenuSupport
import cc.veldator.frpass.utils.msg
import cc.veldator.frpass.utils.sendMsg

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * Coordinates quest/tier storage, editor menus, and chat-input sessions.
 */
class EditorManager(private val plugin: FrPass) {

    val questStorage: QuestStorage = QuestStorage(plugin)
    val tierStorage: TierStorage = TierStorage(plugin)

    val questMenu: QuestEditorMenu = QuestEditorMenu(plugin, this)
    val tierMenu: TierEditorMenu = TierEditorMenu(plugin, this)

    /**
     * Stores each player's menu type with its state: a page number for list views or the edited
     * data for edit views.
     */
    private val openEditorMenus = ConcurrentHashMap<UUID, Pair<MenuType, Any>>()

    fun isEditorMenu(player: Player): Boolean = openEditorMenus.containsKey(player.uniqueId)

    fun trackOpenMenu(player: Player, type: MenuType, state: Any) {
        openEditorMenus[player.uniqueId] = type to state
    }

    fun closeEditorMenu(player: Player) {
        openEditorMenus.remove(player.uniqueId)
    }

    /**
     * Holds at most one pending prompt per player; a new prompt replaces the older one.
     */
    private val activeSessions = ConcurrentHashMap<UUID, EditorSession>()

    fun hasActiveSession(player: Player): Boolean = activeSessions.containsKey(player.uniqueId)
    fun getActiveSession(player: Player): EditorSession? = activeSessions[player.uniqueId]
    fun endSession(player: Player) { activeSessions.remove(player.uniqueId) }

    fun refreshOpenEditors() {
        // Iterates over a snapshot, so removing offline players inside the loop does not change
        // the map being walked.
        openEditorMenus.toMap().forEach { (uuid, pair) ->
            val player = Bukkit.getPlayer(uuid)
            if (player != null && player.isOnline) {
                // Reopening runs on the player's entity scheduler. Online status is checked again
                // inside the task because the player may leave before it runs.
                plugin.foliaLib.scheduler.runAtEntity(player) { task ->
                    if (!player.isOnline) return@runAtEntity
                    when (pair.first) {
                        MenuType.HUB -> openHub(player)
                        // If the state is missing or is not an Int, the list falls back to page 1.
                        // Edit views whose state has the wrong type are skipped and not reopened.
                        MenuType.QUEST_LIST -> questMenu.openList(player, pair.second as? Int ?: 1)
                        MenuType.QUEST_EDIT -> (pair.second as? QuestEditorData)?.let { questMenu.openEdit(player, it) }
                        MenuType.TIER_LIST -> tierMenu.openList(player, pair.second as? Int ?: 1)
                        MenuType.TIER_EDIT -> (pair.second as? TierEditorData)?.let { tierMenu.openEdit(player, it) }
                    }
                }
            } else {
                // Unknown or offline players are dropped from tracking, so later refreshes skip
                // them.
                openEditorMenus.remove(uuid)
            }
        }
    }

    fun openHub(player: Player) {
        val config = plugin.menuManager.getMenuConfig("editor_hub_menu.yml")
        val size = config.getInt("menu.size", 27)

        val inv = MenuSupport.createInventory(EditorInventoryHolder(MenuType.HUB, 1), size, player, config.getString("menu.title", "&8FrPass Editor")!!)

        config.getConfigurationSection("menu.items")?.let { section ->
            section.getKeys(false).forEach { key ->
                MenuSupport.placeSectionItem(inv, section, key, player, size)
            }
        }

        player.openInventory(inv)
        // Recorded after opening so that refreshOpenEditors can rebuild the hub.
        trackOpenMenu(player, MenuType.HUB, 1)
    }

    fun promptQuestInput(player: Player, data: QuestEditorData, inputType: EditorInputType, promptText: String) {
        // The session keeps the same data object that the edit view shows. Typed input therefore
        // changes it in place, and reopening the view displays the change.
        activeSessions[player.uniqueId] = EditorSession(questData = data, inputType = inputType, prompt = promptText)
        player.closeInventory()
        player.sendMessage(player.msg("messages.editor.prompt-input", "%prompt%" to promptText))
    }

    fun promptTierInput(player: Player, data: TierEditorData, inputType: EditorInputType, promptText: String) {
        activeSessions[player.uniqueId] = EditorSession(tierData = data, inputType = inputType, prompt = promptText)
        player.closeInventory()
        player.sendMessage(player.msg("messages.editor.prompt-input", "%prompt%" to promptText))
    }

    fun applySessionInput(player: Player, session: EditorSession, input: String) {
        // Ending the session before scheduling stops a second chat message from being applied to
        // the same session.
        endSession(player)
        val trimmed = input.trim()

        plugin.foliaLib.scheduler.runAtEntity(player) { task ->
            if (!player.isOnline) return@runAtEntity

            // "cancel" in any letter case leaves the data unchanged and only reopens the edit
            // view.
            if (trimmed.equals("cancel", ignoreCase = true)) {
                player.sendMessage(player.msg("messages.editor.cancelled"))
                session.questData?.let { questMenu.openEdit(player, it) }
                session.tierData?.let { tierMenu.openEdit(player, it) }
                return@runAtEntity
            }

            // Quest data is checked first. Sessions built by the prompt methods carry only one
            // kind of data.
            if (session.questData != null) {
                applyQuestInput(player, session.questData, session.inputType, trimmed)
                questMenu.openEdit(player, session.questData)
            } else if (session.tierData != null) {
                applyTierInput(player, session.tierData, session.inputType, trimmed)
                tierMenu.openEdit(player, session.tierData)
            }
        }
    }

    private fun applyQuestInput(player: Player, data: QuestEditorData, type: EditorInputType, trimmed: String) {
        // "none" or "clear" empties optional fields. For example, TARGET becomes an empty string
        // and the icon material becomes null.
        val isClear = trimmed.equals("none", true) || trimmed.equals("clear", true)
        when (type) {
            EditorInputType.ID -> {
                // "Kill Zombies" becomes "kill_zombies" and matches the pattern. "Kill.Zombies"
                // becomes "kill.zombies", fails, and the old id is kept.
                val formattedId = trimmed.lowercase().replace(" ", "_")
                if (formattedId.matches(VALID_ID_REGEX)) {
                    data.id = formattedId
                } else {
                    player.sendMsg("messages.editor.invalid-id")
                }
            }
            EditorInputType.DISPLAY_NAME -> data.displayName = trimmed
            EditorInputType.TARGET -> {
                // Stored uppercased, so "zombie" becomes "ZOMBIE".
                data.target = if (isClear) "" else trimmed.uppercase()
            }
            EditorInputType.REQUIRED_AMOUNT -> {
                parseIntInRange(player, trimmed, 1)?.let { data.requiredAmount = it }
            }
            EditorInputType.REWARD_XP -> {
                parseIntInRange(player, trimmed, 0)?.let { data.rewardXp = it }
            }
            EditorInputType.ADD_EXTRA_REWARD -> {
                // Reward text is appended as typed. Duplicates are kept, and "none" has no special
                // meaning here.
                data.extraRewards.add(trimmed)
            }
            EditorInputType.ICON_MATERIAL -> {
                data.material = if (isClear) null else trimmed
            }
            EditorInputType.CUSTOM_MODEL_DATA -> {
                parseIntInRange(player, trimmed, 0)?.let { data.customModelData = it }
            }
            else -> {}
        }
    }

    private fun applyTierInput(player: Player, data: TierEditorData, type: EditorInputType, trimmed: String) {
        val isClear = trimmed.equals("none", true) || trimmed.equals("clear", true)
        when (type) {
            EditorInputType.TIER_LEVEL -> {
                parseIntInRange(player, trimmed, 1)?.let { data.level = it }
            }
            EditorInputType.TIER_REQUIRED_XP -> {
                parseIntInRange(player, trimmed, 1)?.let { data.requiredXp = it }
            }
            EditorInputType.TIER_DISPLAY_NAME -> {
                data.customName = if (isClear) null else trimmed
            }
            EditorInputType.TIER_ICON_MATERIAL -> {
                data.customIcon = if (isClear) null else trimmed
            }
            EditorInputType.TIER_CUSTOM_MODEL_DATA -> {
                parseIntInRange(player, trimmed, 0)?.let { data.customModelData = it }
            }
            EditorInputType.TIER_ADD_FREE_REWARD -> {
                // Free and premium rewards go to separate lists. Each input adds exactly one
                // entry.
                data.freeRewards.add(trimmed)
            }
            EditorInputType.TIER_ADD_PREMIUM_REWARD -> {
                data.premiumRewards.add(trimmed)
            }
            else -> {}
        }
    }

    /**
     * Returns the number only when it parses and is at least min; otherwise it warns the player
     * and returns null so the caller leaves the field unchanged. With min 1, "5" gives 5, while
     * "0" and "abc" both give null.
     */
    private fun parseIntInRange(player: Player, input: String, min: Int): Int? {
        val value = input.toIntOrNull()
        return if (value != null && value >= min) value else {
            player.sendMsg("messages.invalid-amount")
            null
        }
    }

    enum class MenuType {
        HUB,
        QUEST_LIST,
        QUEST_EDIT,
        TIER_LIST,
        TIER_EDIT
    }

    companion object {
        /**
         * Accepts 1 to 64 characters made of lowercase letters, digits, underscores and hyphens.
         */
        private val VALID_ID_REGEX = Regex("^[a-z0-9_-]{1,64}$")
    }
}
