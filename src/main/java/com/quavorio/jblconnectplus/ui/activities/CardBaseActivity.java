/*
 * Common AppCompat base for the card screens; onCreate only calls through, so each subclass sets
 * its own layout.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CardBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
