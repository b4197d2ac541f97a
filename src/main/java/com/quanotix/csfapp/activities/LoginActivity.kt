/*
 * Signs a user in with email and password through FirebaseAuth and, on success, records the
 * device's messaging token in Firestore before opening MainActivity. onCreate skips straight to
 * MainActivity when FirebaseAuth already has a current user. It then wires three controls: the
 * sign-in button, a sign-up button that opens RegisterActivity, and a recovery link that opens
 * ForgotPasswordActivity. Sign-in runs a fixed chain: check the fields, hide the keyboard, check
 * connectivity, show a blocking progress dialog, authenticate, fetch the instance ID token, then
 * store it. Every callback in that chain shares the one dialog created for the request, and each
 * path that ends the chain closes it.
 */
package com.quanotix.csfapp.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.quanotix.csfapp.R
import com.quanotix.csfapp.service.MyFirebaseMessagingService
import app.firestore.FirestoreRepository
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import maes.tech.intentanim.CustomIntent
import java.util.Collections

class LoginActivity: AppCompatActivity() {

    private var toolbar: Toolbar? = null
    /**
     * Set in onCreate before any listener can run, so the click handlers use it without a null
     * check.
     */
    private lateinit var auth: FirebaseAuth

    private fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns true only when ConnectivityManager reports an active network that is connected. With
     * no active network, activeNetworkInfo is null and the result is false. It says nothing about
     * whether Firebase itself can be reached.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        toolbar = findViewById(R.id.auth_toolbarId)
        setSupportActionBar(toolbar)

        val actionBar : ActionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setTitle("Account Login")

        auth = FirebaseAuth.getInstance()

        // If user is already logged in, redirect to main activity.
        if (auth.currentUser != null) {
            // FirebaseAuth keeps the signed-in user between launches, so no form is needed; finish
            // removes this screen so back from MainActivity does not return to it.
            startActivity(Intent(this, MainActivity::class.java))
            CustomIntent.customType(this, "fadein-to-fadeout")
            finish()
        }

        findViewById<Button>(R.id.accountSignInBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    val emailInput = findViewById<TextView>(R.id.userEmail)
                    val passwordInput = findViewById<TextView>(R.id.userPassword)
                    var email = emailInput.text.toString().trim()
                    val password = passwordInput.text.toString().trim()
                    email = email.toLowerCase()

                    // Check for a valid email address.
                    if (email.isEmpty()) {
                        emailInput.error = "Please, enter a valid email address!"
                        emailInput.requestFocus()

                    } else if (! Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        emailInput.error = "Invalid email address entered!"
                        emailInput.requestFocus()

                    } else if (password.isEmpty()) {
                        passwordInput.error = "Please, enter your password!"
                        passwordInput.requestFocus()

                    } else if (password.length < 6) {
                        passwordInput.error = "Your password length should be a minimum of 6 characters!"
                        passwordInput.requestFocus()

                    } else {
                        // The checks run in order: email empty, email pattern, password empty,
                        // password length. Only the first failing field gets an error and focus,
                        // and only input that passes all four reaches this branch.
                        hideKeyboard(this@LoginActivity, passwordInput.rootView)

                        // Connectivity is checked before any dialog is created, so no progress
                        // dialog exists on the offline path below.
                        if (isNetworkAvailable(this@LoginActivity)) {
                            val loadingDialog = ProgressDialog(this@LoginActivity)
                            loadingDialog.setCancelable(false)
                            loadingDialog?.setMessage("Please wait...")
                            loadingDialog?.show()
                            // This listener is bound to the activity, so the Task API drops it if
                            // the activity stops before the result arrives. An unsuccessful
                            // sign-in triggers both this listener and the failure listener. For
                            // that reason the else branch only hides the dialog, and the error
                            // text comes from the failure listener.
                            auth.signInWithEmailAndPassword(email.toLowerCase(), password)
                                .addOnCompleteListener(this@LoginActivity, OnCompleteListener<AuthResult> { task ->

                                    if (task.isSuccessful) {
                                        // The instance ID token is requested only after
                                        // authentication succeeds, so it is stored for a signed-in
                                        // session.
                                        val getToken = FirebaseInstanceId.getInstance().instanceId
                                        getToken.addOnCompleteListener(OnCompleteListener<InstanceIdResult> { userToken ->
                                            if (userToken.isSuccessful) {
                                                val token = userToken.result?.token
                                                // Register the device token for the signed-in user.
                                                FirestoreRepository.INSTANCE.userTokensRef().get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                                                    override fun onSuccess(data: DocumentSnapshot) {
                                                        // A missing document is created holding a
                                                        // one-element "tokens" list. An existing one is
                                                        // handed to
                                                        // MyFirebaseMessagingService.addTokenToFirestore
                                                        // instead of being replaced through set.
                                                        if (!data.exists()) {
                                                            FirestoreRepository.INSTANCE.userTokensRef().set(Collections.singletonMap("tokens", Collections.singletonList(token)))
                                                        } else
                                                            MyFirebaseMessagingService.addTokenToFirestore(token)
                                                    }
                                                })
                                                // Navigation does not wait for the Firestore read or
                                                // write above; those callbacks may finish after this
                                                // activity is gone.
                                                loadingDialog?.dismiss()
                                                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                                startActivity(intent)
                                                finish()
                                                CustomIntent.customType(this@LoginActivity, "fadein-to-fadeout")
                                            } else {
                                                // Without the device token the user stays here and
                                                // may sign in again.
                                                loadingDialog?.dismiss()
                                                Toast.makeText(this@LoginActivity, "Error: ${userToken.exception?.message}",
                                                    Toast.LENGTH_LONG).show()
                                            }
                                        })
                                    } else {
                                        loadingDialog?.hide()
                                    }
                                }).addOnFailureListener(TaskExecutors.MAIN_THREAD, object : OnFailureListener {
                                    override fun onFailure(e: Exception) {
                                        loadingDialog?.hide()
                                        // Uses an indefinite snackbar with white text and a Close
                                        // action, so the error stays on screen until the user
                                        // closes it.
                                        val customSnackbar = Snackbar.make(findViewById<RelativeLayout>
                                            (R.id.loginRootLayout), e.message.toString(), Snackbar.LENGTH_INDEFINITE)
                                        val customSnackbarView = customSnackbar.view
                                        // snackbar_text is the Material library's id for the
                                        // snackbar's message view; it is looked up here to change
                                        // the text color.
                                        val customSnackbarTextSelector = customSnackbarView.findViewById<TextView>(R.id.snackbar_text)
                                        customSnackbarTextSelector.setTextColor(ContextCompat.getColor(this@LoginActivity,
                                            R.color.colorWhite))
                                        customSnackbar.setAction("Close", object : View.OnClickListener {
                                            override fun onClick(view: View) {
                                                customSnackbar.dismiss()
                                            }})
                                        customSnackbar.show()
                                    }})
                        } else {
                            Toast.makeText(this@LoginActivity.baseContext, "You have no internet connection," +
                                     " plz try again later!", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })

        // Unlike a successful sign-in, these two navigation handlers do not finish this activity,
        // so it stays on the back stack beneath RegisterActivity or ForgotPasswordActivity.
        findViewById<Button>(R.id.accountSignUpBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                startActivity(intent)
                CustomIntent.customType(this@LoginActivity, "left-to-right")
            }
        })

        findViewById<TextView>(R.id.recover_act_link).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@LoginActivity, ForgotPasswordActivity::class.java)
                startActivity(intent)
                CustomIntent.customType(this@LoginActivity, "up-to-bottom")
            }
        })
    }
}
