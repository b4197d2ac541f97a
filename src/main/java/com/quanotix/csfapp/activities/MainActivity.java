/*
 * Shows a live list of lessons and lets the user search them. onCreate sets up the toolbar, the
 * search index and the refresh and search listeners, then starts a lessons feed with
 * MainListUpdater. A pull to refresh restarts the feed, while typing or submitting a query stops
 * the feed and runs a search. shownLessons, keyed by post id, is the model of the list, and
 * lessonsSection shows it. The first update builds the adapter and RecyclerView; later updates
 * only replace the section's groups.
 */
package com.quanotix.csfapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.firestore.FirestoreRepository;
import app.group.GroupRecyclerAdapter;
import app.group.Item;
import app.group.ItemClickListener;
import app.group.NestedGroup;
import app.group.item.ViewItem;
import app.ui.handlers.ListRefUpdater;
import app.ui.handlers.MainListUpdater;
import app.ui.handlers.NoOpCallback;
import app.ui.handlers.ResetRefreshCallback;
import app.ui.handlers.SearchBusyHandler;
import app.ui.handlers.SearchResultHandler;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.firestore.ListenerRegistration;
import com.quanotix.csfapp.R;
import com.quanotix.csfapp.data.LessonsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONObject;

/**
 * The lessons feed. While status is "busy" a search is shown: the lessons that reach
 * updateRecyclerView are added to the list (a lesson already there is replaced) instead of
 * replacing the whole list.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Only "busy" changes behavior, making updateRecyclerView keep the existing lessons; search
     * sets it and refresh sets it back.
     */
    public String status = "not_busy";
    /**
     * The active feed, removed before each search or refresh so that only one feed writes to the
     * list.
     */
    public ListenerRegistration postListenerRegistration;
    public SwipeRefreshLayout swipeRefresh;
    public ShimmerFrameLayout shimmerLayout;
    public NestedGroup lessonsSection;
    /**
     * Keeps insertion order and is keyed by post id, so a lesson that arrives again keeps its
     * place but takes the new item.
     */
    public final LinkedHashMap<String, ViewItem> shownLessons = new LinkedHashMap<>();
    public Index searchIndex;
    /**
     * The newest search's handler; the callback in search compares against it by identity.
     */
    public CompletionHandler latestSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.mainToolbar));
        getSupportActionBar().setTitle("Lessons");
        // The app id, key and index name come from string resources.
        searchIndex = new Client(getString(R.string.algolia_app_id), getString(R.string.algolia_api_key))
                .getIndex(getString(R.string.algolia_index_name));
        shimmerLayout = findViewById(R.id.shimmer_view_container);
        shimmerLayout.startShimmer();
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        ((SearchView) findViewById(R.id.searchView)).setOnQueryTextListener(new SearchListener(this));
        postListenerRegistration = FirestoreRepository.INSTANCE.observeLessons(this, new MainListUpdater(this), NoOpCallback.INSTANCE);
    }

    public static void setStatus(MainActivity activity, String status) {
        activity.status = status;
    }

    public static void updateRecyclerView(final MainActivity activity, List<? extends ViewItem> lessons) {
        // Every update, even an empty one, hides the loading shimmer; nothing here shows it again.
        activity.shimmerLayout.stopShimmer();
        activity.shimmerLayout.setVisibility(View.GONE);
        // Outside a search, the list is rebuilt from this batch. During a search the batch is
        // merged in: shown A, B plus a batch of B', C gives A, B', C in that order.
        if (!"busy".equals(activity.status)) activity.shownLessons.clear();
        // Every lesson must be a LessonsItem, or the cast throws.
        for (ViewItem lesson : lessons) activity.shownLessons.put(((LessonsItem) lesson).getPostId(), lesson);
        // A copy, so later changes to the map do not alter the list given to the section.
        List<ViewItem> shown = new ArrayList<>(activity.shownLessons.values());
        // The adapter and RecyclerView are set up only on the first call; after that, only the
        // section's contents change.
        if (activity.lessonsSection != null) {
            activity.lessonsSection.updateGroups(shown);
            return;
        }
        activity.lessonsSection = new NestedGroup(shown);
        GroupRecyclerAdapter adapter = new GroupRecyclerAdapter();
        adapter.add(activity.lessonsSection);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(Item item, View view) {
                // The cast holds because the section only ever receives lessons that passed the
                // LessonsItem cast above.
                LessonsItem lesson = (LessonsItem) item;
                // Passes the tapped lesson's id, view count, date and title to the details screen
                // as extras.
                Intent intent = new Intent(activity, DetailsActivity.class);
                intent.putExtra("postId", lesson.getPostId());
                intent.putExtra("postViews", lesson.getLessons().getPostViews());
                intent.putExtra("postDate", lesson.getLessons().getPostDate());
                intent.putExtra("lessonTitle", lesson.getLessons().getPostTitle());
                activity.startActivity(intent);
                CustomIntent.customType(activity, "left-to-right");
            }
        });
        RecyclerView recyclerView = activity.findViewById(R.id.latestPost_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stops the live feed, empties the list and asks the search service; the handler fills it.
     * An answer reaches its handler only while no later search has started.
     */
    public void search(String text, final CompletionHandler handler) {
        // Removing the feed first keeps its updates from mixing with the search results.
        if (postListenerRegistration != null) postListenerRegistration.remove();
        status = "busy";
        // Cleared now, so results merged in while busy start from an empty list; the visible rows
        // change only on the next updateRecyclerView.
        shownLessons.clear();
        latestSearch = handler;
        searchIndex.searchAsync(new Query(text), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // The callback holds this call's handler. If another search has started in the
                // meantime, latestSearch points to the newer handler and this answer is dropped.
                if (handler == latestSearch) handler.requestCompleted(content, error);
            }
        });
    }

    public static final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        public final MainActivity activity;

        public RefreshListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            // Stops the current feed or search and reopens the feed with status not busy, so the
            // next batch replaces the list instead of being merged.
            if (activity.postListenerRegistration != null) activity.postListenerRegistration.remove();
            setStatus(activity, "not_busy");
            activity.postListenerRegistration = FirestoreRepository.INSTANCE.observeLessons(activity, new ListRefUpdater(activity), new ResetRefreshCallback(this));
        }
    }

    /**
     * Not a listener itself: SearchListener forwards every text change here, so each edit starts a
     * new search.
     */
    public static final class QueryChangeListener {
        public final MainActivity activity;

        public QueryChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        public boolean onQueryTextChange(String newText) {
            // Returning true tells the SearchView that the listener handled the change.
            activity.search(newText, new SearchBusyHandler(this));
            return true;
        }
    }

    public static final class SearchListener implements SearchView.OnQueryTextListener {
        public final MainActivity activity;
        public final QueryChangeListener queryChangeListener;

        public SearchListener(MainActivity activity) {
            this.activity = activity;
            this.queryChangeListener = new QueryChangeListener(activity);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted query runs a search the same way typing does, but its answer goes to
            // SearchResultHandler.
            activity.search(query, new SearchResultHandler(this));
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return queryChangeListener.onQueryTextChange(newText);
        }
    }
}
