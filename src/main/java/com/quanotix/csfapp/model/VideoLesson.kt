/*
 * Describes a video post's title, visibility, type, views and dates; only createdAt may be null.
 */
package com.quanotix.csfapp.model

data class VideoLesson(
    val postTitle: String = "",
    val postVisibility: String = "",
    val postType: String = "",
    val postViews: Long = 0L,
    val postDate: Long = 0L,
    val createdAt: Long? = 0L
)
