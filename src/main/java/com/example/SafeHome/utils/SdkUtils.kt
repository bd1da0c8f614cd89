/*
 * Logs into a cloud account through the NetDEV SDK, finds the device matching a serial number,
 * logs into it and starts voice input and live preview; stopLiveAndAudio releases these.
 * loginAndGetDevList stores the matched device user name in NetDEVSDK.strDevName, and loginCloud
 * reads it and stores the login in NetDEVSDK.lpUserID. The voice and preview handles kept here are
 * shared with stopLiveAndAudio, so it only has work to do after a login started them.
 */
package com.example.SafeHome.utils

import com.sdk.NETDEV_AUDIO_SAMPLE_PARAM_S
import com.sdk.NETDEV_CLOUD_DEV_INFO_S
import com.sdk.NETDEV_CLOUD_DEV_LOGIN_INFO_S
import com.sdk.NETDEV_CLOUD_DEV_LOGIN_S
import com.sdk.NETDEV_PREVIEWINFO_S
import com.sdk.NetDEVSDK
import io.flutter.Log

object SdkUtils {
    /**
     * Gates both the voice service and the live preview in loginCloud; when false the device is
     * logged in but neither starts.
     */
    var isLocalDevFlag = true
    private var m_dwChannelID = 0
    //语音对讲句柄
    private var m_lpVoiceComHandle:Long = 0
    /**
     * Same slot index goes to NETDEV_RealPlay and NETDEV_StopRealPlay, so both calls refer to one
     * preview.
     */
    private var dwIndex = 1
    private var lpLiveViewHandle:Long = 0

    /**
     * Returns "Error" if the list query fails, passes through "Success" or "Error" from
     * loginCloud, and otherwise returns the list handle as decimal text. An empty serialNum
     * matches nothing, leaving strDevName null so loginCloud fails.
     */
    fun loginAndGetDevList(serialNum:String):String {
        Log.d("serialNum",serialNum+"============")

        /////////////////初始化SDK////////////////////
        val lpInitParam: NetDEVSDK = NetDEVSDK()

        lpInitParam.NETDEV_Init()

        NetDEVSDK.NETDEV_SetT2UPayLoad(800)
        var loopCount = 0  //用于控制循环次数

        // Kept on NetDEVSDK because loginCloud reuses this cloud login for the device login.
        NetDEVSDK.glpcloudID = NetDEVSDK.NETDEV_LoginCloudEx("http://ezcloud.uniview.com", "demo_account", "CLOUD_PASSWORD_PLACEHOLDER",0);

        var dwFileHandle = NetDEVSDK.NETDEV_FindCloudDevList(NetDEVSDK.glpcloudID) //获取云账户设备列表句柄

        Log.i("dwFileHandle", dwFileHandle.toString())
        if (0L != dwFileHandle) {
            // 依次遍历云账号下的设备信息
            val lpCloudDevInfo = NETDEV_CLOUD_DEV_INFO_S()
            NetDEVSDK.strDevName = null  //未找到设备时不沿用上次的设备用户名
            // Runs at most 1001 times (loopCount 0 through 1000); a zero state from
            // NETDEV_FindNextCloudDevInfo ends it earlier.
            while (loopCount <= 1000) {
                loopCount += 1;
                // 获取每一条设备的信息
                val dwState = NetDEVSDK.NETDEV_FindNextCloudDevInfo(dwFileHandle, lpCloudDevInfo)
                if (0 != dwState) {
                    // 拼接设备信息

                    var strTmp:String = ""
                    strTmp += "IP:" + lpCloudDevInfo.szIPAddr + "\n"
                    strTmp += "User Name:" + lpCloudDevInfo.szDevUserName + "\n"
                    strTmp += "Serial Num:" + lpCloudDevInfo.szDevSerialNum + "\n"
                    strTmp += "Dev Name:" + lpCloudDevInfo.szDevName + "\n"
                    strTmp += "Dev Model:" + lpCloudDevInfo.szDevModel + "\n"
                    // Matching below uses containment, so the first listed device whose serial
                    // contains serialNum is taken.
                    strTmp += "Dev Port:" + lpCloudDevInfo.dwDevPort.toString()
                    //若序列号一致则获取当前设备信息并退出循环
                    if (serialNum.isNotEmpty() && lpCloudDevInfo.szDevSerialNum.indexOf(serialNum) >= 0) {

                        //截取strTmp中设备用户名保存
                        val devUserName = strTmp.substring(strTmp.indexOf("User Name:")+10, strTmp.indexOf("Serial Num:") -1)
                        // From "...User Name:admin\nSerial Num:..." the cut skips the 10
                        // characters of "User Name:" and stops one before "Serial Num:" to drop
                        // the newline, giving "admin".
                        NetDEVSDK.strDevName = devUserName
                        break
                    }
                } else {
                    break
                }
            }
            //调用登录设备接口

           val  s=loginCloud()

           when(s){
                "Success"->{
                    return "Success"
                }
                "Error"->{
                    return "Error"
                }
            }

        } else {
            Log.i("dwFileHandle", "Query cloud device list failed.")
            return "Error"
        }
        return dwFileHandle.toString()
    }

    /**
     * Because the password is set empty just below, a non-null name always takes the login branch.
     * Returns "Error" on any failed step, otherwise the text of cloudDevLogin.
     */
    private fun loginCloud():String {

            var cloudDevLogin = NETDEV_CLOUD_DEV_LOGIN_S()
            cloudDevLogin.szDeviceName = NetDEVSDK.strDevName  //设备用户名

            cloudDevLogin.szDevicePassword = ""    //设备密码
            cloudDevLogin.dwT2UTimeout = 10

            if (cloudDevLogin.szDeviceName == null) {
                //如果使用设备的用户名，szDeviceName不能为空

                Log.d("szDeviceName", "szDeviceName is empty")
                return "Error"

            } else if (cloudDevLogin.szDevicePassword.length == 0) {
                val cloudLoginInfo = NETDEV_CLOUD_DEV_LOGIN_INFO_S()
                cloudLoginInfo.szDeviceName = NetDEVSDK.strDevName  //设备用户名
                cloudLoginInfo.dwT2UTimeout = 15
                cloudLoginInfo.dwConnectMode = 3

                if (1 == NetDEVSDK.dwDeviceType) {
                    cloudLoginInfo.dwLoginProto = 1
                }

                //登录设备
                NetDEVSDK.lpUserID = NetDEVSDK.NETDEV_LoginCloudDevice_V30(NetDEVSDK.glpcloudID, cloudLoginInfo)
                // Zero means the login failed; it is retried once with the same settings.
                if(NetDEVSDK.lpUserID == 0L) {
                    cloudLoginInfo.dwConnectMode = 3
                    NetDEVSDK.lpUserID = NetDEVSDK.NETDEV_LoginCloudDevice_V30(NetDEVSDK.glpcloudID, cloudLoginInfo)
                    if(0L == NetDEVSDK.lpUserID) {
                        Log.i("Login Device", "NETDEV_LoginCloudDevice_V30 failed! ")
                        return "Error"
                    }
                }

                // Up to 64 entries are requested but only the first is read, so at least one
                // channel must come back.
                var arrAllChannelInfo = NetDEVSDK.NETDEV_QueryVideoChlDetailList(NetDEVSDK.lpUserID, 64)

                var strChannelDetail = "Channel - " + arrAllChannelInfo[0].dwChannelID + ": Status -" + (if (arrAllChannelInfo[0].enStatus == 1) "Online" else "Offline") + "  Ptz -" + (if (arrAllChannelInfo[0].bPtzSupported != 0) "Yes" else "No")

                //截取strChannelDetail中"Channel - "与": Status"之间的通道号保存
                val sub = strChannelDetail.substring(strChannelDetail.indexOf("Channel - ")+10, strChannelDetail.indexOf(": Status"))

                 // For "Channel - 2: Status -Online  Ptz -No" the cut starts after the 10
                 // characters of "Channel - " and ends at ": Status", giving 2.
                 m_dwChannelID = sub.toInt()
                if (isLocalDevFlag) {
                    m_lpVoiceComHandle = NetDEVSDK.NETDEV_Android_StartInputVoiceSrv(NetDEVSDK.lpUserID, m_dwChannelID)
                    if (0L == m_lpVoiceComHandle) {
                        return "Error"
                    }
                }

                var lpPreviewInfo:NETDEV_PREVIEWINFO_S = NETDEV_PREVIEWINFO_S()
                lpPreviewInfo.dwChannelID = m_dwChannelID
                lpPreviewInfo.dwLinkMode = 1
                lpPreviewInfo.dwStreamIndex = 0

                val recordManager: AudioRecordManager = AudioRecordManager.getInstance()
                // Each recorded buffer goes to the voice service as mono 8000 Hz samples, reading
                // m_lpVoiceComHandle at callback time; stopLiveAndAudio stops recording before
                // clearing that handle.
                if (isLocalDevFlag) recordManager.startRecording(object :AudioRecordManager.OnAudioRecordListener{
                    override fun onVoiceRecord(data: ByteArray, size: Int) {
                        var para = NETDEV_AUDIO_SAMPLE_PARAM_S()
                        para.dwChannels = 1
                        para.dwSampleRate = 8000
                        para.enSampleFormat = 1
                        NetDEVSDK.NETDEV_InputVoiceData(m_lpVoiceComHandle, data, size, para)

                    }
                } )

                // 调用NETDEV_RealPlay()接口开始实时预览获取码流
                if (isLocalDevFlag) {
                    // Kept so stopLiveAndAudio can stop this preview.
                    lpLiveViewHandle = NetDEVSDK.NETDEV_RealPlay(NetDEVSDK.lpUserID, lpPreviewInfo, dwIndex)
                }
                if(NetDEVSDK.lpUserID == 0L) {
                    cloudLoginInfo.dwConnectMode = 3
                    NetDEVSDK.lpUserID = NetDEVSDK.NETDEV_LoginCloudDevice_V30(NetDEVSDK.glpcloudID, cloudLoginInfo)
                    if(0L == NetDEVSDK.lpUserID) {
                        Log.i("Login Device", "NETDEV_LoginCloudDevice_V30 failed! ")
                        return "Error"
                    }
                }
            }
            return cloudDevLogin.toString()
    }

    /**
     * With no voice handle it returns at once, leaving any live view running. If stopping voice
     * fails, recording and the handle are kept, yet the live view is still stopped.
     */
    fun stopLiveAndAudio(){
        if (0L == m_lpVoiceComHandle) {
            return
        }
        var iRet = NetDEVSDK.NETDEV_Android_StopInputVoiceSrv(m_lpVoiceComHandle)
        if (0 == iRet) {
            Log.d("iRet","StopInputVoiceSrv failed.")
        } else {
            val recordManager = AudioRecordManager.getInstance()
            recordManager.stopRecording()
            m_lpVoiceComHandle = 0
        }

        var stopVideoRes = NetDEVSDK.NETDEV_StopRealPlay(lpLiveViewHandle, dwIndex)
        Log.d("stopVideoRes", stopVideoRes.toString())
        lpLiveViewHandle = 0

    }

}
