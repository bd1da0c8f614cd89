// Stand-in for the NetDEV device SDK (a device and its cloud, not rebuilt): the cloud account's
// devices are listed in stubs/cloud_devices.txt; handles are real and checked; nothing is rendered
// and nothing goes on the network.
package com.sdk

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class NETDEV_CLOUD_DEV_INFO_S {
    var szIPAddr = ""
    var szDevUserName = ""
    var szDevSerialNum = ""
    var szDevName = ""
    var szDevModel = ""
    var dwDevPort = 0
}

class NETDEV_CLOUD_DEV_LOGIN_S {
    var szDeviceName: String? = null
    var szDevicePassword = ""
    var dwT2UTimeout = 0
}

class NETDEV_CLOUD_DEV_LOGIN_INFO_S {
    var szDeviceName: String? = null
    var dwT2UTimeout = 0
    var dwConnectMode = 0
    var dwLoginProto = 0
}

class NETDEV_VIDEO_CHL_DETAIL_INFO_S {
    var dwChannelID = 0
    var enStatus = 0
    var bPtzSupported = 0
}

class NETDEV_PREVIEWINFO_S {
    var dwChannelID = 0
    var dwLinkMode = 0
    var dwStreamIndex = 0
}

class NETDEV_AUDIO_SAMPLE_PARAM_S {
    var dwChannels = 0
    var dwSampleRate = 0
    var enSampleFormat = 0
}

/** One line of the data file: serial, user name, IP, port, name, model, online or offline, channels. */
private class CloudDevice(line: String) {
    val fields = line.trim().split(Regex("\\s+"))
    val online = fields[6] == "online"
    val channels = fields[7].split(",").map { it.toInt() }
}

class NetDEVSDK {
    fun NETDEV_Init(): Int {
        devices = File("stubs/cloud_devices.txt").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }.map { CloudDevice(it) }
        return 1
    }

    companion object {
        var glpcloudID = 0L
        var strDevName: String? = null
        var lpUserID = 0L
        var dwDeviceType = 0

        /** Each open handle with its kind: cloud, list, device, voice or play. */
        val openHandles = ConcurrentHashMap<Long, Pair<String, Any>>()
        /** Bytes of voice that reached an open voice talk. */
        var voiceBytes = 0L
        private var devices = listOf<CloudDevice>()
        private var lastHandle = 0L

        private fun open(kind: String, what: Any): Long {
            openHandles[++lastHandle] = kind to what
            return lastHandle
        }

        private fun opened(handle: Long, kind: String) = openHandles[handle]?.takeIf { it.first == kind }?.second

        private fun close(handle: Long, kind: String) = if (opened(handle, kind) != null) {
            openHandles.remove(handle)
            1
        } else 0

        private fun deviceOf(userID: Long) = opened(userID, "device") as CloudDevice?

        private fun deviceWithChannel(userID: Long, channelID: Int) = deviceOf(userID)?.takeIf { channelID in it.channels }

        fun NETDEV_SetT2UPayLoad(payLoad: Int) = 1

        /**
         * This stub never contacts the url and ignores the user name, password and flag, so any
         * credentials get a cloud handle. The real SDK signs in to the cloud and returns 0 when
         * that fails.
         */
        fun NETDEV_LoginCloudEx(url: String, userName: String, password: String, flag: Int) = open("cloud", url)

        fun NETDEV_FindCloudDevList(cloudID: Long) =
            if (opened(cloudID, "cloud") != null) open("list", devices.iterator()) else 0L

        fun NETDEV_FindNextCloudDevInfo(findHandle: Long, info: NETDEV_CLOUD_DEV_INFO_S): Int {
            @Suppress("UNCHECKED_CAST")
            val walk = opened(findHandle, "list") as Iterator<CloudDevice>?
            if (walk == null || !walk.hasNext()) return 0
            val fields = walk.next().fields
            info.szDevSerialNum = fields[0]
            info.szDevUserName = fields[1]
            info.szIPAddr = fields[2]
            info.dwDevPort = fields[3].toInt()
            info.szDevName = fields[4]
            info.szDevModel = fields[5]
            return 1
        }

        fun NETDEV_LoginCloudDevice_V30(cloudID: Long, info: NETDEV_CLOUD_DEV_LOGIN_INFO_S): Long {
            val device = devices.find { it.fields[1] == info.szDeviceName && it.online }
            return if (opened(cloudID, "cloud") != null && device != null) open("device", device) else 0L
        }

        fun NETDEV_QueryVideoChlDetailList(userID: Long, count: Int) =
            deviceOf(userID)?.channels.orEmpty().take(count).map {
                NETDEV_VIDEO_CHL_DETAIL_INFO_S().apply { dwChannelID = it; enStatus = 1 }
            }

        fun NETDEV_Android_StartInputVoiceSrv(userID: Long, channelID: Int) =
            deviceWithChannel(userID, channelID)?.let { open("voice", it) } ?: 0L

        /**
         * This stub ignores the samples and the audio parameters and only counts size. The real
         * SDK sends the voice data to the device's talk channel.
         */
        fun NETDEV_InputVoiceData(handle: Long, data: ByteArray, size: Int, param: NETDEV_AUDIO_SAMPLE_PARAM_S): Int {
            if (opened(handle, "voice") == null) return 0
            voiceBytes += size
            return 1
        }

        fun NETDEV_RealPlay(userID: Long, previewInfo: NETDEV_PREVIEWINFO_S, index: Int) =
            deviceWithChannel(userID, previewInfo.dwChannelID)?.let { open("play", it) } ?: 0L

        fun NETDEV_Android_StopInputVoiceSrv(handle: Long) = close(handle, "voice")

        fun NETDEV_StopRealPlay(handle: Long, index: Int) = close(handle, "play")
    }
}
