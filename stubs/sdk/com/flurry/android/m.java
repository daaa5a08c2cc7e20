/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Display units. */
final class m {
    static int a(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static void a(Context context, ImageView view, int width, int height) {
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }
}
