// How a bot program joins the chats package to telegrambots. Start the Bot API stand-in of stubs/ first.
package example

import chats.BroadcastPeer
import chats.Fail
import chats.GroupPeer
import chats.MarkdownTextBuilder
import chats.Messages
import chats.Success
import org.telegram.telegrambots.bots.DefaultAbsSender
import org.telegram.telegrambots.bots.DefaultBotOptions

fun main() {
    val options = DefaultBotOptions()
    options.baseUrl = System.getProperty("baseUrl", "http://localhost:8081/bot")
    val bot = object : DefaultAbsSender(options) {
        override fun getBotToken() = "1:example"
    }

    val group = GroupPeer(bot, "-1001")
    val summary = MarkdownTextBuilder().bold("Admins").nextLine()
    // Each administrator adds one "name: status" line to the summary before it is sent.
    group.getChatAdmins().forEach { summary.plain("${it.user.firstName}: ${it.status}").nextLine() }
    group.sendMarkdownText(summary.build())

    val keyboard = Messages.inlineKeyboardBuilder()
        .redirectToModule("poll").callbackButton("Yes", "yes").callbackButton("No", "no")
        .nextRow().linkButton("About", "https://core.telegram.org/bots")
        .build()
    // The returned message's messageId is what lets the next line edit the same message in place.
    val message = group.sendKeyboardMessage("Ready? :thumbsup:", keyboard)!!
    group.editKeyboardMessage("Poll closed :lock:", message.messageId)

    val bundle = listOf(Messages.textMessage("Hello :wave:"), Messages.markdownMessage("*News* today"))
    BroadcastPeer(bot, listOf("101", "102", "103", "999")).send(bundle).forEach {
        when (it) {
            is Success -> println("${it.userId}: Success")
            is Fail -> println("${it.userId}: Fail, ${it.e}")
        }
    }
}
