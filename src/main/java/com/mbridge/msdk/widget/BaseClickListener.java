/*
 * Subclasses implement handleClick instead of onClick, and onClick hands the clicked view straight
 * through.
 */
package com.mbridge.msdk.widget;

import android.view.View;

/** Hands each click to handleClick. */
public abstract class BaseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    protected abstract void handleClick(View view);
}
