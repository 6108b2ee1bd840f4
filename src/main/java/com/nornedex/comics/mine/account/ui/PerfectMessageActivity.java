/*
 * Bare activity that only runs AppCompat's standard creation step and sets no layout or views.
 */
package com.nornedex.comics.mine.account.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PerfectMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
