/*
 * Sends, edits and deletes messages in one chat fixed at construction. Text goes through the emoji
 * parser and the Messages factories, then gets this chatId before bot.execute, and any API
 * exception reaches the caller. sendKeyboardMessage returns the sent Message, whose id the edit
 * and delete methods take to act on it later.
 */
package chats

import chats.Messages.Companion.editMessage
import chats.Messages.Companion.keyBoardMessage
import chats.Messages.Companion.markdownMessage
import chats.Messages.Companion.textMessage
import com.vdurmont.emoji.EmojiParser.parseToUnicode
import org.telegram.telegrambots.api.methods.send.SendMessage
import org.telegram.telegrambots.api.methods.updatingmessages.DeleteMessage
import org.telegram.telegrambots.api.objects.Message
import org.telegram.telegrambots.api.objects.replykeyboard.InlineKeyboardMarkup
import org.telegram.telegrambots.bots.AbsSender

/** Network facade for single usage */
open class Peer(val bot: AbsSender, val chatId: String) {

    fun send(msg: SendMessage) {
        // Replaces any chat id the caller set, so the message always goes to this peer.
        msg.setChatId(chatId)
        bot.execute(msg)
    }

    fun sendPlainText(text: String) {
        val emojiText = parseToUnicode(text)
        bot.execute(textMessage(emojiText).setChatId(chatId))
    }

    fun sendKeyboardMessage(text: String, inlineKeyboardMarkup: InlineKeyboardMarkup): Message? {
        val emojiText = parseToUnicode(text)
        return bot.execute(keyBoardMessage(emojiText, inlineKeyboardMarkup).setChatId(chatId))
    }

    fun editKeyboardMessage(text: String, messageId: Int) {
        val emojiText = parseToUnicode(text)
        bot.execute(editMessage(emojiText).setMessageId(messageId).setChatId(chatId))
    }
    /**
     * Works like editKeyboardMessage, but the new text is sent with Markdown enabled.
     */
    fun editMarkdownKeyboardMessage(text: String, messageId: Int) {
        val emojiText = parseToUnicode(text)
        bot.execute(editMessage(emojiText).enableMarkdown(true).setMessageId(messageId).setChatId(chatId))
    }

    fun sendMarkdownText(text: String) {
        val emojiText = parseToUnicode(text)
        bot.execute(markdownMessage(emojiText).setChatId(chatId))
    }

    fun delete(messageId: Int?) {
        bot.execute(DeleteMessage().setChatId(chatId).setMessageId(messageId))
    }
}
