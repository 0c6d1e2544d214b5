/*
 * Reads fields out of a Telegram Update, which may carry a channel post, an ordinary message or a
 * callback query. Most functions test for a channel post first, then a message, then fall back to
 * the callback query, so the branch order decides which source is used. Channel posts yield empty
 * strings, false or 0 for sender fields, since they have no sender here. The functions share no
 * state and can be called in any order.
 */
package chats

import org.telegram.telegrambots.api.objects.Update

@Suppress("DEPRECATION")
class Updates {

    companion object {

        /**
         * Throws IllegalStateException when a message has no text (for example a photo) and there
         * is no callback query, because both elvis fallbacks then come up null.
         */
        fun messageOrCallbackText(update: Update): String = when {
            update.hasChannelPost() -> update.channelPost.text
            else -> update.message?.text ?: update.callbackQuery?.data ?: error("never happens")
        }


        /**
         * Returns an empty string rather than null when the update is not a callback query.
         */
        fun callbackText(update: Update): String = update.callbackQuery?.data ?: ""

        fun messageText(update: Update): String = update.message?.text ?: ""

        /**
         * Private chats and channel posts give null through isGroupEvent. For a callback, the
         * title comes from the message the callback is attached to.
         */
        fun chatTitle(update: Update): String? {
            if (!isGroupEvent(update)) return null
            return if (update.hasCallbackQuery()) {
                update.callbackQuery.message.chat.title
            } else {
                update.message.chat.title
            }
        }

        fun isReply(update: Update): Boolean {
            return if (update.hasMessage()) {
                update.message.isReply
            } else false


        }

        /**
         * True as soon as one entity has type "mention". An update with no message or no entities
         * gives false.
         */
        fun hasMention(update: Update): Boolean = if (hasEntities(update)) {
            update.message.entities.stream()
                    .filter { it.type == "mention" }
                    .findFirst()
                    .isPresent
        } else false

        fun hasEntities(update: Update) = if (update.hasMessage()) {
            update.message.hasEntities()
        } else false

        /**
         * The null check for messages keeps messageOrCallbackText from reaching its callback
         * fallback or throwing on a text-less message.
         */
        fun isCommand(update: Update) = when {
            update.hasChannelPost() -> update.channelPost.text?.startsWith("/") == true
            update.hasMessage() -> update.message.text != null && messageOrCallbackText(update).startsWith("/")
            else -> false
        }

        /**
         * The callback branch assumes a callback query is present, and each !! throws if the chat
         * id is missing.
         */
        fun chatId(update: Update) = when {
            update.hasChannelPost() -> update.channelPost
                    .chat
                    .id!!
            update.hasMessage() -> update.message
                    .chat
                    .id!!
            else -> update.callbackQuery
                    .message
                    .chat
                    .id!!
        }


        /**
         * A Telegram username is optional, so a sender without one gives an empty string.
         */
        fun userName(update: Update): String = when {
            update.hasChannelPost() -> ""
            update.hasMessage() -> {
                if (update.message.from.userName != null) {
                    update.message.from.userName
                } else {
                    ""
                }
            }
            update.hasCallbackQuery() -> {
                if (update.callbackQuery.from.userName != null) {
                    update.callbackQuery.from.userName
                } else {
                    ""
                }
            }
            else -> ""
        }


        /**
         * Unlike userName and lastName, this has no null check. The else branch assumes a callback
         * query.
         */
        fun firstName(update: Update): String = when {
            update.hasChannelPost() -> ""
            update.hasMessage() -> update.message
                    .from
                    .firstName
            else -> update.callbackQuery
                    .from
                    .firstName
        }

        fun lastName(update: Update): String = when {
            update.hasChannelPost() -> ""
            update.hasMessage() -> {
                if (update.message.from.lastName != null) {
                    update.message.from.lastName
                } else {
                    ""
                }
            }
            update.hasCallbackQuery() -> {
                if (update.callbackQuery.from.lastName != null) {
                    update.callbackQuery.from.lastName
                } else {
                    ""
                }
            }
            else -> ""
        }


        /**
         * A channel post never counts as a group event, even if it comes from a channel.
         */
        fun isGroupEvent(update: Update) = when {
            update.hasChannelPost() -> false
            update.hasMessage() -> update.message.isSuperGroupMessage || update.message.isGroupMessage
            else -> update.callbackQuery
                    .message
                    .isGroupMessage || update.callbackQuery
                    .message
                    .isSuperGroupMessage
        }

        /**
         * The message branch has no !!, while the callback branch uses one.
         */
        fun userId(update: Update) = when {
            update.hasChannelPost() -> 0L
            update.hasMessage() -> update.message
                    .from
                    .id
                    .toLong()
            else -> update.callbackQuery
                    .from
                    .id!!
                    .toLong()
        }

        /**
         * For a callback, this is the id of the message the callback is attached to, not the id of
         * a new message.
         */
        fun messageId(update: Update): Int = when {
            update.hasChannelPost() -> update.channelPost
                    .messageId!!
            update.hasMessage() -> update.message
                    .messageId
            else -> update.callbackQuery
                    .message
                    .messageId
        }

        /**
         * Only ordinary messages can report a contact. Channel posts and callbacks always give
         * false.
         */
        fun hasContact(update: Update) = when {
            update.hasChannelPost() -> false
            update.hasMessage() -> update.message
                    .contact != null
            else -> false
        }

        /**
         * Reads only the first entry of newChatMembers. This assumes a message that lists at least
         * one new member, or the index fails.
         */
        fun joinUserName(update: Update): String = when {
            update.hasChannelPost() -> ""
            else -> update.message
                    .newChatMembers[0]
                    .firstName
        }
    }
}
