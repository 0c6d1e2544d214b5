/*
 * Base result of a broadcast to one user, holding the user id.
 */
package chats

open class BroadcastResult(val userId: String)
