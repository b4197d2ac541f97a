/*
 * Turns each Firestore query snapshot of comment documents into CommentsItem objects and passes
 * them to the caller through two callbacks. On a listener error it logs and returns without
 * calling either callback. Otherwise onListen receives the list as it grows, and loopComplete then
 * receives the number of documents in the snapshot.
 */
package app.firestore;

import android.content.Context;
import android.util.Log;

import com.quanotix.csfapp.data.CommentsItem;
import com.quanotix.csfapp.model.Comments;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public final class CommentsListener<T> implements EventListener<QuerySnapshot> {

  public final Context context;
  public final Function1<? super List<CommentsItem>, Unit> onListen;
  public final Function1<? super Integer, Unit> loopComplete;

  public CommentsListener(
          Context context,
          Function1<? super List<CommentsItem>, Unit> onListen,
          Function1<? super Integer, Unit> loopComplete) {
    this.context = context;
    this.onListen = onListen;
    this.loopComplete = loopComplete;
  }

  @Override
  public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
    // Neither callback runs on error, so the caller keeps whatever list it last received.
    if (e != null) {
      Log.e("FireStore", "Comments listener error.", e);
      return;
    }

    ArrayList<CommentsItem> comments = new ArrayList<>();

    if (querySnapshot == null) throw null;
    for (DocumentSnapshot it : querySnapshot.getDocuments()) {
      // Documents that do not exist are skipped, yet they still count toward the size given to
      // loopComplete.
      if (!it.exists()) continue;

      Comments model = it.toObject(Comments.class);
      // `throw null` throws a NullPointerException, ending the event if a document cannot be
      // mapped.
      if (model == null) throw null;

      String id = it.getId();
      comments.add(new CommentsItem(model, id, context));

      // Called inside the loop, once per added document, always with the same list. For three
      // documents the sizes seen are 1, 2 and 3. An empty snapshot never calls it, so only
      // loopComplete(0) runs.
      onListen.invoke(comments);
    }

    loopComplete.invoke(querySnapshot.getDocuments().size());
  }
}
