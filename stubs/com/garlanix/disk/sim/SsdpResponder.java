// Stand-in: the disk's answer to the older device API's search (an SSDP M-SEARCH). It listens on
// 127.0.0.1 and, while a simulated disk is present, answers each search with the disk's header
// lines: LOCATION (its file server), NAME and SSID, MAC, USN, SD (1 with a card), UDISKTYPE, EXISTSD,
// FIRMTYPE, FIRMVER. start() sets the settings garlanix.ssdp.host and garlanix.ssdp.port that point
// the search at it.
package com.garlanix.disk.sim;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class SsdpResponder implements Runnable {

    private static SsdpResponder responder;

    private final DatagramSocket socket;

    private SsdpResponder() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Starts the responder once and points the search at it; returns its port.
     */
    public static synchronized int start() throws IOException {
        if (responder == null) {
            responder = new SsdpResponder();
            Thread thread = new Thread(responder, "SsdpResponder");
            thread.setDaemon(true);
            thread.start();
        }
        System.setProperty("garlanix.ssdp.host", "127.0.0.1");
        System.setProperty("garlanix.ssdp.port", "" + responder.socket.getLocalPort());
        return responder.socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                socket.receive(search);
                String text = new String(search.getData(), 0, search.getLength(), Charset.forName("UTF-8"));
                SimDisk disk = SimDisk.current();
                if (disk == null || !text.contains("M-SEARCH")) {
                    continue;
                }
                boolean card = Boolean.parseBoolean(disk.getState("existSD", "true"));
                byte[] reply = ("HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:" + disk.port() + "/\r\nNAME: "
                        + disk.getName() + "\r\nSSID: " + disk.getName() + "\r\nMAC: " + disk.getMac() + "\r\nUSN: uuid:"
                        + disk.getMac() + "\r\nSD: " + (card ? 1 : 0) + "\r\nUDISKTYPE: " + disk.getState("udiskType", "1")
                        + "\r\nEXISTSD: " + disk.getState("existSD", "true") + "\r\nFIRMTYPE: "
                        + disk.getState("firmType", "HameCould_2.0") + "\r\nFIRMVER: " + disk.getFirmwareVersion()
                        + "\r\n\r\n").getBytes(Charset.forName("UTF-8"));
                socket.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
            } catch (IOException e) {
                // a failed answer is one search left unanswered; the phone searches again
            }
        }
    }
}
