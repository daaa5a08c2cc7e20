/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/** The SDK's promotion dialog: one line of text. */
public class PromoteDialog extends Dialog {
    public PromoteDialog(Activity activity, int theme) {
        super(activity, theme);
        TextView text = new TextView(activity);
        text.setText("More games");
        setContentView(text);
    }
}
