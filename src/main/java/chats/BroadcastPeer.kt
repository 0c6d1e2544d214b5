/*
 * Sends the same content by chat id to every user in the list through one AbsSender. send delivers
 * a bundle of prepared messages to each user and returns a Success or Fail for each user, while
 * the other two methods only print failures. A Telegram error for one user does not stop delivery
 * to the users after it.
 */
package chats

import chats.Messages.Companion.keyBoardMessage
import chats.Messages.Companion.textMessage
import org.telegram.telegrambots.api.methods.send.SendMessage
import org.telegram.telegrambots.api.objects.replykeyboard.InlineKeyboardMarkup
import org.telegram.telegrambots.bots.AbsSender
import org.telegram.telegrambots.exceptions.TelegramApiException

/** Network facade for multiple users */
class BroadcastPeer(val bot: AbsSender, val userIds: List<String>) {

    fun send(bundle: List<SendMessage>): List<BroadcastResult> {
        val results = ArrayList<BroadcastResult>(bundle.size)
        for (userId in userIds) {
            try {
                // Each message gets the current user's chat id just before it is executed. A
                // failure skips the rest of the bundle for that user only.
                bundle.forEach { bot.execute(it.setChatId(userId)) }
                results.add(Success(userId))
            } catch (e: TelegramApiException) {
                results.add(Fail(userId, e))
                e.printStackTrace()
            }
        }
        return results
    }

    fun sendKeyboardMessages(text: String, inlineKeyboardMarkup: InlineKeyboardMarkup) {
        userIds.forEach {
            try {
                bot.execute(keyBoardMessage(text, inlineKeyboardMarkup).setChatId(it))
            } catch (e: TelegramApiException) {
                e.printStackTrace()
            }
        }
    }

    fun sendPlainText(text: String) {
        userIds.forEach {
            try {
                bot.execute(textMessage(text).setChatId(it))
            } catch (e: TelegramApiException) {
                e.printStackTrace()
            }
        }
    }
}
