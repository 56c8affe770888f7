package com.tellalio.android.argus.chat

/** An error the chat shows in a dialog: the text, with a title when there is one. */
data class ErrorDialogModel(val text: String, val title: String = "") {
    val isTextNotEmpty: Boolean get() = text.isNotEmpty()
    val isTitleNotEmpty: Boolean get() = title.isNotEmpty()
}
