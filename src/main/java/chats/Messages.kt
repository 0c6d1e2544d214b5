/*
 * Factory for outgoing message objects. Each text goes through the emoji parser, which turns
 * aliases into Unicode, and is then wrapped as a plain, keyboard, Markdown, HTML or edit request
 * with no chat id set, so callers must add the chat id before sending.
 */
package chats

import com.vdurmont.emoji.EmojiParser.parseToUnicode
import org.telegram.telegrambots.api.methods.send.SendMessage
import org.telegram.telegrambots.api.methods.updatingmessages.EditMessageText
import org.telegram.telegrambots.api.objects.replykeyboard.InlineKeyboardMarkup

/** Collection of message types */
class Messages {
    companion object {

        fun textMessage(text: String): SendMessage {
            return SendMessage().setText(parseToUnicode(text))
        }

        fun editMessage(text: String): EditMessageText {
            return EditMessageText().setText(parseToUnicode(text))
        }

        fun keyBoardMessage(text: String, inlineKeyboardMarkup: InlineKeyboardMarkup): SendMessage {
            return SendMessage().setText(parseToUnicode(text)).setReplyMarkup(inlineKeyboardMarkup)
        }

        fun markdownMessage(text: String): SendMessage {
            val emojiText = parseToUnicode(text)
            // The text is parsed here and again inside textMessage before Markdown is enabled.
            return textMessage(emojiText).enableMarkdown(true)
        }

        fun htmlMessage(text: String): SendMessage {
            val emojiText = parseToUnicode(text)
            return textMessage(emojiText).enableHtml(true)
        }

        fun inlineKeyboardBuilder(): InlineKeyboardBuilder {
            return InlineKeyboardBuilder()
        }
    }
}
