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
        try {
            val inetAddress = InetAddress.getByName(ip)
            val datagramSocket = DatagramSocket()
            datagramSocket.soTimeout = 12000
            val srcBuffer = "Z-SEARCH * \r\n".toByteArray()
            val datagramPacket = DatagramPacket(srcBuffer, srcBuffer.size, inetAddress, 12345)
            var searchCount = 1
            // Exceptions thrown inside this thread are not caught by the outer catch below, so the
            // thread catches its own.
            Thread(
                Runnable {
                    try {
                        // Runs nine times, since searchCount starts at 1 and the loop stops at 10.
                        while (searchCount < 10) {
                            searchCount++
                            datagramSocket.send(datagramPacket)
                            val buffer = ByteArray(1024)
                            val packet = DatagramPacket(buffer, buffer.size)
                            datagramSocket.receive(packet)
                            // Each reply is appended after its sender address, with no separator.
                            callData += packet.address.toString() + String(packet.data, 0, packet.length)
                            println("搜索结果：$callData")
                            Thread.sleep(1000)
                        }
                        Thread.sleep(1000)
                    } catch (e: IOException) {
                        // The socket timed out or was closed after 12 seconds: the search is over.
                    }
                }
            ).start()
            // Returns whatever has arrived after 12 seconds; closing the socket ends the sending
            // thread if it is still running.
            Thread.sleep(12000)
            datagramSocket.close()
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
