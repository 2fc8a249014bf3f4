// Stand-in for org.bukkit.Sound: only the sounds the project names.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    UI_BUTTON_CLICK,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_VILLAGER_NO,
    BLOCK_CHEST_OPEN,
    UI_TOAST_CHALLENGE_COMPLETE
}
