/*
 * Wraps a mutable list of token strings that starts empty and may hold nulls.
 */
package com.quanotix.csfapp.model

data class UsersTokens(
    val tokens: MutableList<String?> = mutableListOf(),
)
