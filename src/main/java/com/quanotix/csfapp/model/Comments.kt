/*
 * Holds one comment on a post; every field has a default, so the class can be built with no
 * arguments.
 */
package com.quanotix.csfapp.model

data class Comments(
    val postId: String = "",
    val userId: String = "",
    val userName: String = "",
    val userAvatarPosition: Int = 0,
    val commentContent: String = "",
    val timeStamp: Long = 0L,
)
