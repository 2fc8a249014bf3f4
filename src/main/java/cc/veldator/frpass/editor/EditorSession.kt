package cc.veldator.frpass.editor

/**
 * Active chat-input session for editor fields that require typing.
 */
data class EditorSession(
    val questData: QuestEditorData?     = null,
    val tierData:  TierEditorData?      = null,
    val inputType: EditorInputType,
    val prompt:    String
)
