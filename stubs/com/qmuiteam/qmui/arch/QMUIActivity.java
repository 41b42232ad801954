/*
 * Stand-in for QMUI arch's QMUIActivity (com.qmuiteam:arch is not served): an AppCompatActivity
 * whose back key goes through one overridable hook, doOnBackPressed. Called members only.
 */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** Back hook; by default the platform's back handling, which finishes the activity. */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
