/*
 * Tests the lesson details screen under Robolectric against Firestore and FirebaseAuth. It covers
 * the header from intent extras, the lesson's live sorted quotes, the view counter, the quote
 * dialog with sharing, the comments sheet and its live list, the avatar picker and saving a
 * comment. setUp gives each test a fresh lesson id from nanoTime, a signed-in user with a display
 * name, and a lessons document with 1234 views, so data from other tests never matches. launch
 * builds the screen with the extras the app passes and drains the main looper. After each write or
 * click, idle() delivers the listener updates before lists are read. rows lays a RecyclerView out
 * so its children exist, and texts reads one view id from each row.
 */
package com.quanotix.csfapp.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.quanotix.csfapp.R;
import com.quanotix.csfapp.model.Comments;
import com.quanotix.csfapp.model.VideoLesson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-11: a lesson's details, its quotes, the comments sheet, the avatar and saving a comment. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailsTest {
    /**
     * A fixed local-time instant used both for the stored document and for the postDate extra, so
     * the header's formatted date is predictable.
     */
    private static final long MARCH_5 = new GregorianCalendar(2021, Calendar.MARCH, 5, 10, 30).getTimeInMillis();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String postId;
    private FirebaseUser user;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        postId = "lesson" + System.nanoTime();
        // The task result is read at once. Creating the user signs it in, so the screen runs as
        // this user, whose uid is then checked on saved comments.
        user = FirebaseAuth.getInstance().createUserWithEmailAndPassword(postId + "@csf.test", "secret1").getResult().getUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ama Mensah").build());
        // A view count of 1234 matches the postViews extra in launch, so the counter tests start
        // from 1234.
        db.collection("lessons").document(postId).set(new VideoLesson("Faith", "visible", "video", 1234L, MARCH_5, 0L));
    }

    @Test
    public void headerAndThisLessonsQuotesOldestFirstLiveAndRefreshed() throws Exception {
        // Quotes with timeStamp 300 and 100, plus one on another lesson: only this lesson's two
        // are listed, in ascending timeStamp order (100 before 300).
        DocumentReference first = quote(postId, 300, "Love", "Odo");
        DocumentReference second = quote(postId, 100, "Faith", "Gyidie");
        quote("other" + postId, 200, "Hope", "Anidaso");
        DetailsActivity a = launch(postId).get();
        assertEquals("Faith", text(a.findViewById(R.id.goBackBtn)));
        // 1234 is shown with a grouping comma, followed by a bullet and the formatted date.
        assertEquals("1,234 views  \u2022  March 05, 2021", text(a.findViewById(R.id.viewsCounter)));
        RecyclerView list = a.findViewById(R.id.quotes_recyclerView);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh);
        assertFalse(swipe.isRefreshing());
        // Each row reads englishQuote, a bullet, then twiQuote, a colon and the quotation.
        assertEquals(asList("Faith  \u2022  Gyidie: John 3:100", "Love  \u2022  Odo: John 3:300"), texts(list, R.id.quotationsId));

        // A third quote at 200 shows up between the other two without a relaunch, so the list
        // follows live updates.
        DocumentReference third = quote(postId, 200, "Grace", "Adom");
        idle();
        assertEquals(asList("Faith  \u2022  Gyidie: John 3:100", "Grace  \u2022  Adom: John 3:200", "Love  \u2022  Odo: John 3:300"),
                texts(list, R.id.quotationsId));

        // The refresh listener is a private field of SwipeRefreshLayout. Reading mListener by
        // reflection calls exactly what a swipe would, without simulating a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing is on right after the call and off once the reload has run on idle, with the
        // same three rows.
        assertTrue(swipe.isRefreshing());
        idle();
        assertFalse(swipe.isRefreshing());
        assertEquals(3, texts(list, R.id.quotationsId).size());

        // Moving all three quotes to another lesson empties the list, so removals are followed as
        // well.
        for (DocumentReference q : asList(first, second, third)) q.update("lessonId", "moved" + postId);
        idle();
        assertTrue(texts(list, R.id.quotationsId).isEmpty());
    }

    @Test
    public void eachStartOnlineCountsOneViewOfflineNone() {
        // Launching counts one view at once (1234 to 1235), and a stop, restart and resume cycle
        // counts one more (1236). With no active network, neither the next resume nor a fresh
        // launch changes the stored count.
        ActivityController<DetailsActivity> c = launch(postId);
        assertEquals(1235L, views());
        c.pause().stop().restart().resume();
        idle();
        assertEquals(1236L, views());
        ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        c.pause().stop().restart().resume();
        launch(postId);
        assertEquals(1236L, views());
    }

    @Test
    public void tapOnQuoteOpensReadingDialogSharesAndCloses() {
        quote(postId, 100, "Faith", "Gyidie");
        DetailsActivity a = launch(postId).get();
        // rows lays the list out so that its first child exists; clicking it opens the reading
        // dialog for that quote.
        rows(a.findViewById(R.id.quotes_recyclerView)).get(0).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Faith details", text(d.findViewById(R.id.englishBibleDetails)));
        assertEquals("Gyidie nsem", text(d.findViewById(R.id.twiBibleDetails)));

        d.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser that wraps an ACTION_SEND. Its subject is the row's text and its
        // body holds both detail texts.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Faith  \u2022  Gyidie: John 3:100", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Faith details") && body.contains("Gyidie nsem"));

        d.findViewById(R.id.close_btn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void commentsSheetShowsThisPostsCommentsNewestFirstUntilClosed() throws Exception {
        // Comments aged 2 hours and 3 minutes, plus one on another post. The sheet lists only this
        // post's comments, newest first, with relative times.
        comment(postId, "Esi", "Thank you", 2 * 3600_000L);
        comment(postId, "Kofi", "Amen", 3 * 60_000L);
        comment("other" + postId, "Yaw", "Elsewhere", 0);
        DetailsActivity a = launch(postId).get();
        Dialog sheet = openComments(a);
        ShimmerFrameLayout shimmer = sheet.findViewById(R.id.comments_shimmer_view_container);
        RecyclerView list = sheet.findViewById(R.id.quotationsRecyclerView);
        // Before the first load arrives, the shimmer runs and the list is hidden; after idle the
        // roles swap.
        assertTrue(shimmer.isShimmerStarted());
        assertEquals(View.GONE, list.getVisibility());
        idle();
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(asList("Kofi", "Esi"), texts(list, R.id.user_name));
        assertEquals(asList("Amen", "Thank you"), texts(list, R.id.user_comment));
        assertEquals(asList("3 minutes ago", "2 hours ago"), texts(list, R.id.comment_timestamp));
        // glided waits until the row's avatar image has been loaded.
        assertNotNull(glided(rows(list).get(0).findViewById(R.id.comment_user_img)));

        // After Close, a new comment never reaches the old list, so closing the sheet stops its
        // listener.
        sheet.findViewById(R.id.closeCommentsDialogBtn).performClick();
        idle();
        assertFalse(sheet.isShowing());
        comment(postId, "Ama", "After close", 0);
        idle();
        assertEquals(asList("Amen", "Thank you"), texts(list, R.id.user_comment));

        // back (or a swipe) closes it the same way: that list stops, and the next sheet lists again
        Dialog again = openComments(a);
        idle();
        // Back on the second sheet also stops its list: "After back" is not shown, while "After
        // close", written earlier, is. A third sheet then lists all four comments for this post.
        again.onBackPressed();
        idle();
        assertFalse(again.isShowing());
        comment(postId, "Abena", "After back", 0);
        idle();
        assertEquals(asList("After close", "Amen", "Thank you"), texts(again.findViewById(R.id.quotationsRecyclerView), R.id.user_comment));
        Dialog third = openComments(a);
        idle();
        assertEquals(4, texts(third.findViewById(R.id.quotationsRecyclerView), R.id.user_comment).size());

        // A lesson id with no comments shows a toast instead of a list.
        openComments(launch("empty" + postId).get());
        idle();
        assertEquals("This post has no comment yet, be the first to add a comment.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarPickShowsAtOnceAndIsKept() throws Exception {
        DetailsActivity a = launch(postId).get();
        Dialog sheet = openComments(a);
        idle();
        // The default avatar's pixels are kept so the end of the test can compare against them.
        Bitmap shown = glided(sheet);
        sheet.findViewById(R.id.app_user_image).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.avatar_gridView);
        // The grid holds 15 avatars. Cells are compared by ConstantState, which drawables loaded
        // from one resource share, so assertSame tells which image a cell shows.
        assertEquals(15, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(3, null, grid);
        assertSame(state(a, R.drawable.man_3), image(cell, R.id.avatarImageView));
        // a recycled cell is shown again with the avatar of its new position
        assertSame(cell, grid.getAdapter().getView(5, cell, grid));
        assertSame(state(a, R.drawable.student), image(cell, R.id.avatarImageView));

        // Picking position 3 shows that avatar in the sheet at once, toasts, closes the picker and
        // stores 3 under "avatar" in userAvatarPref.
        grid.performItemClick(cell, 3, 0);
        idle();
        assertSame(state(a, R.drawable.man_3), image(sheet.getWindow().getDecorView(), R.id.app_user_image));
        assertEquals("New avatar successfully selected!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());
        assertEquals(3, a.getSharedPreferences("userAvatarPref", 0).getInt("avatar", -1));
        // next time the sheet opens (a new screen), the picked avatar is shown, not the default one
        sheet.findViewById(R.id.closeCommentsDialogBtn).performClick();
        // sameAs compares pixels, so this fails if the new screen loads the default image again.
        assertFalse(shown.sameAs(glided(openComments(launch(postId).get()))));
    }

    @Test
    public void shortCommentRefusedLongerOneSavedAndListed() {
        DetailsActivity a = launch(postId).get();
        Dialog sheet = openComments(a);
        idle();
        RecyclerView list = sheet.findViewById(R.id.quotationsRecyclerView);
        EditText box = sheet.findViewById(R.id.comment_content);
        // "  a " trims to one character and is refused with the empty-comment toast, and nothing
        // is stored.
        box.setText("  a ");
        sheet.findViewById(R.id.save_comment).performClick();
        idle();
        assertEquals("You cannot save an empty comment!", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());

        // The time is taken before the click, so the saved timeStamp can be range-checked against
        // the clock.
        long before = System.currentTimeMillis();
        box.setText("  God is good ");
        sheet.findViewById(R.id.save_comment).performClick();
        idle();
        List<DocumentSnapshot> saved = stored();
        assertEquals(1, saved.size());
        Comments c = saved.get(0).toObject(Comments.class);
        // The expected value reuses the stored timestamp, because it comes from the clock at save
        // time and only its range is checked below. The text is stored trimmed, with this user's
        // uid and display name.
        assertEquals(new Comments(postId, user.getUid(), "Ama Mensah", 14, "God is good", c.getTimeStamp()), c);
        assertTrue(c.getTimeStamp() >= before && c.getTimeStamp() <= System.currentTimeMillis());
        assertEquals("Comment saved!", ShadowToast.getTextOfLatestToast());
        // After saving, the box is emptied and enabled again, and the reloaded list shows the new
        // comment.
        assertEquals("", box.getText().toString());
        assertTrue(box.isEnabled());
        assertEquals(asList("God is good"), texts(list, R.id.user_comment));

        // Close after the reload still stops the updates of that list
        sheet.findViewById(R.id.closeCommentsDialogBtn).performClick();
        comment(postId, "Kofi", "After close", 0);
        idle();
        assertEquals(asList("God is good"), texts(list, R.id.user_comment));
    }

    @Test
    public void backAndTitleButtonFinishWithoutAnAd() {
        DetailsActivity a = launch(postId).get();
        // Both back and the title button finish the screen directly.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        DetailsActivity b = launch(postId).get();
        b.findViewById(R.id.goBackBtn).performClick();
        assertTrue(b.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<DetailsActivity> launch(String id) {
        // These are the extras the screen reads: the lesson id, the starting views, the date and
        // the title. The views and date match the document written in setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("postId", id).putExtra("postViews", 1234L).putExtra("postDate", MARCH_5).putExtra("lessonTitle", "Faith");
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        idle();
        return c;
    }

    /**
     * time sets both the timeStamp used for ordering and the verse number in the quotation, so
     * each row's text shows its order. add().getResult() returns the reference, which the tests
     * use later to update the quote.
     */
    private DocumentReference quote(String lesson, long time, String english, String twi) {
        Map<String, Object> q = new HashMap<>();
        q.put("lessonId", lesson);
        q.put("englishQuote", english);
        q.put("twiQuote", twi);
        q.put("quotation", "John 3:" + time);
        q.put("englishDetails", english + " details");
        q.put("twiDetails", twi + " nsem");
        q.put("timeStamp", time);
        return db.collection("quotes").add(q).getResult();
    }

    private void comment(String post, String name, String text, long ago) {
        // ago is subtracted from the current time, so for example 3 * 60_000 gives a comment three
        // minutes old. The uid is derived from the name.
        db.collection("Comments").add(new Comments(post, "uid" + name, name, 2, text, System.currentTimeMillis() - ago));
    }

    private long views() {
        // Read through Number, so whichever numeric type is stored converts to a long.
        return ((Number) db.collection("lessons").document(postId).get().getResult().get("postViews")).longValue();
    }

    private List<DocumentSnapshot> stored() {
        // A one-shot snapshot listener: idle delivers the current results into out, then the
        // listener is removed. This reads the stored comments without going through the screen.
        List<DocumentSnapshot> out = new ArrayList<>();
        ListenerRegistration r = db.collection("Comments").whereEqualTo("postId", postId)
                .addSnapshotListener((snapshot, e) -> out.addAll(snapshot.getDocuments()));
        idle();
        r.remove();
        return out;
    }

    private static Dialog openComments(DetailsActivity a) {
        // The writeComment button opens the comments sheet, which is then the latest dialog.
        a.findViewById(R.id.writeComment).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for Glide to put an image into the view and returns a copy of it. */
    private static Bitmap glided(View view) throws InterruptedException {
        ImageView image = (ImageView) view;
        // Glide loads off the main thread, so this polls up to 250 times, 20 ms apart (about 5 s),
        // idling the looper so the posted result can be set. If no image arrives, the null
        // drawable makes the next line throw.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // A copy is returned, so the compared pixels stay fixed even if the view's bitmap changes
        // later.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private static Bitmap glided(Dialog sheet) throws InterruptedException {
        return glided(sheet.findViewById(R.id.app_user_image));
    }

    private static Drawable.ConstantState state(Context c, int drawable) {
        return c.getDrawable(drawable).getConstantState();
    }

    private static Drawable.ConstantState image(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable().getConstantState();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static List<View> rows(RecyclerView list) {
        // Laying out at 1080x1920 makes the RecyclerView create and bind child views for what
        // fits. Rows below that height are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(text(row.findViewById(id)));
        return out;
    }
}
