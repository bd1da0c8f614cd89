/*
 * Empty subclass of JCommonService that inherits all its behaviour unchanged.
 */
package com.example.SafeHome.utils

import cn.jpush.android.service.JCommonService

class MyJpushService : JCommonService() {

}
