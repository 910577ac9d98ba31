/*
 * Shows the fixed activity_example_touch_view layout and nothing else; it holds no state and sets
 * up no listeners.
 */
package com.dalrador.passportphoto.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dalrador.passportphoto.R;

public class ExampleTouchViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_touch_view);
    }
}
