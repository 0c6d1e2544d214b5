/*
 * Broadcast result for a user whose sending threw, carrying the exception.
 */
package chats

import org.telegram.telegrambots.exceptions.TelegramApiException

class Fail(userId: String, val e: TelegramApiException) : BroadcastResult(userId)
