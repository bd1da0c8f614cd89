// Stand-in for the JPush SDK's JCommonService, the service that the push SDK binds: a plain Service.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
