/*
 * Launch activity that shows a Fragment_luat in the window's content area.
 */
package com.zalledex.luat_kinh_doanh_bat_dong_san;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts the app and shows the law screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Fragment_luat())
                    .commit();
        }
    }
}
