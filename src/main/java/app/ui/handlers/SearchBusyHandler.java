/*
 * Handles an Algolia search result for the activity behind a MainActivity.QueryChangeListener.
 * When there are hits, it sets status to "busy" and asks searchLessons to load each hit's objectID
 * into the list. When there are none, it replaces the activity's lessons listener with a fresh
 * observeLessons registration whose callback sets status to "not_busy". JSON or Algolia errors
 * hide the shimmer placeholder and show a toast.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quanotix.csfapp.activities.MainActivity;
import com.quanotix.csfapp.activities.MainActivity.QueryChangeListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.firestore.FirestoreRepository;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;

import f.j.c.i_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchBusyHandler implements CompletionHandler {
    public final QueryChangeListener owner;

    public SearchBusyHandler(QueryChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public final void requestCompleted(JSONObject content, AlgoliaException error) {
        String objectId;
        try {
            // A null content means the request failed, so hits stays null and the error is thrown
            // below.
            JSONArray hits = content != null ? content.getJSONArray("hits") : null;
            if (hits != null) {
                if (hits.length() > 0) {
                    owner.activity.status = "busy";
                    // E.g. three hits mean three searchLessons calls, each with its own
                    // BusyListUpdater but the same NoOpIntListener.
                    for (int index = 0; index < hits.length(); index++) {
                        objectId = hits.getJSONObject(index).getString("objectID");

                        FirestoreRepository.INSTANCE.searchLessons(owner.activity, objectId, new BusyListUpdater(owner.activity), NoOpIntListener.INSTANCE);
                    }
                } else {
                    // Marks the activity as not busy once the list has been observed
                    class NotBusyCallback extends i_2 implements f.j.b.b_2 {
                        @Override
                        public final Object a(Object value) {
                            ((Number) value).intValue();
                            MainActivity.setStatus(owner.activity, "not_busy");
                            return f.h_2.a;
                        }

                        NotBusyCallback() {
                            super(1);
                        }
                    }
                    // The old registration is handed to removeRegistration before the field is
                    // overwritten, so its reference is not lost.
                    FirestoreRepository.INSTANCE.removeRegistration(owner.activity.postListenerRegistration);
                    owner.activity.postListenerRegistration = FirestoreRepository.INSTANCE.observeLessons(owner.activity, new BusyListUpdaterRef(owner.activity), new NotBusyCallback());
                }
            } else {
                // If error is also null, throw null raises a NullPointerException, which the catch
                // below does not handle.
                throw error;
            }
        } catch (JSONException | AlgoliaException exception) {
            // On this path the shimmer placeholder is stopped and hidden before the error toast is
            // shown.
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
