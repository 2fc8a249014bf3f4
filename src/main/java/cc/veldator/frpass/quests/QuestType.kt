package cc.veldator.frpass.quests

/**
 * The kinds of play the quest tasks count. BREAK_BLOCK and PLACE_BLOCK target a material,
 * KILL_MOB an entity type, PLAYTIME counts minutes online.
 */
enum class QuestType { BREAK_BLOCK, PLACE_BLOCK, KILL_MOB, PLAYTIME }
