/*
 * Handles an Algolia search result for the activity behind a MainActivity.SearchListener. Each
 * hit's objectID goes to searchLessons with a ListUpdater for the list and a callback that stops
 * the swipe-refresh spinner. When there are no hits, it stops the spinner, shows a no-results
 * toast, marks the activity "not_busy" and replaces its lessons listener with a fresh
 * observeLessons registration. JSON or Algolia errors hide the shimmer placeholder and show a
 * toast.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanotix.csfapp.activities.MainActivity.SearchListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.firestore.FirestoreRepository;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;

import f.j.c.i_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchResultHandler implements CompletionHandler {
    public final SearchListener owner;

    public SearchResultHandler(SearchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void requestCompleted(JSONObject content, AlgoliaException error) {
        String objectId;
        try {
            JSONArray hits = content != null ? content.getJSONArray("hits") : null;
            // Content is null when the request failed; if error is null too, throw null gives a
            // NullPointerException that the catch does not take.
            if (hits == null)
                throw error;

            if (hits.length() > 0) {
                int index = 0;
                while (index < hits.length()) {
                    objectId = hits.getJSONObject(index).getString("objectID");

                    // Stops the refresh indicator once the post has been loaded
                    class ResetRefresh extends i_2 implements f.j.b.b_2 {
                        @Override
                        public final Object a(Object value) {
                            ((Number) value).intValue();
                            SwipeRefreshLayout swipeRefreshLayout = owner.activity.swipeRefresh;
                            if (swipeRefreshLayout == null)
                                f.j.c.h_2.a();
                            swipeRefreshLayout.setRefreshing(false);
                            return f.h_2.a;
                        }

                        ResetRefresh() {
                            super(1);
                        }
                    }
                    // E.g. two hits start two searchLessons calls, each given its own ListUpdater
                    // and ResetRefresh.
                    FirestoreRepository.INSTANCE.searchLessons(owner.activity, objectId, new ListUpdater(owner.activity), new ResetRefresh());
                    index++;
                }
            } else {
                // With no hits the spinner is stopped here, since no ResetRefresh is created.
                SwipeRefreshLayout swipeRefreshLayout = owner.activity.swipeRefresh;
                if (swipeRefreshLayout == null)
                    f.j.c.h_2.a();
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(owner.activity, "Sorry, no result found!, plz try new a keyword", Toast.LENGTH_LONG).show();
                // The old registration goes to removeRegistration before the field is replaced,
                // and status is reset before observing starts.
                FirestoreRepository.INSTANCE.removeRegistration(owner.activity.postListenerRegistration);
                owner.activity.status = "not_busy";
                owner.activity.postListenerRegistration = FirestoreRepository.INSTANCE.observeLessons(owner.activity, new ListUpdaterRef(owner.activity), NoOpIntCallback.INSTANCE);
            }
        } catch (JSONException | AlgoliaException exception) {
            // Either exception stops and hides the shimmer placeholder, then shows the exception's
            // text in a toast.
            ShimmerFrameLayout shimmerFrameLayout = owner.activity.shimmerLayout;
            if (shimmerFrameLayout == null)
                f.j.c.h_2.a();
            shimmerFrameLayout.stopShimmer();
            FrameLayout frameLayout = owner.activity.shimmerLayout;
            if (frameLayout == null)
                f.j.c.h_2.a();
            frameLayout.setVisibility(View.GONE);
            Toast.makeText(owner.activity, "Error: " + exception, Toast.LENGTH_LONG).show();
        }
    }
}
