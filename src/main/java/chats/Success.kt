/*
 * Broadcast result for a user who received the whole bundle.
 */
package chats

class Success(userId: String) : BroadcastResult(userId)
