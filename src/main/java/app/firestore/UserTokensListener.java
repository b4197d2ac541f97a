/*
 * On a successful read of a user token document, maps it to UsersTokens and passes its tokens to
 * onTokens.
 */
package app.firestore;

import com.quanotix.csfapp.model.UsersTokens;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import kotlin.jvm.functions.Function1;

public final class UserTokensListener<TResult> implements OnSuccessListener<DocumentSnapshot> {

  public final Function1 onTokens;

  public UserTokensListener(Function1 onTokens) {
    this.onTokens = onTokens;
  }

  @Override
  public void onSuccess(DocumentSnapshot it) {
    // If the document does not exist, onTokens is never called.
    if (it.exists()) {
      UsersTokens model = it.toObject(UsersTokens.class);
      if (model == null) throw null;
      onTokens.invoke(model.getTokens());
    }
  }
}
