/*
 * Creates an account from an email and password. The fields are checked in a fixed order, and
 * checking stops at the first failure, which puts an error on that field and moves focus to it.
 * Only valid input shows a modal progress dialog and starts account creation. The completion and
 * failure listeners are both given the dialog.
 */
package com.quanotix.csfapp.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.handlers.RegisterCompleteListener
import app.ui.handlers.RegisterFailureListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.auth.FirebaseAuth
import com.quanotix.csfapp.R
import maes.tech.intentanim.CustomIntent

class RegisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_activity)
        setSupportActionBar(findViewById(R.id.auth_toolbarId))
        supportActionBar!!.setTitle("Create Account")

        findViewById<Button>(R.id.registerBtn).setOnClickListener {
            val emailInput = findViewById<TextView>(R.id.userEmail)
            val passwordInput = findViewById<TextView>(R.id.userPassword)
            // Trimmed and lowercased before both the checks and the request, so addresses that
            // differ only in case or surrounding spaces are treated the same.
            val email = emailInput.text.toString().trim().toLowerCase()
            // Trimmed as well, so spaces at either end never count: "  12345 " becomes five
            // characters and fails the minimum of 6.
            val password = passwordInput.text.toString().trim()

            // The same field rules as on the login screen.
            if (email.isEmpty()) {
                emailInput.error = "Please, enter a valid email address!"
                emailInput.requestFocus()
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInput.error = "Invalid email address entered!"
                emailInput.requestFocus()
            } else if (password.isEmpty()) {
                passwordInput.error = "Please, enter your password!"
                passwordInput.requestFocus()
            } else if (password.length < 6) {
                passwordInput.error = "Your password length should be a minimum of 6 characters!"
                passwordInput.requestFocus()
            } else {
                val loadingDialog = ProgressDialog(this)
                // The user cannot cancel the dialog while the request runs; the listeners below
                // are given it.
                loadingDialog.setCancelable(false)
                loadingDialog.setMessage("Please wait...")
                loadingDialog.show()
                // Passing the activity to addOnCompleteListener scopes that listener to it, and
                // the failure listener runs on the main thread, where it can touch the UI.
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, RegisterCompleteListener(this, email, loadingDialog))
                    .addOnFailureListener(TaskExecutors.MAIN_THREAD, RegisterFailureListener(this, loadingDialog))
            }
        }

        // LoginActivity stays beneath this screen, so going back to it only finishes this one.
        findViewById<TextView>(R.id.sign_in_Btn).setOnClickListener {
            finish()
            CustomIntent.customType(this, "right-to-left")
        }
    }
}
