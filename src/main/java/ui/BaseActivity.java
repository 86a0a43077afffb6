package ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** Base of the app's screens: the Persian UI is laid out right to left. */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}
