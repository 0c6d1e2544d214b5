// A stand-in for the Telegram Bot API server, which these machines can't reach: it serves the methods
// that the chats package calls, from state held in memory and loaded from stubs/chats.json.
package stubs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** An answer of {"ok":false}, worded as Telegram words it. */
class ApiError(val code: Int, description: String) : Exception(description)

/**
 * Serves POST /bot<token>/<method> with a JSON body. A user's private chat has that user's id as
 * its chat id.
 */
class BotApiStandIn(dataFile: File) {
    private val json = ObjectMapper()
    private val users = HashMap<Long, JsonNode>()
    private val chats = HashMap<Long, JsonNode>()
    private var lastMessageId = 0

    /** Member status by chat id and user id: creator, administrator, member or kicked. */
    val members = HashMap<Long, MutableMap<Long, String>>()

    /** Messages by chat id and message_id, with the parse_mode and reply_markup they were sent with. */
    val messages = HashMap<Long, MutableMap<Int, ObjectNode>>()

    init {
        val data = json.readTree(dataFile)
        data["users"].forEach {
            users[it["id"].asLong()] = it
            chats[it["id"].asLong()] = it.deepCopy<ObjectNode>().put("type", "private")
        }
        val group = data["group"].deepCopy<ObjectNode>()
        val groupId = group["id"].asLong()
        members[groupId] = group.remove("members").fields().asSequence()
            .associateTo(HashMap()) { it.key.toLong() to it.value.asText() }
        chats[groupId] = group
    }

    fun call(method: String, body: JsonNode): JsonNode {
        val chatId = body["chat_id"]?.asText()?.toLongOrNull()
        val chat = chats[chatId] ?: throw ApiError(400, "Bad Request: chat not found")
        val chatMessages = messages.getOrPut(chatId!!) { HashMap() }
        val chatMembers = members[chatId].orEmpty()
        return when (method.lowercase()) {
            "sendmessage" -> json.createObjectNode().put("message_id", ++lastMessageId)
                .put("date", System.currentTimeMillis() / 1000).apply {
                    set("chat", chat)
                    setText(this, body)
                    chatMessages[lastMessageId] = this
                }.let(::withoutFormat)
            "editmessagetext" -> chatMessages[body["message_id"]?.asInt()]
                ?.also { setText(it, body) }?.let(::withoutFormat)
                ?: throw ApiError(400, "Bad Request: message to edit not found")
            "deletemessage" -> chatMessages.remove(body["message_id"]?.asInt())
                ?.let { json.nodeFactory.booleanNode(true) }
                ?: throw ApiError(400, "Bad Request: message to delete not found")
            "kickchatmember" -> {
                val userId = body["user_id"].asLong()
                if (userId !in chatMembers) throw ApiError(400, "Bad Request: user not found")
                members.getValue(chatId)[userId] = "kicked"
                json.nodeFactory.booleanNode(true)
            }
            "getchatadministrators" -> json.createArrayNode().apply {
                chatMembers.filterValues { it == "creator" || it == "administrator" }.forEach { (id, status) ->
                    addObject().put("status", status).set("user", users[id])
                }
            }
            else -> throw ApiError(404, "Not Found")
        }
    }

    /** Sets text, parse_mode and reply_markup as the request gives them, as Telegram does on an edit too. */
    private fun setText(message: ObjectNode, body: JsonNode) {
        message.put("text", body["text"].asText())
        listOf("parse_mode", "reply_markup").forEach { name ->
            body[name]?.takeUnless { it.isNull }?.let { message.set(name, it) } ?: message.remove(name)
        }
    }

    /** A Message as telegrambots reads it: without the fields that only the request has. */
    private fun withoutFormat(message: ObjectNode): JsonNode =
        message.deepCopy().remove(listOf("parse_mode", "reply_markup"))

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { exchange ->
            val method = exchange.requestURI.path.substringAfterLast('/')
            val body = json.readTree(exchange.requestBody)
            val answer = json.createObjectNode()
            val status = try {
                answer.put("ok", true).set("result", call(method, body))
                200
            } catch (e: ApiError) {
                answer.put("ok", false).put("error_code", e.code).put("description", e.message)
                e.code
            }
            println("$method chat ${body["chat_id"]}: ${answer["result"] ?: answer["description"]}")
            val bytes = json.writeValueAsBytes(answer)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
}

fun main() {
    val port = System.getProperty("port", "8081").toInt()
    BotApiStandIn(File("stubs/chats.json")).start(port)
    println("Telegram Bot API stand-in on http://localhost:$port/bot")
}
