/*
 * Unit tests of the keyboard builder, MarkdownTextBuilder and the Messages factories, run without
 * any server. The keyboard tests check row layout, how callback data is built and which misuse the
 * builder throws on. The factory test reads parse_mode by turning each message into JSON with
 * Jackson, so it sees the field as it would be sent.
 */
package chats

import chats.Messages.Companion.editMessage
import chats.Messages.Companion.htmlMessage
import chats.Messages.Companion.keyBoardMessage
import chats.Messages.Companion.markdownMessage
import chats.Messages.Companion.textMessage
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.telegram.telegrambots.api.objects.replykeyboard.InlineKeyboardMarkup
import org.telegram.telegrambots.api.objects.replykeyboard.buttons.InlineKeyboardButton

class BuildersTest {

    @Test
    fun `inline keyboard keeps its rows, buttons and callback data`() {
        val raw = InlineKeyboardButton("Raw").setCallbackData("raw")
        val rows = Messages.inlineKeyboardBuilder()
            .linkButton("Site", "https://example.org")
            .redirectToModule("poll").callbackButton("Yes", "yes").callbackButton("No", "no")
            .nextRow().rawButton(raw)
            .build().keyboard
        assertEquals(listOf(listOf("Site", "Yes", "No"), listOf("Raw")), rows.map { row -> row.map { it.text } })
        assertEquals("https://example.org", rows[0][0].url)
        // Callback data is the module name, a space, an underscore and then the button's value, so
        // "poll" with "yes" gives "poll _yes".
        assertEquals(listOf("poll _yes", "poll _no"), rows[0].drop(1).map { it.callbackData })
        // assertSame shows that rawButton keeps the given button object itself rather than an
        // equal one.
        assertSame(raw, rows[1][0])
    }

    @Test
    fun `keyboard builder refuses an empty row and a callback before its module`() {
        // nextRow on an empty row throws.
        assertThrows<IllegalStateException> { Messages.inlineKeyboardBuilder().nextRow() }
        // A trailing nextRow leaves an empty last row, and build refuses it in the same way.
        assertThrows<IllegalStateException> { Messages.inlineKeyboardBuilder().linkButton("a", "b").nextRow().build() }
        // Calling callbackButton before redirectToModule reads a module that has not been set yet,
        // and Kotlin raises UninitializedPropertyAccessException.
        assertThrows<UninitializedPropertyAccessException> { Messages.inlineKeyboardBuilder().callbackButton("Yes", "yes") }
    }

    @Test
    fun `markdown text joins plain, bold and lines`() {
        assertEquals("Hi *there*\nbye", MarkdownTextBuilder().plain("Hi ").bold("there").nextLine().plain("bye").build())
    }

    @Test
    fun `message factories turn emoji aliases into unicode and set their mode`() {
        val markup = InlineKeyboardMarkup()
        val messages = listOf(textMessage(":wave:"), keyBoardMessage(":wave:", markup), markdownMessage(":wave:"), htmlMessage(":wave:"))
        assertEquals(List(4) { "\uD83D\uDC4B" }, messages.map { it.text })
        assertEquals("\uD83D\uDC4B", editMessage(":wave:").text)
        // Plain and keyboard messages leave parse_mode unset, so the tree has no such key and the
        // value is null. Markdown gives "Markdown" and HTML gives lowercase "html".
        assertEquals(listOf(null, null, "Markdown", "html"), messages.map { ObjectMapper().valueToTree<JsonNode>(it)["parse_mode"]?.textValue() })
        assertSame(markup, messages[1].replyMarkup)
    }
}
