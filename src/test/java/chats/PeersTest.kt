package chats

import chats.Messages.Companion.textMessage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.telegram.telegrambots.api.methods.send.SendMessage
import org.telegram.telegrambots.bots.DefaultAbsSender
import org.telegram.telegrambots.bots.DefaultBotOptions
import org.telegram.telegrambots.exceptions.TelegramApiRequestException
import org.telegram.telegrambots.exceptions.TelegramApiValidationException
import stubs.BotApiStandIn
import java.io.File

/** The peers through telegrambots' own sender, pointed at the Bot API stand-in on a free port. */
class PeersTest {
    private val standIn = BotApiStandIn(File("stubs/chats.json"))
    /**
     * Port 0 lets the system pick a free port, which the bot's baseUrl then reads back from
     * server.address.
     */
    private val server = standIn.start(0)
    private val bot = object : DefaultAbsSender(DefaultBotOptions().apply { baseUrl = "http://localhost:${server.address.port}/bot" }) {
        override fun getBotToken() = "1:test"
    }
    private val keyboard = Messages.inlineKeyboardBuilder().redirectToModule("poll").callbackButton("Yes", "yes").build()

    @AfterEach
    fun stop() = server.stop(0)

    /**
     * The messages map is a HashMap, so it is sorted by message_id. Ids rise with each send, so
     * this is send order. A chat with no messages gives an empty list.
     */
    private fun stored(chatId: Long) = standIn.messages[chatId].orEmpty().values.sortedBy { it["message_id"].asInt() }
    private fun texts(chatId: Long) = stored(chatId).map { it["text"].asText() }

    @Test
    fun `peer sends text to its own chat`() {
        val peer = Peer(bot, "101")
        // The request names chat 102, but the text is stored under 101, so the peer sends to its
        // own chat whatever the request says.
        peer.send(SendMessage().setChatId("102").setText("hi"))
        peer.sendPlainText("hello :wave:")
        peer.sendMarkdownText("*bold* :wave:")
        assertEquals(listOf("hi", "hello \uD83D\uDC4B", "*bold* \uD83D\uDC4B"), texts(101))
        assertEquals(listOf(null, null, "Markdown"), stored(101).map { it["parse_mode"]?.asText() })
    }

    @Test
    fun `keyboard message is sent, then edited through the id it returns`() {
        val peer = Peer(bot, "-1001")
        val message = peer.sendKeyboardMessage("Vote :wave:", keyboard)!!
        assertEquals(-1001L, message.chatId)
        // The callback data "poll _yes" comes through the JSON of reply_markup unchanged.
        assertEquals("poll _yes", stored(-1001).single()["reply_markup"]["inline_keyboard"][0][0]["callback_data"].asText())
        peer.editKeyboardMessage("Closed :lock:", message.messageId)
        // An edit replaces the stored text in place, so the chat still holds a single message.
        assertEquals(listOf("Closed \uD83D\uDD12"), texts(-1001))
        peer.editMarkdownKeyboardMessage("*Done*", message.messageId)
        assertEquals("Markdown", stored(-1001).single()["parse_mode"].asText())
    }

    @Test
    fun `delete removes the message, and a null id is refused`() {
        val peer = Peer(bot, "102")
        peer.delete(peer.sendKeyboardMessage("x", keyboard)!!.messageId)
        assertEquals(listOf<String>(), texts(102))
        // A null id is refused by telegrambots' own validation before any request is made, so the
        // exception is a validation error, not a request error.
        assertThrows<TelegramApiValidationException> { peer.delete(null) }
    }

    @Test
    fun `ban kicks a member, and a non-member's error reaches the caller`() {
        val group = GroupPeer(bot, "-1001")
        assertTrue(group.banChatMember(103))
        assertEquals("kicked", standIn.members.getValue(-1001)[103])
        assertThrows<TelegramApiRequestException> { group.banChatMember(999) }
    }

    @Test
    fun `admins are asked anew on every call`() {
        val group = GroupPeer(bot, "-1001")
        assertEquals(listOf("Ann creator", "Bob administrator"), group.getChatAdmins().map { "${it.user.firstName} ${it.status}" }.sorted())
        group.banChatMember(102)
        // After Bob is kicked, he is gone from the next answer, which shows the admin list is
        // fetched anew and not cached.
        assertEquals(listOf("Ann"), group.getChatAdmins().map { it.user.firstName })
    }

    @Test
    fun `broadcast gives a result per user, in order`() {
        val results = BroadcastPeer(bot, listOf("101", "999", "102")).send(listOf(textMessage("a"), textMessage("b")))
        assertEquals(listOf("101", "999", "102"), results.map { it.userId })
        // Only 999 fails, yet 102 still gets both messages, and each result keeps the position of
        // its user id.
        assertEquals(listOf(true, false, true), results.map { it is Success })
        assertTrue((results[1] as Fail).e is TelegramApiRequestException)
        assertEquals(listOf("a", "b"), texts(102))
    }

    @Test
    fun `one message reaches every known user past a failing id`() {
        // The failing id is placed first, so both known users are served after it fails.
        val broadcast = BroadcastPeer(bot, listOf("999", "101", "102"))
        broadcast.sendPlainText("hi :wave:")
        broadcast.sendKeyboardMessages("vote", keyboard)
        for (user in listOf(101L, 102L)) {
            assertEquals(listOf("hi \uD83D\uDC4B", "vote"), texts(user))
            // Index 1 is the keyboard message, which is the only one sent with reply_markup.
            assertTrue(stored(user)[1].has("reply_markup"))
        }
    }
}
