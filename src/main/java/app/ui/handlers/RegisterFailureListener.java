/*
 * Reports a failed registration task: it hides the progress dialog and shows the exception message
 * in an indefinite snackbar on the activity's root layout, with white text and a Close action that
 * dismisses it through SnackbarDismissListener.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ids.Ids;
import com.quanotix.csfapp.R;
import com.quanotix.csfapp.activities.RegisterActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.tasks.OnFailureListener;
import androidx.core.content.ContextCompat;

public final class RegisterFailureListener implements OnFailureListener {
    public final RegisterActivity activity;
    public final ProgressDialog progressDialog;

    @Override
    public final void onFailure(Exception it) {
        if (it == null) {
            f.j.c.h_2.a("it");
            throw null;
        }
        progressDialog.hide();

        RelativeLayout rootLayout = activity.findViewById(Ids.rootLayout);

        // String.valueOf turns a null message into the text "null" rather than failing.
        CharSequence message = (CharSequence) String.valueOf(it.getMessage());

        // LENGTH_INDEFINITE keeps the message showing until the Close action or some other
        // dismissal.
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
        f.j.c.h_2.a(snackbar, "Snackbar.make(rootLayout\u2026ackbar.LENGTH_INDEFINITE)");
        Snackbar errorSnackbar = snackbar;
        View snackbarView = errorSnackbar.getView();
        f.j.c.h_2.a(snackbarView, "errorSnackbar.view");
        // The snackbar's own text view is looked up by its id so that its colour can be changed.
        TextView snackbarText = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        int textColor = ContextCompat.getColor(activity, R.color.colorWhite);

        snackbarText.setTextColor(textColor);

        errorSnackbar.setAction("Close", new SnackbarDismissListener(errorSnackbar));

        errorSnackbar.show();
    }

    public RegisterFailureListener(RegisterActivity activity, ProgressDialog progressDialog) {

        this.activity = activity;
        this.progressDialog = progressDialog;
    }
}
