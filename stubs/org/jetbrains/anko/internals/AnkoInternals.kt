/*
 * Stand-in for Anko Commons' AnkoInternals (org.jetbrains.anko is not served): starts an activity
 * with its extras given as pairs of name and Serializable value. Called members only.
 */
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            // A null or non-Serializable value throws here; Anko also takes null, Bundle and
            // Parcelable values.
            intent.putExtra(key, value as Serializable)
        }
        return intent
    }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }
}
