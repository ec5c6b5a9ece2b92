/*
 * Reuses ActivMessageView's screen and loading to show one media item, asking for it by the id
 * that the launching intent carries.
 */
package com.Valrenor.Omnilife;

import android.os.Bundle;

/**
 * Shows the media item whose id comes in the int extra "id", through ActivMessageView's
 * GetMessage (GET media/<id>).
 */
public class ActivMediaView extends ActivMessageView {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is passed on when the intent has no "id" extra.
        GetMessage(getIntent().getIntExtra("id", -1));
    }
}
