/*
 * Adds a device's messaging token to the signed-in user's stored token list, skipping tokens
 * already in it.
 */
package com.quanotix.csfapp.service

import app.firestore.FirestoreRepository
import app.firestore.UserTokensListener
import com.google.firebase.firestore.DocumentSnapshot

class MyFirebaseMessagingService {
    companion object {
        /**
         * Adds this device's token to the signed-in user's usersTokens document, which must exist,
         * unless its tokens list already holds it.
         */
        fun addTokenToFirestore(token: String?) {
            val userRef = FirestoreRepository.INSTANCE.userTokensRef()
            // The listener passes in the stored tokens. The whole list is written back only when
            // the token is new, and a null token is checked and added like any other value.
            userRef.get().addOnSuccessListener(UserTokensListener<DocumentSnapshot> { stored ->
                @Suppress("UNCHECKED_CAST")
                val tokens = stored as MutableList<String?>
                if (!tokens.contains(token)) {
                    tokens.add(token)
                    userRef.update("tokens", tokens)
                }
            })
        }
    }
}
