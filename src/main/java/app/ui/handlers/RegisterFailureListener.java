package app.ui.handlers;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ids.Ids;
import com.quanotix.csfapp.R;
import com.quanotix.csfapp.activities.RegisterActivity;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a registration failure as a white-text snackbar that stays until it is closed.
 */
public final class RegisterFailureListener implements c.h.b.a.l.d_2 {
    public final RegisterActivity activity;
    public final ProgressDialog progressDialog;

    @Override
    public final void a(Exception it) {
        if (it == null) {
            f.j.c.h_2.a("it");
            throw null;
        }
        // The progress dialog is hidden first so that it cannot cover the snackbar.
        progressDialog.hide();

        RelativeLayout rootLayout = (RelativeLayout) activity.findCachedViewById(Ids.rootLayout);

        // String.valueOf turns a null message into the text "null" instead of failing.
        CharSequence message = (CharSequence) String.valueOf(it.getMessage());
        // Snackbar.LENGTH_INDEFINITE
        int duration = -2;

        // Because the snackbar is indefinite, the Close action is the only way shown to dismiss
        // it.
        Snackbar snackbar = Snackbar.a(rootLayout, message, duration);
        f.j.c.h_2.a(snackbar, "Snackbar.make(rootLayout\u2026ackbar.LENGTH_INDEFINITE)");
        Snackbar errorSnackbar = snackbar;
        View snackbarView = errorSnackbar.c_4;
        f.j.c.h_2.a(snackbarView, "errorSnackbar.view");
        // The message text is recolored to colorWhite so it reads against the snackbar.
        TextView snackbarText = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        int textColor = b.i.f.a_2.a(activity, R.color.colorWhite);

        snackbarText.setTextColor(textColor);

        errorSnackbar.a("Close", new SnackbarDismissListener(errorSnackbar));

        c.h.b.b.w.h_2.b().a(errorSnackbar.c(), errorSnackbar.i);
    }

    public RegisterFailureListener(RegisterActivity activity, ProgressDialog progressDialog) {

        this.activity = activity;
        this.progressDialog = progressDialog;
    }
}
