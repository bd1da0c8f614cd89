/*
 * Sends a remote door-open request as an OkHttp form POST and reports only whether the request
 * could be queued. The response arrives asynchronously and is only logged, then closed.
 */
package com.example.SafeHome.utils

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object HttpUtils {

    var baseHttpUrl = System.getProperty("baseHttpUrl", "http://bms.vendor.example")
        private set
    /**
     * Built once when the object initialises, so it keeps whatever base address the system
     * property gave at that time.
     */
    private var openDoorUrl = baseHttpUrl + "/api/ys/community/door/remote/open"

    fun openDoor(serialNo:String): Int{
        return try {
            val client = OkHttpClient()
            val formBody: RequestBody = FormBody.Builder()
                .add("serialNo", serialNo)
                .build()
            val request: Request = Request.Builder()
                .url(openDoorUrl)
                .post(formBody)
                .build()
            Log.d("res",client.newCall(request).toString())
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d("HttpUtils","onFailure: $e")
                }
                override fun onResponse(call: Call, response: Response) {
                    Log.d("HttpUtils","OnResponse: $response")
                    response.close()
                }
            })
            // Returned as soon as the call is enqueued, before any response, so 1 does not mean
            // the door opened; -1 only covers exceptions while building or enqueuing.
            1
        }catch (e: java.lang.Exception){
            Log.e("HttpUtils ERROR:","",e)
            -1
        }
    }
}
