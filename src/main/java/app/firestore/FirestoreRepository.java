/*
 * A single shared entry point to Firestore for lessons, quotes and per-user token documents. The
 * Firestore client is built lazily on first use through FirestoreProvider, and every query goes
 * through getFireStoreInstance. The two observe methods attach live snapshot listeners that
 * rebuild the full item list on each change. They return registrations the caller must hand to
 * removeRegistration to stop updates. searchLessons is a one-time read of a single lesson by ID,
 * with results and errors delivered through the nested listener classes.
 */
package app.firestore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.group.item.ViewItem;

import com.quanotix.csfapp.data.LessonsItem;
import com.quanotix.csfapp.data.QuotationsItem;
import com.quanotix.csfapp.model.Quotations;
import com.quanotix.csfapp.model.VideoLesson;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.List;

public final class FirestoreRepository {
  // Reflection metadata for the lazily delegated fireStoreInstance property
  public static final KProperty[] DELEGATED_PROPERTIES;

  /**
   * Shared instance, set in the static block below.
   */
  public static final FirestoreRepository INSTANCE;
  /**
   * Holds FirestoreProvider, so FirebaseFirestore.getInstance() runs only on the first
   * getFireStoreInstance call.
   */
  public static final Lazy fireStoreLazy;

  /**
   * Reads one lesson document whose ID is postId and builds a fresh list for each call. If the
   * document is found, onListen gets a one-element list and resultFound gets 0. If it is missing,
   * neither callback runs.
   */
  public final void searchLessons(Context ctx, String postId, Function1<? super List<? extends ViewItem>, Unit> onListen,
      Function1<? super Integer, Unit> resultFound){

    ArrayList<LessonsItem> lessons = new ArrayList<>();

    DocumentReference docRef = getFireStoreInstance().collection("lessons").document(postId);
    Task<DocumentSnapshot> task = docRef.get();

    // Without an executor the Tasks API runs this listener on the main thread, like the failure
    // listener below.
    task.addOnSuccessListener(new LessonsSuccessListener(lessons, ctx, onListen, resultFound));

    task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new LessonsFailureListener(ctx));

  }

  /**
   * Streams quotes whose lessonId field equals postId, oldest timeStamp first. Every change
   * delivers the whole matching list again. Keep the returned registration, or the listener stays
   * attached.
   */
  public final ListenerRegistration observeQuotes(Context ctx, String postId, Function1<? super List<? extends ViewItem>, Unit> onListen, Function1<? super Integer, Unit> loopComplete) {
    ListenerRegistration registration = getFireStoreInstance().collection("quotes").whereEqualTo("lessonId", postId).orderBy("timeStamp", Query.Direction.ASCENDING).addSnapshotListener(
        new QuotesListener(ctx, onListen, loopComplete));
    return registration;
  }

  /**
   * Streams every lesson whose postVisibility is the string "visible"; other values or a missing
   * field exclude the lesson. No ordering is requested.
   */
  public final ListenerRegistration observeLessons(Context ctx, Function1<? super List<? extends ViewItem>, Unit> onListen, Function1<? super Integer, Unit> loopComplete) {

    ListenerRegistration registration;

    registration = getFireStoreInstance().collection("lessons").whereEqualTo("postVisibility", "visible").addSnapshotListener(new LessonsListener(ctx, onListen, loopComplete));

    return registration;
  }

  public final void removeRegistration(ListenerRegistration registration) {
    registration.remove();
  }

  /**
   * Points at usersTokens/<uid> for the signed-in user; a uid of "abc" gives "usersTokens/abc".
   * With no signed-in user it throws NullPointerException instead of returning null.
   */
  public final DocumentReference userTokensRef() {
    FirebaseFirestore firestore = getFireStoreInstance();
    StringBuilder path = (new StringBuilder()).append("usersTokens/");
      FirebaseUser user;

      FirebaseAuth instance = FirebaseAuth.getInstance();
      user = instance.getCurrentUser();
      String uId;
      if (user != null && (uId = user.getUid()) !=null) {
          DocumentReference ref = firestore.document(path.append(uId).toString());
          return ref;
      } else {
          throw new NullPointerException("UID is null.");
      }

  }

  public final FirebaseFirestore getFireStoreInstance() {
    Lazy lazy = fireStoreLazy;
    // The first call runs FirestoreProvider.invoke, and later calls return that same instance.
    return (FirebaseFirestore) lazy.getValue();
  }

    static {
      // Builds the Kotlin property reference stored in DELEGATED_PROPERTIES, then creates INSTANCE
      // and the lazy holder; none of this contacts Firestore.
      PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirestoreRepository.class), "fireStoreInstance", "getFireStoreInstance()Lcom/google/firebase/firestore/FirebaseFirestore;");
      Reflection.property1(reference);
      KProperty[] properties = new KProperty[]{reference};
      DELEGATED_PROPERTIES = properties;
      INSTANCE = new FirestoreRepository();
      fireStoreLazy = kotlin.LazyKt.lazy(FirestoreProvider.INSTANCE);
    }

  /**
   * Zero-argument function, declared by super(0), used only as the lazy initializer; it returns
   * the default FirebaseFirestore instance.
   */
  public static final class FirestoreProvider extends Lambda implements Function0 {
    public static final FirestoreProvider INSTANCE = new FirestoreProvider();

    public FirestoreProvider() {
      super(0);
    }

    @Override
    public Object invoke() {
      return FirebaseFirestore.getInstance();
    }
  }

  /**
   * Live-query listener that maps each quote document to a QuotationsItem in snapshot order.
   */
  public static final class QuotesListener<T> implements EventListener<QuerySnapshot> {

    public final Context context;
    public final Function1<? super List<? extends ViewItem>, Unit> onListen;
    public final Function1<? super Integer, Unit> loopComplete;

    public QuotesListener(Context context, Function1<? super List<? extends ViewItem>, Unit> onListen,
        Function1<? super Integer, Unit> loopComplete) {
      this.context = context;
      this.onListen = onListen;
      this.loopComplete = loopComplete;
    }

    @Override
    public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
      if (e != null) {
        // On error the user sees a long toast, the error is logged, and neither callback runs.
        Toast.makeText(context, "Posts listener error: " + e, Toast.LENGTH_LONG).show();
        Log.d("Quotes error", e.toString());
        return;
      }

      ArrayList<ViewItem> quotes = new ArrayList<>();

      if (querySnapshot == null) throw null;
      for (DocumentSnapshot it : querySnapshot.getDocuments()) {
        Quotations model = it.toObject(Quotations.class);
        // A document that cannot be mapped aborts the whole event with a NullPointerException, so
        // no list is delivered.
        if (model == null) throw null;

        String id = it.getId();
        quotes.add(new QuotationsItem(model, id, context));
      }

      // Runs once with the whole list, an empty one too, so a removed last quote leaves the list.
      onListen.invoke(quotes);

      // Gets the document count; for example, two quotes give 2.
      loopComplete.invoke(querySnapshot.getDocuments().size());
    }
  }

  /**
   * Same flow as QuotesListener, but it maps to LessonsItem and does not log errors.
   */
  public static final class LessonsListener<T> implements EventListener<QuerySnapshot> {

    public final Context context;
    public final Function1<? super List<? extends ViewItem>, Unit> onListen;
    public final Function1<? super Integer, Unit> loopComplete;

    public LessonsListener(Context context, Function1<? super List<? extends ViewItem>, Unit> onListen,
        Function1<? super Integer, Unit> loopComplete) {
      this.context = context;
      this.onListen = onListen;
      this.loopComplete = loopComplete;
    }

    @Override
    public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
      // Only a toast is shown, and the callbacks are skipped.
      if (e != null) {
        Toast.makeText(context, "Posts listener error: " + e, Toast.LENGTH_LONG).show();
        return;
      }

      ArrayList<ViewItem> lessons = new ArrayList<>();

      if (querySnapshot == null) throw null;
      for (DocumentSnapshot it : querySnapshot.getDocuments()) {
        VideoLesson model = it.toObject(VideoLesson.class);
        if (model == null) throw null;

        String id = it.getId();
        lessons.add(new LessonsItem(model, id, context));
      }

      // Runs once with the whole list, an empty one too, then loopComplete gets the total count.
      onListen.invoke(lessons);

      loopComplete.invoke(querySnapshot.getDocuments().size());
    }
  }

    /**
     * Registered on the main-thread executor, so showing a Toast from here works.
     */
    public static final class LessonsFailureListener implements OnFailureListener {

      public final Context context;

      public LessonsFailureListener(Context context) {
        this.context = context;
      }

      @Override
      public final void onFailure(Exception exception) {
            Toast.makeText(context, "Lessons search error: " + exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the list created by the searchLessons call that registered it and appends at most one
     * item per success.
     */
    public static final class LessonsSuccessListener<TResult> implements OnSuccessListener<DocumentSnapshot> {

      public final ArrayList lessons;
      public final Context context;
      public final Function1 onListen;
      public final Function1 resultFound;

      public LessonsSuccessListener(ArrayList lessons, Context context, Function1<? super List<? extends ViewItem>, Unit> onListen,
          Function1<? super Integer, Unit> resultFound) {
        this.lessons = lessons;
        this.context = context;
        this.onListen = onListen;

        this.resultFound = resultFound;
      }

      @Override
      public void onSuccess(DocumentSnapshot it) {
        // A missing document ends here silently: no callback, no toast.
        if (it.exists()) {
          ArrayList list = this.lessons;
          VideoLesson model = it.toObject(VideoLesson.class);
          if (model == null) {
            throw null;
          } else {
            String id = it.getId();
            Context ctx = this.context;
            list.add(new LessonsItem(model, id, ctx));
            this.onListen.invoke(this.lessons);
            // Always 0 here, which only signals that a result was found.
            this.resultFound.invoke(0);
          }
        }
      }
    }
}
