/*
 * Finds devices on the local network with SSDP by multicasting an M-SEARCH request and collecting
 * the unicast replies. One search sends from port 1901, then listens on the same port. It turns
 * the headers of each reply into a JSON object, with a Host taken from LOCATION. The other search
 * holds a Wi-Fi multicast lock, sends and listens on port 1900 for one second, and keeps the
 * sender addresses of HTTP 200 replies.
 */
package com.cyvibex.jukebx.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Discovery {

    private Context mContext;
    /**
     * Replaced by each call to search(String) and returned from it.
     */
    private JSONArray mDeviceList;


    /**
     * Skips the first line, which is the status line, then scans header lines until one has no
     * colon, such as the blank line that ends the headers. Keys match without regard to case, and
     * the value is split at the first colon, so "ST: upnp:rootdevice" gives "upnp:rootdevice" for
     * the key "st". Returns null if the key is absent.
     */
    public static String parseHeaderValue(String message, String key) {
        String value = null;
        Scanner s = new Scanner(message);
        String header = null;
        int idx;
        s.nextLine();
        while (s.hasNextLine()) {
            header = s.nextLine();
            idx = header.indexOf(':');
            if (idx == -1) {
                break;
            }
            if (key.equalsIgnoreCase(header.substring(0, idx).trim())) {
                value = header.substring(idx + 1).trim();
                break;
            }
        }
        return value;
    }


    public JSONArray search(String searchTopic) throws IOException {
        int MULTICAST_PORT = 1900;
        int TIMEOUT = 3000;
        // The sending socket binds this port first and the receiving socket binds it after, so
        // replies sent to the sender's port reach the listener.
        InetSocketAddress srcAddress = new InetSocketAddress(1901);
        InetSocketAddress dstAddress = new InetSocketAddress(InetAddress.getByName("239.255.255.250"), MULTICAST_PORT);

        mDeviceList = new JSONArray();

        String searchMessage = "M-SEARCH * HTTP/1.1\r\n" +
                "HOST: 239.255.255.250:1900\r\n" +
                "MAN: \"ssdp:discover\"\r\n" +
                "MX: 1\r\n" +
                "ST: " + searchTopic + "\r\n\r\n";
        System.out.println("Request: " + searchMessage + "\n");

        byte[] discoveryMessageBytes = searchMessage.getBytes();

        DatagramPacket discoveryPacket = new DatagramPacket(discoveryMessageBytes, discoveryMessageBytes.length, dstAddress);

        MulticastSocket multicast = null;
        try {
            multicast = new MulticastSocket(null);
            multicast.bind(srcAddress);
            multicast.setTimeToLive(4);
            multicast.send(discoveryPacket);
        } finally {
            if (multicast != null) {
                multicast.disconnect();
                multicast.close();
            }
        }

        DatagramSocket wildSocket = null;
        try {
            wildSocket = new DatagramSocket(1901);

            // The timeout applies to each receive, so listening ends only after 3 seconds pass
            // with no reply.
            wildSocket.setSoTimeout(TIMEOUT);
            try {
                // Collect responses until the socket times out
                for (; ; ) {
                    DatagramPacket packet = new DatagramPacket(new byte[1536], 1536);
                    wildSocket.receive(packet);
                    String data = new String(packet.getData());
                    try {
                        JSONObject obj = new JSONObject();
                        // org.json drops a key whose value is null, so a missing header leaves no
                        // entry.
                        obj.put("USN", parseHeaderValue(data, "USN"));
                        obj.put("LOCATION", parseHeaderValue(data, "LOCATION"));
                        obj.put("ST", parseHeaderValue(data, "ST"));
                        obj.put("Server", parseHeaderValue(data, "Server"));
                        // A reply without LOCATION gives no Host to reach, so it is skipped.
                        if (!obj.has("LOCATION")) {
                            continue;
                        }
                        // Host is the LOCATION value with any "/device.xml" removed.
                        obj.put("Host", parseHeaderValue(data, "LOCATION").replace("/device.xml", ""));
                        mDeviceList.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SocketTimeoutException ex) {
            }

        } finally {
            if (wildSocket != null) {
                wildSocket.disconnect();
                wildSocket.close();
            }
        }
        return this.mDeviceList;

    }

    /**
     * Returns an empty list when the Wi-Fi service is unavailable.
     */
    public ArrayList<String> search(String searchTopic, Context ctx) throws IOException {
        WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock;
        ArrayList<String> addresses = new ArrayList<String>();
        if(wifi != null) {
            // While the lock is held, the device can receive multicast packets over Wi-Fi; it is
            // released after the socket closes.
            lock = wifi.createMulticastLock("The Lock");
            lock.acquire();
            String str;
            DatagramSocket openSocket = null;
            try {
                InetAddress address = InetAddress.getByName("239.255.255.250");
                int port = 1900;
                str = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + searchTopic + "\r\n\r\n";
                openSocket = new DatagramSocket(port);
                openSocket.setReuseAddress(true);
                DatagramPacket dgram = new DatagramPacket(str.getBytes(), str.length(),
                        address, port);
                openSocket.send(dgram);
                long time = System.currentTimeMillis();
                // Collect responding hosts for one second
                while (System.currentTimeMillis() - time < 1000L) {
                    // A 12-byte buffer holds exactly "HTTP/1.1 200", so a longer status line is
                    // cut to that length before the comparison; any other reply is ignored.
                    DatagramPacket datagramPacket = new DatagramPacket(new byte[12], 12);
                    // The timeout is the time left in the one-second window, and at least 1 ms,
                    // because 0 would mean no timeout. A receive that times out throws into the
                    // IOException handler, which ends the loop.
                    openSocket.setSoTimeout((int) Math.max(1L, time + 1000L - System.currentTimeMillis()));
                    openSocket.receive(datagramPacket);
                    if(new String(datagramPacket.getData(), 0, datagramPacket.getLength()).toUpperCase().equals("HTTP/1.1 200")){
                        addresses.add(datagramPacket.getAddress().getHostAddress());
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (openSocket != null) {
                    openSocket.close();
                }
            }
            lock.release();
        }
        return addresses;
    }

}
