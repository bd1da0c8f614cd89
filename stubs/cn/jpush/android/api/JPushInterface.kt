// Stand-in for the JPush client SDK (a push service, not rebuilt): it keeps the alias last set,
// none after deleteAlias, and clears the app's notifications. Nothing reaches a push server.
package cn.jpush.android.api

import android.app.NotificationManager
import android.content.Context

object JPushInterface {
    var alias: String? = null
        private set

    /**
     * Sets the alias at once; JPush applies it asynchronously.
     */
    fun setAlias(context: Context, sequence: Int, alias: String) {
        this.alias = alias
    }

    fun deleteAlias(context: Context, sequence: Int) {
        alias = null
    }

    fun clearAllNotifications(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}
