/*
 * Click listener that dismisses the snackbar it was built with; RegisterFailureListener attaches
 * it as the Close action of its error snackbar.
 */
package app.ui.handlers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarDismissListener implements View.OnClickListener {
    public final Snackbar snackbar;

    public SnackbarDismissListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View it) {
        this.snackbar.dismiss();
    }
}
