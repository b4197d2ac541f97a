/*
 * Drives MainActivity under Robolectric to check four things: the lessons list shows only lessons
 * whose postVisibility is "visible", it follows later writes to the store live, it refreshes and
 * opens details on a tap, and it switches between Algolia hits and the feed. Each test signs up a
 * fresh user in setUp, then writes lessons through lesson() and indexes their titles through
 * index(), all before start() builds the activity. The list is read back through rows(), which
 * lays the window out tall and keys the bound rows by their title. Ids, titles and emails carry
 * the per-test suffix n, because accounts and Algolia indexes are static for the whole process and
 * lessons written by other tests may still be visible. Search answers arrive asynchronously, so
 * they are waited for by await(), which alternates short sleeps with idling the main looper.
 */
package com.quanotix.csfapp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.group.item.ContainerViewHolder;
import app.search.AlgoliaStandIn;
import app.ui.handlers.SearchBusyHandler;
import app.ui.handlers.SearchResultHandler;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.quanotix.csfapp.R;
import com.quanotix.csfapp.data.LessonsItem;
import com.quanotix.csfapp.model.VideoLesson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 and 6: the lessons feed (MainActivity) and searching it through Algolia. */
@RunWith(RobolectricTestRunner.class)
public class LessonsFeedTest {
    /**
     * Milliseconds in an hour; a lesson dated 2 * HOUR before now is expected to read "2 hours
     * ago" in its post_time.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * Base-36 text of System.nanoTime() taken in setUp, so each test gets its own suffix; for
     * example, 36 ns would give "10".
     */
    private String n;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Must be true, so that the Algolia client's HTTP calls are answered in-process by
        // AlgoliaIndexStore and not sent to the network.
        assertTrue(AlgoliaStandIn.install());
        FirebaseAuth.getInstance().signOut();
        n = Long.toString(System.nanoTime(), 36);
        // Creating the account also signs it in, so MainActivity starts with a current user; the
        // email must be new, because a repeated one fails as already in use and would leave nobody
        // signed in after the signOut above.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("feed" + n + "@example.com", "secret1");
        // Runs the tasks posted to the main looper, so the sign-up's listeners have run before the
        // test starts.
        idle();
    }

    @Test
    public void feedShowsVisibleLessonsLiveAndRefreshes() {
        lesson("a", "Alpha " + n, "visible", "new", 2 * HOUR);
        lesson("b", "Beta " + n, "visible", "old", 3 * HOUR);
        // Gamma is the youngest lesson but hidden, so it must be missing from the list, not merely
        // sorted last.
        lesson("c", "Gamma " + n, "hidden", "new", HOUR);
        start();
        Map<String, ContainerViewHolder> rows = rows();
        // The shimmer placeholder has to be gone once the first snapshot has been bound.
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        assertTrue(rows.containsKey("Alpha " + n) && rows.containsKey("Beta " + n));
        assertFalse(rows.containsKey("Gamma " + n));
        assertEquals("2 hours ago", text(rows.get("Alpha " + n), R.id.post_time));
        assertEquals("3 hours ago", text(rows.get("Beta " + n), R.id.post_time));
        // The "new" marker follows postType: Alpha was written as "new" and Beta as "old".
        assertEquals(View.VISIBLE, rows.get("Alpha " + n).containerView.findViewById(R.id.post_state_indicator).getVisibility());
        assertEquals(View.GONE, rows.get("Beta " + n).containerView.findViewById(R.id.post_state_indicator).getVisibility());

        // These writes come after start(), so they can only reach the list through a live listener
        // on the query, with no refresh involved.
        lesson("d", "Delta " + n, "visible", "old", HOUR);
        // Rewriting the same document id b must replace its row; the old title disappearing below
        // shows that no second row was added.
        lesson("b", "Beta renamed " + n, "visible", "old", 3 * HOUR);
        rows = rows();
        assertTrue(rows.containsKey("Delta " + n) && rows.containsKey("Beta renamed " + n));
        assertFalse(rows.containsKey("Beta " + n));
        // rows are rebound to recycled views: each shows "new" only for its own type
        lesson("a", "Alpha " + n, "visible", "old", 2 * HOUR);
        for (ContainerViewHolder row : rows().values()) {
            // Reads the type from the item bound to the holder, so the check holds whatever order
            // the recycled views come back in.
            boolean isNew = "new".equals(((LessonsItem) row.item).getLessons().getPostType());
            assertEquals(text(row, R.id.post_title), isNew ? View.VISIBLE : View.GONE, row.containerView.findViewById(R.id.post_state_indicator).getVisibility());
        }

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle();
        // The refresh handler must stop the spinner once its reload has run.
        assertFalse(swipe.isRefreshing());
        // Uses containsAll because visible lessons left by other tests may also be listed.
        assertTrue(rows().keySet().containsAll(set("Alpha " + n, "Beta renamed " + n, "Delta " + n)));
    }

    @Test
    public void feedEmptiesWhenNoVisibleLessonIsLeftAndFillsAgain() {
        CollectionReference lessons = FirebaseFirestore.getInstance().collection("lessons");
        List<DocumentSnapshot> visible = new ArrayList<>();
        // Collects every visible lesson currently in the store, whatever test wrote it; the
        // listener gets the current documents on its first call during idle().
        ListenerRegistration all = lessons.whereEqualTo("postVisibility", "visible").addSnapshotListener((snapshot, e) -> visible.addAll(snapshot.getDocuments()));
        idle();
        // Removed before the updates below, so the hiding writes don't call it again and add more
        // snapshots to the list.
        all.remove();
        // Hides every visible lesson, so that the feed starts with nothing to show.
        for (DocumentSnapshot d : visible) lessons.document(d.getId()).update("postVisibility", "hidden");
        start();
        // The shimmer must also go away when the query returns no documents at all.
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        assertTrue(rows().isEmpty());
        lesson("e1", "Only " + n, "visible", "old", HOUR);
        assertEquals(set("Only " + n), rows().keySet());
        // Hiding the only visible lesson has to remove its row, leaving an empty list again.
        lesson("e1", "Only " + n, "hidden", "old", HOUR);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void tapOnRowOpensDetailsWithItsExtras() {
        lesson("t", "Tapped " + n, "visible", "old", 5 * HOUR);
        // Taken just after lesson() stored its own date, so the two differ by a few milliseconds;
        // the 60 000 ms tolerance below covers that gap.
        long date = System.currentTimeMillis() - 5 * HOUR;
        start();
        rows().get("Tapped " + n).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is the Firestore document id, which is n followed by the id given to lesson().
        assertEquals(n + "t", intent.getStringExtra("postId"));
        // 7 is the views count that lesson() passes to every VideoLesson.
        assertEquals(7L, intent.getLongExtra("postViews", -1));
        assertEquals("Tapped " + n, intent.getStringExtra("lessonTitle"));
        assertEquals(date, intent.getLongExtra("postDate", -1), 60_000);
    }

    @Test
    public void searchListsHitsAndFallsBackToFeed() throws Exception {
        // Unique per test, so objects indexed by other tests can't match it.
        String word = "quokka" + n;
        lesson("s1", "Saving " + word, "visible", "old", HOUR);
        lesson("s2", "Sharing " + word + " kindly", "visible", "new", HOUR);
        lesson("s3", "Other " + n, "visible", "old", HOUR);
        index("s1", "Saving " + word);
        index("s2", "Sharing " + word + " kindly");
        index("s3", "Other " + n);
        start();
        SearchView searchView = activity.findViewById(R.id.searchView);

        // Submitting with true; both lessons that contain the word must be the only rows.
        searchView.setQuery(word, true);
        awaitTitles(set("Saving " + word, "Sharing " + word + " kindly"));

        // No object matches this query, so the app must toast its no-result text and put the feed
        // back, checked below with containsAll.
        searchView.setQuery("nothing" + n, true);
        awaitNoHitToast();
        await(() -> rows().keySet().containsAll(set("Saving " + word, "Other " + n)));

        // Drops the last two characters and only types, without submitting; the last query word
        // may match as a prefix, so both titles are found again.
        searchView.setQuery(word.substring(0, word.length() - 2), false);
        awaitTitles(set("Saving " + word, "Sharing " + word + " kindly"));
    }

    @Test
    public void onlyTheLatestTypedSearchIsListed() throws Exception {
        // Each of "c" and "co" matches all three titles, while "covenant" + n matches only the
        // first two, because n is lowercase base 36 and stays part of one word.
        String[] titles = {"Covenant" + n + " of grace", "The new covenant" + n + " explained", "Courage" + n + " in trials"};
        for (int i = 0; i < titles.length; i++) {
            lesson("k" + i, titles[i], "visible", "old", HOUR);
            index("k" + i, titles[i]);
        }
        start();
        SearchView searchView = activity.findViewById(R.id.searchView);
        searchView.setQuery("c", false);
        searchView.setQuery("co", false);
        searchView.setQuery("covenant" + n, false);
        // Courage must be absent, so an answer to an earlier keystroke that arrives late must not
        // overwrite the latest query's list.
        awaitTitles(set(titles[0], titles[1]));
    }

    @Test
    public void badSearchAnswerHidesShimmerAndToastsError() throws Exception {
        start();
        // The query listener that MainActivity set on the SearchView, read from its private field
        // so its handlers can be driven directly.
        MainActivity.SearchListener listener = ReflectionHelpers.getField(activity.findViewById(R.id.searchView), "mOnQueryChangeListener");
        View shimmer = activity.findViewById(R.id.shimmer_view_container);
        // An answer that carries a message but no hits array, which both handlers must treat as an
        // error.
        JSONObject bad = new JSONObject().put("message", "Index does not exist");

        // Both handlers are given the same two failures and must react alike.
        for (CompletionHandler handler : Arrays.asList(new SearchResultHandler(listener), new SearchBusyHandler(listener.queryChangeListener))) {
            shimmer.setVisibility(View.VISIBLE);
            handler.requestCompleted(bad, null);
            assertEquals(View.GONE, shimmer.getVisibility());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
            // a failed request: no content, only the error
            shimmer.setVisibility(View.VISIBLE);
            handler.requestCompleted(null, new AlgoliaException("Unreachable hosts"));
            assertEquals(View.GONE, shimmer.getVisibility());
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Unreachable hosts"));
            // Cleared so that the next handler's checks only see its own toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void feedIsLiveAgainAfterNoHitSearch() throws Exception {
        String word = "wombat" + n, none = "nothing" + n;
        lesson("h1", "Hit " + word, "visible", "old", HOUR);
        lesson("h2", "Kept " + n, "visible", "old", HOUR);
        index("h1", "Hit " + word);
        start();
        SearchView searchView = activity.findViewById(R.id.searchView);
        // Typed only: the typed search runs and sets status, which is awaited before the submit
        // below.
        searchView.setQuery(none, false);
        await(() -> "not_busy".equals(activity.status)); // the typed search's answer is in
        searchView.setQuery(none, true); // Enter after typing: the submit alone
        awaitNoHitToast();
        await(() -> rows().containsKey("Kept " + n));
        // the restored feed follows the store: a lesson hidden now leaves the list
        lesson("h2", "Kept " + n, "hidden", "old", HOUR);
        // No wait is needed, because lesson() and rows() both idle the looper and the restored
        // feed listener gets the change at once.
        assertFalse(rows().containsKey("Kept " + n));

        // typed and submitted at once: no feed listener outlives a later search
        lesson("h2", "Kept " + n, "visible", "old", HOUR);
        searchView.setQuery(none + "x", true);
        awaitNoHitToast();
        await(() -> rows().containsKey("Kept " + n));
        // A search with hits after the restored feed: the lesson written below must not be added,
        // or a feed listener would still be attached.
        searchView.setQuery(word, true);
        awaitTitles(set("Hit " + word));
        lesson("h3", "Late " + n, "visible", "old", HOUR);
        assertEquals(set("Hit " + word), rows().keySet());
    }

    private void start() {
        // setup() runs the activity through create, start and resume before the looper is idled.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void lesson(String id, String title, String visibility, String type, long age) {
        FirebaseFirestore.getInstance().collection("lessons").document(n + id)
                .set(new VideoLesson(title, visibility, type, 7L, System.currentTimeMillis() - age, 0L));
        idle();
    }

    private void index(String id, String title) throws Exception {
        // Built from the app's own string resources, so the objects go into the same app id and
        // index that MainActivity searches.
        Index index = new Client(str(R.string.algolia_app_id), str(R.string.algolia_api_key)).getIndex(str(R.string.algolia_index_name));
        AtomicBoolean done = new AtomicBoolean();
        // The objectID is the same n + id that lesson() uses for the document id.
        index.addObjectAsync(new JSONObject().put("postTitle", title), n + id, (content, error) -> {
            assertNull(error);
            done.set(true);
        });
        // Waits until the completion handler has run, polling while idling the main looper.
        await(done::get);
    }

    private static String str(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lays the screen out tall enough for every row and returns the bound rows by title. */
    private Map<String, ContainerViewHolder> rows() {
        idle();
        View root = activity.getWindow().getDecorView();
        // The window is made 40 000 px tall so the RecyclerView binds every adapter item at once,
        // not only the rows that fit on screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 40000);
        RecyclerView list = activity.findViewById(R.id.latestPost_recyclerView);
        Map<String, ContainerViewHolder> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ContainerViewHolder holder = (ContainerViewHolder) list.getChildViewHolder(list.getChildAt(i));
            // Skips holders with no adapter position, such as rows still on screen while being
            // removed.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) continue;
            // Keyed by the shown title: two rows with one title would collapse into one entry, and
            // the size check below would then fail.
            rows.put(text(holder, R.id.post_title), holder);
        }
        // Every adapter item must be a bound, positioned row, so no lesson is missing from the
        // map.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static void awaitNoHitToast() throws Exception {
        // Cleared first, so that a toast from an earlier search can't meet the condition.
        ShadowToast.reset();
        await(() -> "Sorry, no result found!, plz try new a keyword".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void awaitTitles(Set<String> titles) throws Exception {
        // An exact match: rows for any other lesson, from this test or an older one, fail the
        // check.
        await(() -> rows().keySet().equals(titles));
    }

    private static Set<String> set(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }

    private static String text(ContainerViewHolder holder, int id) {
        return ((TextView) holder.containerView.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls at most 250 times at 20 ms, which is about 5 seconds, idling the looper after each
        // sleep so posted callbacks run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        for (int i = 0; i < 10; i++) { // let the other answers of the same search arrive too
            Thread.sleep(20);
            idle();
        }
        // Checked once more after the extra rounds, so an answer that arrives late and undoes the
        // condition still fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Advances the looper's clock by one second, so that tasks posted with up to that much
        // delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
