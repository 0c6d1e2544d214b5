/*
 * Tests of the Updates accessors on Update objects that Jackson builds from Bot API JSON. The
 * cases cover a group message carrying a command and a mention in reply, a callback query, a
 * channel post, a private contact and new group members. The read helper gathers fifteen answers
 * in a fixed order, so each expected list pairs with it by position. The expected values show the
 * defaults: an empty string for absent text and names, 0L for an absent user and null for the chat
 * title in the cases where it is absent.
 */
package chats

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.telegram.telegrambots.api.objects.Update

/** Updates read from JSON as telegrambots reads getUpdates. */
class UpdatesTest {
    /**
     * A new ObjectMapper reads the JSON. telegrambots' Jackson annotations on Update map the
     * snake_case keys to fields.
     */
    private fun update(json: String): Update = ObjectMapper().readValue(json, Update::class.java)

    /** Each update's answers in one list, so that a test reads as one line per update. */
    private fun read(update: Update) = listOf(
        Updates.messageText(update), Updates.callbackText(update), Updates.userId(update), Updates.userName(update),
        Updates.firstName(update), Updates.lastName(update), Updates.chatId(update), Updates.messageId(update),
        Updates.chatTitle(update), Updates.isGroupEvent(update), Updates.isCommand(update), Updates.isReply(update),
        Updates.hasMention(update), Updates.hasEntities(update), Updates.hasContact(update),
    )

    @Test
    fun `group command with a mention, in reply`() {
        val update = update("""{"update_id":1,"message":{"message_id":5,"date":0,
            "chat":{"id":-1001,"type":"supergroup","title":"Team"},
            "from":{"id":101,"first_name":"Ann","last_name":"Lee","username":"ann"},"text":"/ban @bob",
            "entities":[{"type":"bot_command","offset":0,"length":4},{"type":"mention","offset":5,"length":4}],
            "reply_to_message":{"message_id":4,"date":0,"chat":{"id":-1001,"type":"supergroup"}}}}""")
        assertEquals("/ban @bob", Updates.messageOrCallbackText(update))
        // Traced in order: the text is there and there is no callback data (""). The values read
        // from, chat and message come out as 101, ann, Ann, Lee, -1001, 5 and Team. The supergroup
        // counts as a group event. The bot_command and mention entities give the command, mention
        // and entities flags. reply_to_message makes it a reply, and there is no contact.
        assertEquals(listOf("/ban @bob", "", 101L, "ann", "Ann", "Lee", -1001L, 5, "Team", true, true, true, true, true, false), read(update))
    }

    @Test
    fun `callback query reads its data and the message it is attached to`() {
        val update = update("""{"update_id":2,"callback_query":{"id":"q","from":{"id":102,"first_name":"Bob"},
            "data":"poll _yes","message":{"message_id":7,"date":0,"chat":{"id":102,"type":"private"}}}}""")
        assertEquals("poll _yes", Updates.messageOrCallbackText(update))
        // The user comes from the callback's own from field (102). The chat id and message id come
        // from the attached message. A private chat is no group event, and there is no message
        // text, so it is "".
        assertEquals(listOf("", "poll _yes", 102L, "", "Bob", "", 102L, 7, null, false, false, false, false, false, false), read(update))
    }

    @Test
    fun `channel post has no sender and is no group event`() {
        val update = update("""{"update_id":3,"channel_post":{"message_id":9,"date":0,
            "chat":{"id":-2002,"type":"channel","title":"News"},"text":"/start"}}""")
        assertEquals("/start", Updates.messageOrCallbackText(update))
        assertEquals("", Updates.joinUserName(update))
        // A channel post has no from, so the user id is 0L and the names are "". "/start" counts
        // as a command here even though hasEntities is false. The chat title reads null even
        // though the JSON gives the chat the title "News".
        assertEquals(listOf("", "", 0L, "", "", "", -2002L, 9, null, false, true, false, false, false, false), read(update))
    }

    @Test
    fun `private contact, and new members of a group`() {
        val contact = update("""{"update_id":4,"message":{"message_id":3,"date":0,"chat":{"id":103,"type":"private"},
            "from":{"id":103,"first_name":"Cat"},"contact":{"phone_number":"+100","first_name":"Cat"}}}""")
        // Only the contact flag is true. The private chat's id equals the sender's id, 103.
        assertEquals(listOf("", "", 103L, "", "Cat", "", 103L, 3, null, false, false, false, false, false, true), read(contact))
        val joined = update("""{"update_id":5,"message":{"message_id":6,"date":0,"chat":{"id":-3,"type":"group","title":"Club"},
            "from":{"id":104,"first_name":"Dan"},"new_chat_members":[{"id":104,"first_name":"Dan"},{"id":105,"first_name":"Eve"}]}}""")
        // Dan is both the sender and the first new member, so this case does not tell those two
        // sources apart.
        assertEquals("Dan", Updates.joinUserName(joined))
        assertEquals("Club", Updates.chatTitle(joined))
    }

    @Test
    fun `text of an update with neither message nor callback is an error`() {
        // An update holding only update_id has neither a message nor a callback query, and asking
        // for its text throws IllegalStateException.
        assertThrows<IllegalStateException> { Updates.messageOrCallbackText(update("""{"update_id":6}""")) }
    }
}
