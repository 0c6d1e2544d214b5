/*
 * Builds an inline keyboard row by row. Buttons go into the current row, nextRow stores that row
 * and starts a new one, and build stores the last row and wraps all rows in a markup.
 */
package chats

import org.telegram.telegrambots.api.objects.replykeyboard.InlineKeyboardMarkup
import org.telegram.telegrambots.api.objects.replykeyboard.buttons.InlineKeyboardButton

class InlineKeyboardBuilder {
    private val keyboard: MutableList<List<InlineKeyboardButton>> = ArrayList()
    private var buttons: MutableList<InlineKeyboardButton> = ArrayList()
    private lateinit var moduleName: String

    fun rawButton(button: InlineKeyboardButton): InlineKeyboardBuilder {
        buttons.add(button)
        return this
    }

    fun linkButton(text: String, url: String): InlineKeyboardBuilder {
        buttons.add(InlineKeyboardButton(text).setUrl(url))
        return this
    }

    fun redirectToModule(prefix: String): InlineKeyboardBuilder {
        moduleName = prefix
        return this
    }

    fun callbackButton(text: String, callback: String): InlineKeyboardBuilder {
        // With module "quiz" and callback "next", the data is "quiz _next". Calling this before
        // redirectToModule throws, because moduleName is lateinit.
        buttons.add(InlineKeyboardButton(text).setCallbackData("$moduleName _$callback"))
        return this
    }

    fun nextRow(): InlineKeyboardBuilder {
        if (buttons.size == 0) {
            throw IllegalStateException()
        }
        keyboard.add(buttons)
        // A fresh list rather than clear(), because keyboard holds this same list as the stored
        // row.
        buttons = ArrayList()
        return this
    }

    fun build(): InlineKeyboardMarkup {
        if (buttons.size == 0) {
            throw IllegalStateException()
        }
        keyboard.add(buttons)
        return InlineKeyboardMarkup().setKeyboard(keyboard)
    }
}
