/*
 * Adds group administration to Peer: kicking a member and listing the admins of the chat set at
 * construction. Any API error reaches the caller.
 */
package chats

import org.telegram.telegrambots.api.methods.groupadministration.GetChatAdministrators
import org.telegram.telegrambots.api.methods.groupadministration.KickChatMember
import org.telegram.telegrambots.api.objects.ChatMember
import org.telegram.telegrambots.bots.AbsSender

/** Network facade for the group */
class GroupPeer(bot: AbsSender, chatId: String) :
    Peer(bot, chatId) {

    fun banChatMember(userId: Int): Boolean =
        bot.execute(KickChatMember(chatId, userId))

    fun getChatAdmins(): ArrayList<ChatMember> =
        bot.execute(GetChatAdministrators().setChatId(chatId))
}
