// Stand-in for the JitPack library "CustomIntent" (maes.tech.intentanim), which is not served here:
// named activity transitions applied with Activity.overridePendingTransition and platform animations.
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

public final class CustomIntent {

    private CustomIntent() {
    }

    /** Applies the named transition when context is an Activity; unknown names do nothing. */
    public static void customType(Context context, String animType) {
        if (!(context instanceof Activity) || animType == null) {
            return;
        }
        Activity activity = (Activity) context;
        int enter;
        int exit;
        switch (animType) {
            case "left-to-right":
                enter = android.R.anim.slide_in_left;
                exit = android.R.anim.slide_out_right;
                break;
            case "right-to-left":
                enter = platformAnim(activity, "slide_in_right", android.R.anim.slide_in_left);
                exit = platformAnim(activity, "slide_out_left", android.R.anim.slide_out_right);
                break;
            case "up-to-bottom":
                enter = platformAnim(activity, "push_down_in", android.R.anim.fade_in);
                exit = platformAnim(activity, "push_down_out", android.R.anim.fade_out);
                break;
            case "bottom-to-up":
                enter = platformAnim(activity, "push_up_in", android.R.anim.fade_in);
                exit = platformAnim(activity, "push_up_out", android.R.anim.fade_out);
                break;
            case "fadein-to-fadeout":
                enter = android.R.anim.fade_in;
                exit = android.R.anim.fade_out;
                break;
            default:
                return;
        }
        activity.overridePendingTransition(enter, exit);
    }

    // The framework ships more slides than android.R.anim makes public; falls back when one is missing.
    private static int platformAnim(Activity activity, String name, int fallback) {
        int id = 0;
        try {
            id = activity.getResources().getIdentifier(name, "anim", "android");
        } catch (RuntimeException ignored) {
            // no resources: use the fallback
        }
        return id != 0 ? id : fallback;
    }
}
