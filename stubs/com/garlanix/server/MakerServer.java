// Stand-in: the maker's servers (the app's update lists and APK, the account report, the FAQ page),
// which can't be had. One small HTTP server on 127.0.0.1 answers each path from the data file of the
// same path in its data folder, with byte ranges; in text files "${server}" reads as its own address.
// The app reads the second entry of the update list (UpgradeService), so the list holds the app's there.
// Start: MakerServer.start(dataFolder), or its main (README); the settings garlanix.upgrade.url,
// garlanix.account.url, garlanix.help.url and garlanix.update.url (V1's CLOUD.TXT) point the app at it.
package com.garlanix.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

public class MakerServer extends NanoHTTPD {

    /**
     * The data this stand-in ships with, beside its source.
     */
    public static final String DATA = "stubs/com/garlanix/server/data";

    private final File data;

    private MakerServer(File data, int port) {
        super("127.0.0.1", port);
        this.data = data;
    }

    /**
     * Starts a server on a free port over the data folder and points the app's settings at it;
     * returns its address.
     */
    public static String start(File data) throws IOException {
        MakerServer server = new MakerServer(data, 0);
        server.start(SOCKET_READ_TIMEOUT, true);
        String address = "http://127.0.0.1:" + server.getListeningPort();
        point(address);
        return address;
    }

    /**
     * Points the app's settings at the server of the given address.
     */
    public static void point(String address) {
        System.setProperty("garlanix.upgrade.url", address + "/app/");
        System.setProperty("garlanix.account.url", address + "/");
        System.setProperty("garlanix.help.url", address + "/");
        System.setProperty("garlanix.update.url", address + "/ftp/update/CLOUD.TXT");
    }

    /**
     * java ... com.garlanix.server.MakerServer [PORT [DATA]]: serves until stopped.
     */
    public static void main(String[] args) throws IOException {
        MakerServer server = new MakerServer(new File(args.length > 1 ? args[1] : DATA), args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start(SOCKET_READ_TIMEOUT, false);
        String address = "http://127.0.0.1:" + server.getListeningPort();
        System.out.println("-Dgarlanix.upgrade.url=" + address + "/app/ -Dgarlanix.account.url=" + address
                + "/ -Dgarlanix.help.url=" + address + "/ -Dgarlanix.update.url=" + address + "/ftp/update/CLOUD.TXT");
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(data, session.getUri().replaceAll("^/+", ""));
        if (session.getUri().contains("..") || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
            String mime = file.getName().endsWith(".php") ? "text/html" : getMimeTypeForFile(file.getName());
            if (mime.startsWith("text/") || mime.endsWith("json")) {
                String address = "http://" + session.getHeaders().get("host");
                String text = new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")).replace("${server}", address);
                return newFixedLengthResponse(Response.Status.OK, mime + "; charset=utf-8", text);
            }
            return FileResponses.ranged(new FileInputStream(file), file.length(), mime, session.getHeaders().get("range"));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }
}
