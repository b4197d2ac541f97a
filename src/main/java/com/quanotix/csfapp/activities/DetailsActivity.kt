/*
 * Shows one lesson's detail screen. It reads the title, view count and date from the launching
 * intent, streams quotation items from FirestoreRepository into a grouped RecyclerView, and opens
 * a bottom sheet for reading and posting comments. Quotes are observed from onCreate and again on
 * every swipe refresh, and the spinner is cleared by the observer's callback. Comments are
 * observed only while the sheet is open, and its shimmer is hidden by the first comments callback
 * or by a ten-second timer. Leaving goes through an interstitial ad when one is loaded, whose
 * close handler finishes the activity, and the chosen avatar is kept as an index into a fixed
 * drawable list in shared preferences.
 */
package com.quanotix.csfapp.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.quanotix.csfapp.R
import com.quanotix.csfapp.data.QuotationsItem
import com.quanotix.csfapp.model.Comments
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import app.avatar.AvatarAdapter
import app.firestore.CommentsListener
import app.firestore.FirestoreRepository
import app.group.GroupRecyclerAdapter
import app.group.Item
import app.group.ItemClickListener
import app.group.NestedGroup
import app.group.item.ContainerViewHolder
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import maes.tech.intentanim.CustomIntent
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements OnRefreshListener so the swipe gesture calls onRefresh, which re-subscribes to the
 * quotes.
 */
class DetailsActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    private val goBackBtn by lazy { findViewById<TextView>(R.id.goBackBtn) }
    private val viewsCounter by lazy { findViewById<TextView>(R.id.viewsCounter) }
    private val writeComment by lazy { findViewById<AppCompatTextView>(R.id.writeComment) }
    /**
     * Set to true before each comments load and to false once the shimmer is hidden. It is never
     * assigned null, which is why the `!!` reads succeed.
     */
    private var shouldShowCommentsLoader: Boolean? = true
    private val firestoreInstance by
    lazy { FirebaseFirestore.getInstance() }
    /**
     * Document id of the lesson. It keys the "lessons" update in onStart, the quotes observer and
     * the "Comments" query filter.
     */
    private var postId: String? = null
    private var dialogView: View? = null
    private lateinit var mainAdView: AdView
    /**
     * onBackPressed and the back button read this without a check, so they rely on the assignment
     * inside onCreate's try block having succeeded.
     */
    lateinit var mInterstitialAd: InterstitialAd
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Assigned in onCreate and again on each refresh. onDestroy removes it.
     */
    private lateinit var quotesListenerRegistration: ListenerRegistration
    private lateinit var commentsListenerRegistration: ListenerRegistration
    lateinit var commentsSection: NestedGroup
    /**
     * Stays true until a comments adapter is built. The close handler and onDestroy reset it, so
     * the next sheet, which inflates a new RecyclerView, gets a fresh adapter instead of updating
     * the old section.
     */
    var isFirstLoad = true
    private lateinit var postSection: NestedGroup
    private lateinit var auth: com.google.firebase.auth.FirebaseAuth
    /**
     * This and commentsShimmer point at views from the most recently opened bottom sheet and stay
     * null until the first sheet is shown.
     */
    private var commentsRecyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var commentsShimmer: com.facebook.shimmer.ShimmerFrameLayout? = null

    /**
     * A loaded interstitial is shown first. When no interstitial is ready, the
     * activity finishes with the right-to-left transition.
     */
    override fun onBackPressed() {
        if (mInterstitialAd.isLoaded)
        {
            mInterstitialAd.show()
        } else {
            finish()
            CustomIntent.customType(this, "right-to-left")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_activity)
        auth = FirebaseAuth.getInstance()
        // Ad failures are caught and shown as a toast, so the rest of the screen is still built.
        try {
            mainAdView = findViewById(R.id.mainAdView)
            val adRequest = AdRequest.Builder().build()
            mainAdView.loadAd(adRequest)
        } catch (e: Exception) {
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
        }
        try {
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            val adRequest = AdRequest.Builder().build()
            mInterstitialAd.loadAd(adRequest)
            // The close handler finishes the activity, so dismissing the ad completes the exit
            // that showed it.
            mInterstitialAd.adListener = (object : AdListener() {
                override fun onAdClosed() {
                    finish()
                    CustomIntent.customType(this@DetailsActivity, "right-to-left")
                }
            })
        } catch (e: Exception) {
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
        }
        val lessonsToolbar = findViewById<Toolbar>(R.id.lessonsToolbar)
        val backArrow = AppCompatResources.getDrawable(this, R.drawable.arrow_back_icon)
        goBackBtn.setCompoundDrawablesWithIntrinsicBounds(backArrow, null, null, null)
        // Same exit path as onBackPressed: the ad is shown if loaded, otherwise the activity
        // finishes with the transition.
        goBackBtn.setOnClickListener {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                finish()
                CustomIntent.customType(this@DetailsActivity, "right-to-left")
            }
        }
        postId = intent.getStringExtra("postId")
        // A missing extra gives 0. For example, 12345 is formatted by the default-locale
        // NumberFormat as "12,345" in an English locale.
        val postViews = intent.getLongExtra("postViews", 0)
        val views = NumberFormat.getNumberInstance(Locale.getDefault()).format(postViews)
        val postDate = intent.getLongExtra("postDate", 0)
        // postDate is epoch milliseconds, so a missing extra (0) resolves to the epoch itself.
        val dateInMillis = Calendar.getInstance(Locale.ENGLISH).apply {
            timeInMillis = postDate

        }

        // The pattern gives the full month name, a two-digit day and a four-digit year.
        val postUploadDate = android.text.format.DateFormat.format("MMMM dd, yyyy", dateInMillis).toString()
        goBackBtn.text = intent.getStringExtra("lessonTitle")
        // Produces, for example, "12,345 views  •  " followed by the formatted date.
        viewsCounter.text = "$views views  •  $postUploadDate"
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        swipeRefreshLayout!!.setOnRefreshListener(this)
        swipeRefreshLayout!!.setColorSchemeColors(resources.getColor(R.color.colorAccent))
        val viewIcon = AppCompatResources.getDrawable(this, R.drawable.post_views_icon)
        val commentIcon = AppCompatResources.getDrawable(this, R.drawable.write_a_comment_icon)

        viewsCounter.setCompoundDrawablesWithIntrinsicBounds(viewIcon, null, null, null)
        findViewById<AppCompatTextView>(R.id.writeComment).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            commentIcon,
            null
        )

        // The spinner stays on until observeQuotes invokes the completion lambda below.
        swipeRefreshLayout!!.isRefreshing = true

        //SHow posts
        quotesListenerRegistration = FirestoreRepository.INSTANCE.observeQuotes(
            this,
            postId.toString(),
            ::updateRecyclerView,
            { swipeRefreshLayout!!.isRefreshing = false }
        )
        // The comments listener is not attached here. It is attached only when this click opens
        // the sheet.
        writeComment.setOnClickListener(OpenCommentsClickListener())
    }


    override fun onStart() {
        super.onStart()

        val connectivityManager =
            getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // True for any connected active network, not only Wi-Fi.
        val isWifiConnected = networkInfo != null && networkInfo.isConnected

        if (isWifiConnected) {
            val postRef = FirestoreRepository.INSTANCE.fireStoreInstance
                .collection("lessons")
                .document("$postId")
            // FieldValue.increment is applied on the server, so concurrent viewers don't overwrite
            // each other. Because this runs in every onStart, returning to the screen counts as
            // another view.
            val increment = FieldValue.increment(1L)
            // Increments the "postViews" field of the lesson document by one
            postRef.update("postViews", increment)
        }

    }

    /**
     * Builds the layout manager, section and adapter only while postSection is unset. Otherwise it
     * replaces postSection's items, which requires an earlier first-load call to have set
     * postSection.
     */
    private fun updateRecyclerView(quotationItems: List<Item<ContainerViewHolder>>) {
        // The first emission builds the list. Later emissions, including those from refresh
        // observers, only swap the section's items, so scroll position and adapter are kept.
        if (!::postSection.isInitialized) {
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.quotes_recyclerView)
                .apply {
                    layoutManager = LinearLayoutManager(this@DetailsActivity)
                    postSection = NestedGroup(quotationItems)
                    adapter = GroupRecyclerAdapter().apply {
                        add(postSection)
                        // quoteClickListener is a property initialised at construction, so it is
                        // already set when this runs from an observer callback.
                        setOnItemClickListener(quoteClickListener)
                    }
                }
        } else {
            postSection.updateGroups(quotationItems)
        }
    }

    /**
     * Only QuotationsItem entries open the reading dialog. Clicks on any other item type fall
     * through the when and are ignored.
     */
    private val quoteClickListener =
        ItemClickListener { item, _ ->
            when (item) {
                is QuotationsItem -> {
                    showQuotationDialog(
                        item.quotations.englishQuote,
                        item.quotations.twiQuote,
                        item.quotations.quotation,
                        item.quotations.englishDetails,
                        item.quotations.twiDetails
                    )
                }
            }
        }

    private fun loadComments() {
        // A reload (after a saved comment) replaces the listener, so the old one is removed first.
        if (::commentsListenerRegistration.isInitialized) commentsListenerRegistration.remove()
        // The timer captures true at creation, so ten seconds later (1000 ms ticks, 10000 ms
        // total) it hides the shimmer and shows the list even if no snapshot has arrived.
        shouldShowCommentsLoader = true
        RegularSnippetLoadingTimer(
            shouldShowCommentsLoader!!,
            10000,
            1000
        ).start()
        commentsListenerRegistration = FirestoreRepository.INSTANCE.fireStoreInstance
            .collection("Comments")
            .whereEqualTo("postId", postId.toString())
            .orderBy("timeStamp", Query.Direction.DESCENDING)
            .addSnapshotListener(CommentsListener<Any>(this, ::updateCommentsRecyclerView) { count: Int ->
                commentsShimmer!!.stopShimmer()
                commentsShimmer!!.visibility = View.GONE
                shouldShowCommentsLoader = false
                commentsRecyclerView?.visibility = View.VISIBLE
                startCountdown(shouldShowCommentsLoader!!)

                // An empty result, with a count of 0, keeps the list visible but empty and tells
                // the user with a toast.
                if (count < 1) {
                    Toast.makeText(
                        this@DetailsActivity,
                        "This post has no comment yet, be the first to add a comment.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Builds the list only while isFirstLoad is true. A non-first call needs commentsSection
     * from an earlier call, or the lateinit access throws.
     */
    private fun updateCommentsRecyclerView(commentItems: List<Item<ContainerViewHolder>>) {
        // If commentsRecyclerView is null, the apply block is skipped and isFirstLoad stays true,
        // so the next call tries the build again.
        if (isFirstLoad) {
            commentsRecyclerView
                ?.apply {
                    layoutManager = LinearLayoutManager(this@DetailsActivity)
                    commentsSection = NestedGroup(commentItems)
                    adapter = GroupRecyclerAdapter().apply {
                        add(commentsSection)
                    }
                    isFirstLoad = false
                }

        } else {
            commentsSection.updateGroups(commentItems)
        }
    }

    /**
     * Converts sp to pixels using the display metrics' font scaling and truncates with toInt. For
     * example, 360 sp at a scaled density of 2.0 gives 720 px.
     */
    fun Number.spToPx(context: Context) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this.toFloat(),
        context.resources.displayMetrics
    ).toInt()

    /**
     * Closes the soft keyboard attached to the view's window. Flag 0 requests no special hide
     * behaviour.
     */
    fun Context.hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @SuppressLint("SetTextI18n")
    private fun showQuotationDialog(
        englishQuote: String,
        twiQuote: String,
        quotation: String,
        englishDetails: String,
        twiDetails: String
    ) {
        val dialog = Dialog(this)
        val dialogView = layoutInflater.inflate(R.layout.quotes_reading_dialog, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the inflated layout's own background define the
        // dialog's visible shape.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(dialogView)
        // The width is fixed at 360 sp converted to pixels, and the height wraps the content.
        dialog.window?.setLayout(360.spToPx(this@DetailsActivity), LinearLayout.LayoutParams.WRAP_CONTENT)
        Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf")
        val englishBibleVersion = dialogView.findViewById<TextView>(R.id.englishBibleDetails)
        val twiBibleVersion = dialogView.findViewById<TextView>(R.id.twiBibleDetails)
        val shareBtn = dialogView.findViewById<TextView>(R.id.share_btn)
        val closeBtn = dialogView.findViewById<TextView>(R.id.close_btn)
        val shareIcon = AppCompatResources.getDrawable(this, R.drawable.share_quotation_icon)
        val closeIcon = AppCompatResources.getDrawable(this, R.drawable.close_dialog_icon)

        shareBtn.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null)
        closeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, closeIcon, null)

        englishBibleVersion.text = englishDetails
        twiBibleVersion.text = twiDetails
        shareBtn.setOnClickListener {

            val shareIntent = android.content.Intent(android.content.Intent.ACTION_SEND)
            val newLine = System.getProperty("line.separator")
            // The subject joins the two quote titles and the reference, for example "A  •  B: C".
            val shareEnglishQuote = "$englishQuote  •  $twiQuote: $quotation"
            // The body puts each language's details under its own heading, separated by blank
            // lines built from the platform line separator.
            val detailsToShare = "English - KJV $newLine $newLine $englishDetails  $newLine $newLine  Twi Version $newLine $newLine $twiDetails"

            shareIntent.type = "text/plain"
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareEnglishQuote)
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, detailsToShare)
            startActivity(android.content.Intent.createChooser(shareIntent, "Share using:"))
        }
        closeBtn.setOnClickListener(DismissDialogClickListener(dialog))

        // Outside taps do not close the reading dialog. Only the close button or the back key
        // does.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    inner class OpenCommentsClickListener : View.OnClickListener {
        @SuppressLint("InflateParams", "SetTextI18n")
        override fun onClick(v: View?) {
            val bottomSheet = BottomSheetDialog(this@DetailsActivity)
            bottomSheet.setCancelable(true)
            // Each open inflates a new layout and overwrites the shared dialogView, shimmer and
            // list fields, so the loaders always act on the current sheet.
            dialogView = layoutInflater.inflate(R.layout.quotations_comments_layout_dialog, null)
            commentsShimmer = dialogView?.findViewById(R.id.comments_shimmer_view_container)
            commentsRecyclerView = dialogView?.findViewById(R.id.quotationsRecyclerView)
            val closeDialogBtn = dialogView?.findViewById<ImageView>(R.id.closeCommentsDialogBtn)

            // The list stays hidden behind the shimmer until comments arrive or the loading timer
            // fires.
            commentsRecyclerView?.visibility = View.GONE
            commentsShimmer!!.startShimmer()
            commentsShimmer!!.visibility = View.VISIBLE

            // The order matters: saved avatar values are positions in this list, and the grid
            // adapter receives the same list, so a grid position and a saved index refer to the
            // same drawable.
            val avatars = arrayListOf(
                R.drawable.man, R.drawable.man_1, R.drawable.man_2, R.drawable.man_3,
                R.drawable.professor, R.drawable.student, R.drawable.boy, R.drawable.boy_1,
                R.drawable.girl_1, R.drawable.man_4, R.drawable.basketball, R.drawable.light_bulb,
                R.drawable.avatar_male, R.drawable.female_avatar, R.drawable.new_avatar
            )

            val avatar = dialogView?.findViewById<ImageView>(R.id.app_user_image)
            val commentContent = dialogView?.findViewById<EditText>(R.id.comment_content)
            val saveBtn = dialogView?.findViewById<ImageView>(R.id.save_comment)

            // getSavedAvatar returns 14 when nothing is saved, which selects new_avatar, the
            // fifteenth and last entry.
            Glide.with(this@DetailsActivity)
                .load(avatars[getSavedAvatar()]).into(avatar!!)

            // The `!!` above has already smart-cast avatar to non-null here.
            avatar.setOnClickListener(AvatarDialogClickListener(avatars, avatar))

            // Called after commentsShimmer and commentsRecyclerView are assigned, because the
            // loader's timer and callbacks read those fields.
            loadComments()

            if (saveBtn != null) {
                saveBtn.setOnClickListener(SaveCommentClickListener(commentContent, saveBtn))
            }

            if (closeDialogBtn != null) {
                closeDialogBtn.setOnClickListener(CloseCommentsClickListener(bottomSheet))
            }
            // Back, a swipe or an outside tap closes the sheet the same way as the close button.
            bottomSheet.setOnCancelListener { CloseCommentsClickListener(bottomSheet).onClick(null) }

            bottomSheet.setContentView(dialogView!!)
            bottomSheet.show()
        }

        inner class AvatarDialogClickListener(
            private val avatars: ArrayList<Int>,
            private val avatarView: ImageView
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                val avatarDialog = Dialog(this@DetailsActivity)
                val dialogView = layoutInflater.inflate(R.layout.users_avartar_dialog_layout, null)
                avatarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                avatarDialog.setContentView(dialogView)
                val avatarGridView = dialogView.findViewById<GridView>(R.id.avatar_gridView)

                // The adapter gets the same avatars list, so the clicked position below indexes
                // the matching drawable.
                val adapter = AvatarAdapter(this@DetailsActivity, avatars)
                avatarGridView.onItemClickListener = AvatarItemClickListener(avatarDialog)
                avatarGridView.adapter = adapter

                avatarDialog.setCanceledOnTouchOutside(true)
                avatarDialog.show()
            }

            inner class AvatarItemClickListener(private val dialog: Dialog) :
                AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Tapping position 3, for example, shows R.drawable.man_3 immediately.
                    val selectedAvatar = avatars[position]

                    avatarView.setImageResource(selectedAvatar)

                    // The position is saved, not the resource id, so getSavedAvatar can later be
                    // used directly as an index into avatars.
                    saveAvatar(position)
                    dialog.dismiss()
                    Toast.makeText(
                        this@DetailsActivity,
                        "New avatar successfully selected!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        }

        inner class SaveCommentClickListener(
            private val commentContent: EditText?,
            private val saveButton: ImageView
        ) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val firestore = firestoreInstance.collection("Comments")
                val postItemId = postId.toString()
                // Throws if auth.currentUser is null, so saving requires that value to be present.
                val ownerId = auth.currentUser!!.uid
                val ownerName = auth.currentUser?.displayName.toString()
                val ownerAvatar = getSavedAvatar()
                // The trimmed text is what gets stored, so surrounding spaces are never saved.
                val content = commentContent?.text?.trim().toString()
                val timeStamp = System.currentTimeMillis()

                // At least two characters must remain after trimming. For example, " a " trims to
                // "a" (length 1) and is rejected, while " hi " becomes "hi" and is accepted.
                if (content != "" && commentContent?.text!!.trim().length >= 2) {
                    // The input and button stay disabled while the write is pending, which blocks
                    // duplicate submissions. Exactly one of the two task listeners re-enables
                    // them.
                    commentContent!!.isEnabled = false
                    saveButton.isEnabled = false
                    this@DetailsActivity.hideKeyboard(commentContent.rootView)

                    // The comment carries postId, so the whereEqualTo("postId") query in
                    // loadComments picks it up.
                    val comment = Comments(
                        postItemId,
                        ownerId,
                        ownerName,
                        ownerAvatar,
                        content,
                        timeStamp
                    )
                    // Stores the comment under a new auto-generated document id
                    val saveTask = firestore.add(comment)
                    // The listeners are attached to the pending Task and fire once the write
                    // succeeds or fails.
                    saveTask.addOnSuccessListener(CommentSaveSuccessListener())
                    saveTask.addOnFailureListener(CommentSaveFailureListener())

                } else {
                    Toast.makeText(
                        this@DetailsActivity,
                        "You cannot save an empty comment!",
                        Toast.LENGTH_LONG
                    ).show()
                }

            }

            inner class CommentSaveSuccessListener : OnSuccessListener<DocumentReference> {
                override fun onSuccess(documentReference: DocumentReference) {
                    // Clears and re-enables the input so another comment can be typed.
                    commentContent!!.setText("")
                    commentContent.isEnabled = true
                    saveButton.isEnabled = true
                    Toast.makeText(this@DetailsActivity, "Comment saved!", Toast.LENGTH_LONG).show()
                    // Re-subscribes to the comments. Since isFirstLoad is already false, the new
                    // results update the existing section instead of rebuilding the adapter.
                    loadComments()
                }
            }

            inner class CommentSaveFailureListener : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    Toast.makeText(this@DetailsActivity, "Error saving comment!", Toast.LENGTH_LONG)
                        .show()
                    // The typed text is kept on failure, so the user can retry without retyping.
                    commentContent!!.isEnabled = true
                    saveButton.isEnabled = true
                }
            }
        }

        inner class CloseCommentsClickListener(private val bottomSheet: BottomSheetDialog) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The snapshot listener is removed on close, so comments are observed only while
                // the sheet is open. Resetting isFirstLoad makes the next sheet build a new
                // adapter.
                FirestoreRepository.INSTANCE.removeRegistration(commentsListenerRegistration)
                isFirstLoad = true
                bottomSheet.dismiss()
                bottomSheet.hide()
            }
        }
    }


    /**
     * A nested class rather than an inner one: it holds only the dialog and no reference to the
     * activity.
     */
    class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * An inner class because onFinish touches the activity's shimmer, list and loader-state
     * fields.
     */
    inner class RegularSnippetLoadingTimer(
        private val doDefaultBehavior: Boolean,
        millisInFuture: Long,
        countDownIntervalMs: Long
    ) : CountDownTimer(millisInFuture, countDownIntervalMs) {
        override fun onFinish() {
            // The flag fixed at construction decides the outcome, not the current
            // shouldShowCommentsLoader. A timer created with false does nothing when it finishes.
            if (doDefaultBehavior) {
                commentsShimmer!!.stopShimmer()
                commentsShimmer!!.visibility = View.GONE
                shouldShowCommentsLoader = false
                commentsRecyclerView?.visibility = View.VISIBLE
            }

        }

        override fun onTick(millisUntilFinished: Long) {
        }

    }

    fun startCountdown(b: Boolean) {
        RegularSnippetLoadingTimer(
            b,
            10000,
            1000
        ).start()
    }

    /**
     * Shows the spinner and subscribes to the quotes again. The new registration replaces the
     * stored one, and its completion lambda stops the spinner.
     */
    override fun onRefresh() {
        swipeRefreshLayout!!.isRefreshing = true
        quotesListenerRegistration = FirestoreRepository.INSTANCE.observeQuotes(
            this,
            postId.toString(),
            ::updateRecyclerView,
            { swipeRefreshLayout!!.isRefreshing = false }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The comments registration exists only if a sheet was ever opened, hence the
        // isInitialized check before removing it.
        FirestoreRepository.INSTANCE.removeRegistration(quotesListenerRegistration)
        if (::commentsListenerRegistration.isInitialized) FirestoreRepository.INSTANCE.removeRegistration(commentsListenerRegistration)
        isFirstLoad = true
    }

    private fun saveAvatar(newAvatar: Int) {
        // Mode 0 is Context.MODE_PRIVATE. The stored value is the avatar's list position, and
        // apply() writes it asynchronously.
        val pref = applicationContext.getSharedPreferences("userAvatarPref", 0)
        val editor = pref.edit()
        editor.putInt("avatar", newAvatar)
        editor.apply()
    }

    private fun getSavedAvatar(): Int {
        // The default, 14, is the last index of the 15-item avatars list.
        return applicationContext.getSharedPreferences("userAvatarPref", 0).getInt("avatar", 14)
    }
}
