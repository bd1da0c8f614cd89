package unnamed

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

object GetSmartCenter {
    // Sends search requests to ip:12345 on a background thread and returns the replies collected after 12 seconds.
    @JvmStatic
    fun getUdp(ip: String): String {
        var callData  = ""
        var result = ""
        try {
            val datagramSocket = DatagramSocket()
            datagramSocket.soTimeout
            val srcBuffer = "Z-SEARCH * \r\n".toByteArray()
            val inetAddress = InetAddress.getByName(ip)
            val datagramPacket = DatagramPacket(srcBuffer, srcBuffer.size, inetAddress, 12345)
            var b_play = 1
            // Exceptions thrown inside this thread are not caught by the outer catch below.
            Thread(
                Runnable {
                    // Runs nine times, since b_play starts at 1 and the loop stops at 10.
                    while (b_play < 10) {
                        b_play++
                        datagramSocket.send(datagramPacket)
                        val buffer = ByteArray(1024)
                        val packet = DatagramPacket(buffer, buffer.size)
                        datagramSocket.receive(packet)
                        // Takes the text after the first "=" up to the first newline; a reply
                        // without a newline gives an end index of -1 and throws.
                        result = String(packet.data, 0, packet.length).substring(
                            String(
                                packet.data,
                                0,
                                packet.length
                            ).indexOf("=") + 1,
                            String(packet.data, 0, packet.length).indexOf("\n")
                        )
                        // Each reply is appended after its sender address, with no separator.
                        callData += packet.address.toString() + String(packet.data, 0, packet.length)
                        println("搜索结果：$callData")
                        Thread.sleep(1000)
                    }
                    Thread.sleep(1000)
                }
            ).start()
            // Returns whatever has arrived after 12 seconds; the sending thread may still be
            // running.
            Thread.sleep(12000)
            print("等于true")
            return callData
        } catch (e: IOException) {
            println("异常")
            e.printStackTrace()
            Thread.sleep(12000)
            print("走最后一步")
            return callData
        }
    }
}
