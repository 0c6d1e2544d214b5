/*
 * Accumulates text with Markdown bold marks and line breaks. For example, bold("Hi") appends
 * "*Hi*", and build returns all the text so far.
 */
package chats

class MarkdownTextBuilder {
    private val builder = StringBuilder()

    fun plain(text: String): MarkdownTextBuilder {
        builder.append(text)
        return this
    }

    fun bold(text: String): MarkdownTextBuilder {
        builder.append('*').append(text).append('*')
        return this
    }

    fun nextLine(): MarkdownTextBuilder {
        builder.append("\n")
        return this
    }

    fun build(): String = builder.toString()
}
