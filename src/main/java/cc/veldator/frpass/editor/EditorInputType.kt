/*
 * Enumerates the editor fields that a pending chat reply can be written to, with the quest fields
 * first and then the tier fields.
 */
package cc.veldator.frpass.editor

/**
 * The editor field a pending chat reply is applied to. Quest fields first, then tier fields.
 */
enum class EditorInputType {
    ID,
    DISPLAY_NAME,
    TARGET,
    REQUIRED_AMOUNT,
    REWARD_XP,
    ADD_EXTRA_REWARD,
    ICON_MATERIAL,
    CUSTOM_MODEL_DATA,
    TIER_LEVEL,
    TIER_REQUIRED_XP,
    TIER_DISPLAY_NAME,
    TIER_ICON_MATERIAL,
    TIER_CUSTOM_MODEL_DATA,
    TIER_ADD_FREE_REWARD,
    TIER_ADD_PREMIUM_REWARD
}
