/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The SDK's screens: shows which one was asked for (the "classname" extra). */
public class GameCenterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("classname"));
        setContentView(text);
    }
}
