/*
 * Stand-in for QMUI arch's QMUIActivity (com.qmuiteam:arch is not served): an AppCompatActivity
 * that applies QMUI's skin to its views while started (the tint of the top bar's icons), and whose
 * back key goes through one overridable hook, doOnBackPressed. Called members only.
 */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.skin.QMUISkinManager;

public class QMUIActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QMUISkinManager.defaultInstance(this).unRegister(this);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** Back hook; by default the platform's back handling, which finishes the activity. */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
