/*
 * Sibling of CardBTBaseActivity under CardBaseActivity; its onCreate only calls the parent's.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;

public class CardNoBTBaseActivity extends CardBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
