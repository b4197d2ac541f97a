/*
 * Lets a user ask for a password reset email and then sends them back to LoginActivity. onCreate
 * wires the toolbar's up arrow, the cancel button and the back key to one route: start
 * LoginActivity, apply a "bottom-to-up" transition through CustomIntent, and finish this screen.
 * The reset button checks the typed address, shows a non-cancelable progress dialog and calls
 * FirebaseAuth.sendPasswordResetEmail. The success path and the failure listener each dismiss that
 * dialog and report the outcome in a toast.
 */
package com.quanotix.csfapp.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.quanotix.csfapp.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.auth.FirebaseAuth
import maes.tech.intentanim.CustomIntent

class ForgotPasswordActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null

    /**
     * Closes the soft keyboard of the window that holds the given view; the flag value 0 adds no
     * extra hide conditions.
     */
    private fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Replaces the default back action so it opens LoginActivity with the same transition as the
     * up arrow and cancel button, then finishes this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        CustomIntent.customType(this, "bottom-to-up")
        finish()
    }

    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_activity)

        toolbar = findViewById(R.id.auth_toolbarId)
        setSupportActionBar(toolbar)

        // The non-null assertion depends on setSupportActionBar having just installed the toolbar
        // from the layout; if it were missing, this line would throw.
        val actionBar : ActionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle("Reset Password")

        toolbar!!.setNavigationOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            CustomIntent.customType(this, "bottom-to-up")
            finish()
        }

        findViewById<Button>(R.id.canRequestBtn).setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            CustomIntent.customType(this, "bottom-to-up")
            finish()
        }

        val firebaseAuth = FirebaseAuth.getInstance()

        findViewById<Button>(R.id.accountResetBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                val emailInput = findViewById<TextView>(R.id.userEmail)
                // Trimming stops surrounding spaces from failing the pattern check or reaching
                // Firebase; input made only of spaces becomes empty and takes the first branch.
                val email = emailInput.text.toString().trim()

                // Check for a valid email address.
                if (email.isEmpty()) {
                    emailInput.error = "Please, enter a valid email address!"
                    emailInput.requestFocus()

                } else if (! Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.error = "Invalid email address entered!"
                    emailInput.requestFocus()

                } else {
                    hideKeyboard(this@ForgotPasswordActivity, emailInput.rootView)
                    val accountResetDialog = ProgressDialog(this@ForgotPasswordActivity)
                    // Non-cancelable, so tapping outside or pressing back cannot close it while
                    // the request is pending; only the listeners below dismiss it.
                    accountResetDialog.setCancelable(false)
                    accountResetDialog?.setMessage("Preparing to send email, plz wait...")
                    accountResetDialog?.show()

                    // A task that completes without success gets no message here; the failure
                    // listener, run on the main thread, handles that case and shows the exception
                    // text.
                    firebaseAuth.sendPasswordResetEmail(email)
                        .addOnCompleteListener(OnCompleteListener<Void> { task ->
                            if (task.isSuccessful) {
                                accountResetDialog?.dismiss()
                                Toast.makeText(this@ForgotPasswordActivity, "Please check your email" +
                                        " for your password reset link.", Toast.LENGTH_LONG).show()
                            }
                        }).addOnFailureListener(TaskExecutors.MAIN_THREAD, object : OnFailureListener {
                            override fun onFailure(e: Exception) {
                                accountResetDialog?.dismiss()
                                Toast.makeText(this@ForgotPasswordActivity, "Error: ${e.message}",
                                    Toast.LENGTH_LONG).show()
                            }
                        })
                }
            }
        })
    }
}
