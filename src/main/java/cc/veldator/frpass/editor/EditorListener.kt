/*
 * Drives an in-game quest and tier editor built from chest menus and chat prompts. A click is
 * handled only when the top inventory's holder is an EditorInventoryHolder: the click is
 * cancelled, then routed by the holder's menu type to a handler. Each handler reads slot positions
 * from a menu YAML file, falling back to built-in defaults, changes the QuestEditorData or
 * TierEditorData carried on the holder, and reopens a menu so the change shows. Text values go
 * through the editor manager's prompt methods; the next chat message from a player with an active
 * session is cancelled and passed to applySessionInput. Closing an editor menu calls
 * closeEditorMenu only when no chat session is active.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.msg
import io.papermc.paper.event.player.AsyncChatEvent
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.inventory.ItemStack

/**
 * Holds no state of its own; all editor state lives in the plugin's EditorManager and in the data
 * object attached to each open menu's holder.
 */
class EditorListener(private val plugin: FrPass) : Listener {

    /**
     * A getter rather than a stored value, so plugin.editorManager is read again on every access.
     */
    private val editor get() = plugin.editorManager

    /**
     * HIGHEST runs after lower-priority listeners, so the cancellation set here overrides what
     * earlier handlers decided.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val topInventory = event.view.topInventory
        // The holder's type picks the handler and its data carries the page number or the form
        // being edited.
        val holder = topInventory.holder as? EditorInventoryHolder ?: return

        // Every click in the view is cancelled, including clicks in the player's own inventory, so
        // no item can move while an editor is open. updateInventory resends the contents so the
        // client drops any item it showed as moved.
        event.isCancelled = true
        player.updateInventory()

        // In a view, raw slots 0 to size - 1 belong to the top inventory. Clicks in the player
        // inventory (raw slot >= size) or outside the window (clickedInventory null) stop at the
        // return below, already cancelled.
        val isClickingEditorMenu = if (event.clickedInventory == topInventory) {
            true
        } else {
            event.rawSlot in 0 until topInventory.size
        }

        if (!isClickingEditorMenu) return

        // For a top-inventory click the raw slot is the menu slot, e.g. raw slot 49 in a 54-slot
        // menu is slot 49.
        val clickedSlot = if (event.rawSlot in 0 until topInventory.size) event.rawSlot else event.slot

        when (holder.type) {
            EditorManager.MenuType.HUB -> handleHubClick(player, clickedSlot)
            // The list holders carry their page as an Int; any other value falls back to page 1.
            EditorManager.MenuType.QUEST_LIST -> handleQuestListClick(player, clickedSlot, holder.data as? Int ?: 1, event.click)
            // If the holder's data is not a QuestEditorData the click does nothing.
            EditorManager.MenuType.QUEST_EDIT -> (holder.data as? QuestEditorData)?.let { handleQuestEditClick(player, clickedSlot, it, event.click, event.cursor) }
            EditorManager.MenuType.TIER_LIST -> handleTierListClick(player, clickedSlot, holder.data as? Int ?: 1, event.click)
            EditorManager.MenuType.TIER_EDIT -> (holder.data as? TierEditorData)?.let { handleTierEditClick(player, clickedSlot, it, event.click, event.cursor) }
        }
    }

    private fun handleHubClick(player: Player, slot: Int) {
        val menu = plugin.menuManager.getMenuConfig("editor_hub_menu.yml")
        // getIntegerList gives an empty list when the key is missing, so ifEmpty supplies the
        // default slot.
        val questSlots = menu.getIntegerList("menu.items.quests_editor.slots").ifEmpty { listOf(11) }
        val tierSlots = menu.getIntegerList("menu.items.tiers_editor.slots").ifEmpty { listOf(15) }
        val closeSlots = menu.getIntegerList("menu.items.close_button.slots").ifEmpty { listOf(22) }

        // Branches are tested in order, so a slot listed under two buttons triggers only the
        // first.
        when (slot) {
            in questSlots -> editor.questMenu.openList(player, 1)
            in tierSlots -> editor.tierMenu.openList(player, 1)
            in closeSlots -> player.closeInventory()
        }
    }

    private fun handleQuestListClick(player: Player, slot: Int, page: Int, clickType: ClickType) {
        val menu = plugin.menuManager.getMenuConfig("editor_list_menu.yml")
        val prevSlots = menu.getIntegerList("menu.items.prev_page.slots").ifEmpty { listOf(48) }
        val nextSlots = menu.getIntegerList("menu.items.next_page.slots").ifEmpty { listOf(50) }
        val createSlots = menu.getIntegerList("menu.items.create_quest.slots").ifEmpty { listOf(49) }
        val closeSlots = menu.getIntegerList("menu.items.close_button.slots").ifEmpty { listOf(51) }
        val contentSlots = editor.questMenu.getListContentSlots()

        // Previous and next only reopen when the target page exists. Any slot that is no button is
        // looked up among the list's content slots.
        when (slot) {
            in prevSlots -> if (page > 1) editor.questMenu.openList(player, page - 1)
            in nextSlots -> if (page < editor.questMenu.getListTotalPages()) editor.questMenu.openList(player, page + 1)
            in createSlots -> editor.questMenu.openEdit(player, QuestEditorData(isNew = true))
            in closeSlots -> player.closeInventory()
            else -> {
                val index = contentSlots.indexOf(slot)
                if (index == -1) return

                val quests = editor.questMenu.getSortedQuests()
                // Maps the clicked cell to an entry in the sorted list: with 28 content slots,
                // page 2 and the fourth content slot (index 3) selects entry 31. Empty cells past
                // the end give null and are ignored.
                val selectedQuest = quests.getOrNull((page - 1) * contentSlots.size + index) ?: return

                // SHIFT_RIGHT deletes immediately and redraws the same page, RIGHT duplicates, and
                // any other click opens the quest for editing.
                when (clickType) {
                    ClickType.SHIFT_RIGHT -> {
                        val deleted = editor.questStorage.deleteQuest(selectedQuest.id)
                        player.sendMessage(player.msg(if (deleted) "messages.editor.quest-deleted" else "messages.editor.quest-delete-failed", "%quest%" to selectedQuest.id))
                        editor.questMenu.openList(player, page)
                    }
                    ClickType.RIGHT -> {
                        // The copy keeps every field but the ID. isNew true keeps the ID slot
                        // editable, and a null originalId keeps the delete button inert.
                        val duplicateData = QuestEditorData.fromQuest(selectedQuest).copy(
                            id = selectedQuest.id + "_copy",
                            originalId = null,
                            isNew = true
                        )
                        editor.questMenu.openEdit(player, duplicateData)
                    }
                    else -> editor.questMenu.openEdit(player, QuestEditorData.fromQuest(selectedQuest))
                }
            }
        }
    }

    private fun handleTierListClick(player: Player, slot: Int, page: Int, clickType: ClickType) {
        val menu = plugin.menuManager.getMenuConfig("editor_tier_list_menu.yml")
        val backSlots = menu.getIntegerList("menu.items.back_button.slots").ifEmpty { listOf(45) }
        val prevSlots = menu.getIntegerList("menu.items.prev_page.slots").ifEmpty { listOf(48) }
        val createSlots = menu.getIntegerList("menu.items.create_tier.slots").ifEmpty { listOf(49) }
        val nextSlots = menu.getIntegerList("menu.items.next_page.slots").ifEmpty { listOf(50) }
        val closeSlots = menu.getIntegerList("menu.items.close_button.slots").ifEmpty { listOf(51) }
        val contentSlots = editor.tierMenu.getListContentSlots()

        // Creating a tier proposes one level above the highest existing one, e.g. tiers 1, 2 and 5
        // give 6, or 1 when no tiers exist.
        when (slot) {
            in backSlots -> editor.openHub(player)
            in prevSlots -> if (page > 1) editor.tierMenu.openList(player, page - 1)
            in nextSlots -> if (page < editor.tierMenu.getListTotalPages()) editor.tierMenu.openList(player, page + 1)
            in createSlots -> editor.tierMenu.openEdit(player, TierEditorData(level = plugin.tierManager.tiers.keys.maxOrNull()?.plus(1) ?: 1, isNew = true))
            in closeSlots -> player.closeInventory()
            else -> {
                val index = contentSlots.indexOf(slot)
                if (index == -1) return

                val tiers = editor.tierMenu.getSortedTiers()
                val selectedTier = tiers.getOrNull((page - 1) * contentSlots.size + index) ?: return

                // Only SHIFT_RIGHT deletes; every other click type opens the tier's edit menu.
                if (clickType == ClickType.SHIFT_RIGHT) {
                    val deleted = editor.tierStorage.deleteTier(selectedTier.level)
                    player.sendMessage(player.msg(if (deleted) "messages.editor.tier-deleted" else "messages.editor.tier-delete-failed", "%tier%" to selectedTier.level.toString()))
                    editor.tierMenu.openList(player, page)
                } else {
                    editor.tierMenu.openEdit(player, TierEditorData.fromTier(selectedTier))
                }
            }
        }
    }

    private fun handleQuestEditClick(player: Player, slot: Int, data: QuestEditorData, clickType: ClickType, cursor: ItemStack?) {
        val menu = plugin.menuManager.getMenuConfig("editor_edit_menu.yml")

        // Slot positions are read from the menu file on each click, and the when compares the
        // clicked slot against them in this order.
        when (slot) {
            // An existing quest's ID cannot be changed here; only a new quest accepts one.
            menu.getInt("menu.items.id.slot", 11) -> if (data.isNew) editor.promptQuestInput(player, data, EditorInputType.ID, player.msg("messages.editor.prompt-id")) else player.sendMessage(player.msg("messages.editor.id-immutable"))
            menu.getInt("menu.items.display_name.slot", 12) -> editor.promptQuestInput(player, data, EditorInputType.DISPLAY_NAME, player.msg("messages.editor.prompt-display-name"))
            menu.getInt("menu.items.type.slot", 13) -> {
                // Right click steps one quest type back, any other click one forward.
                data.type = editor.questMenu.getAdjacentQuestType(data.type, if (clickType.isRightClick) -1 else 1)
                editor.questMenu.openEdit(player, data)
            }
            menu.getInt("menu.items.target.slot", 14) -> {
                // Right click clears the target to an empty string; other clicks ask for it in
                // chat.
                if (clickType.isRightClick) {
                    data.target = ""
                    editor.questMenu.openEdit(player, data)
                } else {
                    editor.promptQuestInput(player, data, EditorInputType.TARGET, player.msg("messages.editor.prompt-target"))
                }
            }
            menu.getInt("menu.items.required_amount.slot", 15) -> {
                when (clickType) {
                    ClickType.SHIFT_RIGHT -> {
                        // SHIFT_RIGHT lowers by 10 but not below 1 (7 becomes 1), RIGHT adds 10
                        // with no upper limit, and other clicks prompt for an exact value.
                        data.requiredAmount = (data.requiredAmount - 10).coerceAtLeast(1)
                        editor.questMenu.openEdit(player, data)
                    }
                    ClickType.RIGHT -> {
                        data.requiredAmount += 10
                        editor.questMenu.openEdit(player, data)
                    }
                    else -> editor.promptQuestInput(player, data, EditorInputType.REQUIRED_AMOUNT, player.msg("messages.editor.prompt-required-amount"))
                }
            }
            menu.getInt("menu.items.reward_xp.slot", 21) -> {
                when (clickType) {
                    ClickType.SHIFT_RIGHT -> {
                        // Same scheme in steps of 50 with a floor of 0, so 30 becomes 0.
                        data.rewardXp = (data.rewardXp - 50).coerceAtLeast(0)
                        editor.questMenu.openEdit(player, data)
                    }
                    ClickType.RIGHT -> {
                        data.rewardXp += 50
                        editor.questMenu.openEdit(player, data)
                    }
                    else -> editor.promptQuestInput(player, data, EditorInputType.REWARD_XP, player.msg("messages.editor.prompt-reward-xp"))
                }
            }
            // An item held on the cursor sets the icon to its material name. Its custom model data
            // replaces the stored value only when the item has one; otherwise the old value stays.
            menu.getInt("menu.items.icon.slot", 22) -> handleIconClick(player, clickType, cursor, { mat, cmd ->
                data.material = mat
                if (cmd != null) data.customModelData = cmd
                editor.questMenu.openEdit(player, data)
            }, {
                data.material = null
                data.customModelData = 0
                editor.questMenu.openEdit(player, data)
            }, { editor.promptQuestInput(player, data, EditorInputType.CUSTOM_MODEL_DATA, player.msg("messages.editor.prompt-custom-model-data")) },
            { editor.promptQuestInput(player, data, EditorInputType.ICON_MATERIAL, player.msg("messages.editor.prompt-icon-material")) })
            // The reward list is edited in place on data, so the reopened menu shows the change at
            // once.
            menu.getInt("menu.items.extra_rewards.slot", 23) -> handleRewardListClick(player, data.extraRewards, clickType, {
                editor.promptQuestInput(player, data, EditorInputType.ADD_EXTRA_REWARD, player.msg("messages.editor.prompt-extra-reward"))
            }, { editor.questMenu.openEdit(player, data) })

            menu.getInt("menu.items.back_button.slot", 45) -> editor.questMenu.openList(player, 1)
            menu.getInt("menu.items.save_button.slot", 49) -> {
                // A blank ID stops the save with a message; the return leaves the handler.
                if (data.id.isBlank()) {
                    player.sendMessage(player.msg("messages.editor.enter-id-first")); return
                }
                // On success the list opens at page 1; on failure the edit menu stays open with
                // the data intact.
                if (editor.questStorage.saveQuest(data)) {
                    player.sendMessage(player.msg("messages.editor.quest-saved", "%quest%" to data.id))
                    editor.questMenu.openList(player, 1)
                } else {
                    player.sendMessage(player.msg("messages.editor.quest-save-failed"))
                }
            }
            // Deletion uses originalId, the ID the quest was loaded with. New quests and copies
            // have none, so the button does nothing for them; after a failed delete the menu stays
            // open.
            menu.getInt("menu.items.delete_button.slot", 53) -> if (!data.isNew && data.originalId != null) {
                val deleted = editor.questStorage.deleteQuest(data.originalId)
                player.sendMessage(player.msg(if (deleted) "messages.editor.quest-deleted" else "messages.editor.quest-delete-failed", "%quest%" to data.originalId))
                if (deleted) editor.questMenu.openList(player, 1)
            }
        }
    }

    private fun handleTierEditClick(player: Player, slot: Int, data: TierEditorData, clickType: ClickType, cursor: ItemStack?) {
        val menu = plugin.menuManager.getMenuConfig("editor_tier_edit_menu.yml")
        when (slot) {
            // A saved tier's level is fixed; only a new tier accepts a level.
            menu.getInt("menu.items.level.slot", 11) -> if (data.isNew) editor.promptTierInput(player, data, EditorInputType.TIER_LEVEL, player.msg("messages.editor.prompt-tier-level")) else player.sendMessage(player.msg("messages.editor.tier-level-immutable"))
            menu.getInt("menu.items.display_name.slot", 12) -> {
                // Right click sets customName to null; other clicks prompt for a name.
                if (clickType.isRightClick) {
                    data.customName = null
                    editor.tierMenu.openEdit(player, data)
                } else {
                    editor.promptTierInput(player, data, EditorInputType.TIER_DISPLAY_NAME, player.msg("messages.editor.prompt-display-name"))
                }
            }
            menu.getInt("menu.items.required_xp.slot", 13) -> {
                when (clickType) {
                    ClickType.SHIFT_RIGHT -> {
                        // SHIFT_RIGHT lowers by 100 with a floor of 1 (150 becomes 50, 80 becomes
                        // 1), RIGHT adds 100, and other clicks prompt, reusing the required-amount
                        // message key.
                        data.requiredXp = (data.requiredXp - 100).coerceAtLeast(1)
                        editor.tierMenu.openEdit(player, data)
                    }
                    ClickType.RIGHT -> {
                        data.requiredXp += 100
                        editor.tierMenu.openEdit(player, data)
                    }
                    else -> editor.promptTierInput(player, data, EditorInputType.TIER_REQUIRED_XP, player.msg("messages.editor.prompt-required-amount"))
                }
            }
            menu.getInt("menu.items.icon.slot", 14) -> handleIconClick(player, clickType, cursor, { mat, cmd ->
                data.customIcon = mat
                if (cmd != null) data.customModelData = cmd
                editor.tierMenu.openEdit(player, data)
            }, {
                data.customIcon = null
                data.customModelData = 0
                editor.tierMenu.openEdit(player, data)
            }, { editor.promptTierInput(player, data, EditorInputType.TIER_CUSTOM_MODEL_DATA, player.msg("messages.editor.prompt-custom-model-data")) },
            { editor.promptTierInput(player, data, EditorInputType.TIER_ICON_MATERIAL, player.msg("messages.editor.prompt-icon-material")) })

            // Free and premium rewards share one list handler and the same prompt message key;
            // only the target list and the input type differ.
            menu.getInt("menu.items.free_rewards.slot", 21) -> handleRewardListClick(player, data.freeRewards, clickType, {
                editor.promptTierInput(player, data, EditorInputType.TIER_ADD_FREE_REWARD, player.msg("messages.editor.prompt-extra-reward"))
            }, { editor.tierMenu.openEdit(player, data) })
            menu.getInt("menu.items.premium_rewards.slot", 23) -> handleRewardListClick(player, data.premiumRewards, clickType, {
                editor.promptTierInput(player, data, EditorInputType.TIER_ADD_PREMIUM_REWARD, player.msg("messages.editor.prompt-extra-reward"))
            }, { editor.tierMenu.openEdit(player, data) })

            menu.getInt("menu.items.back_button.slot", 45) -> editor.tierMenu.openList(player, 1)
            menu.getInt("menu.items.save_button.slot", 49) -> {
                // Unlike quests there is no blank check, since a tier is keyed by its numeric
                // level.
                if (editor.tierStorage.saveTier(data)) {
                    player.sendMessage(player.msg("messages.editor.tier-saved", "%tier%" to data.level.toString()))
                    editor.tierMenu.openList(player, 1)
                } else {
                    player.sendMessage(player.msg("messages.editor.tier-save-failed"))
                }
            }
            // Works like quest deletion: only a loaded tier with an originalLevel can be deleted,
            // and the list reopens only when the delete succeeded.
            menu.getInt("menu.items.delete_button.slot", 53) -> if (!data.isNew && data.originalLevel != null) {
                val deleted = editor.tierStorage.deleteTier(data.originalLevel)
                player.sendMessage(player.msg(if (deleted) "messages.editor.tier-deleted" else "messages.editor.tier-delete-failed", "%tier%" to data.originalLevel.toString()))
                if (deleted) editor.tierMenu.openList(player, 1)
            }
        }
    }

    /**
     * Order of checks matters: a held item wins over any click type, then SHIFT_RIGHT resets, then
     * any other right click prompts for model data, and all remaining clicks prompt for a
     * material. The callbacks let quests and tiers share this logic while writing to their own
     * fields.
     */
    private fun handleIconClick(player: Player, clickType: ClickType, cursor: ItemStack?, onCopy: (String, Int?) -> Unit, onReset: () -> Unit, onPromptModel: () -> Unit, onPromptMat: () -> Unit) {
        if (cursor != null && !cursor.type.isAir) {
            // itemMeta can be null, and customModelData is read only when hasCustomModelData is
            // true, so copiedModel is null otherwise.
            val copiedModel = cursor.itemMeta?.takeIf { it.hasCustomModelData() }?.customModelData
            player.sendMessage(player.msg("messages.editor.icon-copied", "%material%" to cursor.type.name))
            onCopy(cursor.type.name, copiedModel)
        } else if (clickType == ClickType.SHIFT_RIGHT) {
            player.sendMessage(player.msg("messages.editor.icon-reset")); onReset()
        } else if (clickType.isRightClick) {
            onPromptModel()
        } else {
            onPromptMat()
        }
    }

    /**
     * Only the exact RIGHT type removes the last entry; SHIFT_LEFT, middle and other clicks fall
     * to onAdd.
     */
    private fun handleRewardListClick(player: Player, rewards: MutableList<String>, clickType: ClickType, onAdd: () -> Unit, onRefresh: () -> Unit) {
        when (clickType) {
            ClickType.SHIFT_RIGHT -> { rewards.clear(); player.sendMessage(player.msg("messages.editor.rewards-cleared")); onRefresh() }
            // On an empty list RIGHT just redraws the menu, with no message.
            ClickType.RIGHT -> { if (rewards.isNotEmpty()) { rewards.removeAt(rewards.size - 1); player.sendMessage(player.msg("messages.editor.reward-removed-last")) }; onRefresh() }
            else -> onAdd()
        }
    }

    /**
     * A drag can cover slots in both inventories, so it is cancelled as a whole. isEditorMenu
     * covers the case where the holder check alone does not match.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryDrag(event: InventoryDragEvent) {
        val player = event.whoClicked as? Player ?: return
        if (event.view.topInventory.holder is EditorInventoryHolder || editor.isEditorMenu(player)) {
            event.isCancelled = true
        }
    }

    /**
     * Runs at default priority, since it only tidies up after the menu is gone.
     */
    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // While a chat session is active the close leaves the editor state alone, so the form
        // survives until applySessionInput handles the answer.
        if ((event.view.topInventory.holder is EditorInventoryHolder || editor.isEditorMenu(player)) && !editor.hasActiveSession(player)) {
            editor.closeEditorMenu(player)
        }
    }

    /**
     * LOWEST runs first, so the message is cancelled before listeners at higher priorities see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    fun onPaperChat(event: AsyncChatEvent) {
        val player = event.player
        // Players with no active session chat as normal.
        val session = editor.getActiveSession(player) ?: return

        // Cancelling keeps the typed answer out of public chat.
        event.isCancelled = true
        // The plain-text serializer drops colours and formatting, leaving only the text the player
        // typed.
        val message = PlainTextComponentSerializer.plainText().serialize(event.message())
        // Runs on the thread that fired the event; Paper usually fires AsyncChatEvent for player
        // chat off the main server thread.
        editor.applySessionInput(player, session, message)
    }
}
