// Stand-in for the JitPack library "CustomIntent" (maes.tech.intentanim), which is not served here:
// named activity transitions applied with Activity.overridePendingTransition and platform animations.
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public final class CustomIntent {

    private CustomIntent() {
    }

    /** Applies the named transition when context is an Activity; unknown names do nothing. */
    public static void customType(Context context, String animType) {
        String[] anims;
        switch (String.valueOf(animType)) {
            case "left-to-right": anims = new String[] {"slide_in_left", "slide_out_right"}; break;
            case "right-to-left": anims = new String[] {"slide_in_right", "slide_out_left"}; break;
            case "up-to-bottom": anims = new String[] {"push_down_in", "push_down_out"}; break;
            case "bottom-to-up": anims = new String[] {"push_up_in", "push_up_out"}; break;
            case "fadein-to-fadeout": anims = new String[] {"fade_in", "fade_out"}; break;
            default: return;
        }
        if (!(context instanceof Activity)) return;
        // getIdentifier gives 0 for an animation the platform lacks, and overridePendingTransition
        // then runs no animation for that side.
        Resources resources = context.getResources();
        ((Activity) context).overridePendingTransition(resources.getIdentifier(anims[0], "anim", "android"),
                resources.getIdentifier(anims[1], "anim", "android"));
    }
}
