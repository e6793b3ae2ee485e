/*
 * Marks the demo as seen, then shows the demo pages full screen in a ViewPager backed by
 * DemoPageAdapter. A skip image jumps straight to the login screen.
 */
package com.bradatro.license.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bradatro.license.R;

public class DemoPageActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The flag is written at creation, before anything is displayed, so it is recorded even if
        // the user leaves at once.
        UILApplication.putBoolean(this, "DemoSeen",true);


        setContentView(R.layout.demo_pager);

        // Fullscreen and the hidden action bar are each applied only when present; both are
        // guarded against null.
        if (getWindow() != null)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getActionBar() != null)
            getActionBar().hide();

        ImageView skipDemo = (ImageView)findViewById(R.id.skip_demo);
        if (skipDemo != null)
            skipDemo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DemoPageActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so this demo is removed
                    // and Back from login does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });

        ViewPager viewPager = (ViewPager)findViewById(R.id.demo_pager_main);
        DemoPageAdapter adapter = new DemoPageAdapter(this);
        viewPager.setAdapter(adapter);


    }

}
