// Stand-in: the simulated disk's file server. The disk's file lists hand out http addresses; this
// serves them on 127.0.0.1: /could?cmd=down&id=... (with byte ranges) and /could?cmd=thum&id=...; for
// the older device API also /could.EXT?..., cmd=crypt&id=ENCRYPTID and a phone backup's files (&mo_id=...).
package com.garlanix.disk.sim;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.garlanix.server.FileResponses;

import fi.iki.elonen.NanoHTTPD;

class DiskServer extends NanoHTTPD {

    private static DiskServer server;

    private DiskServer() {
        super("127.0.0.1", 0);
    }

    static synchronized void ensureStarted() {
        if (server == null) {
            DiskServer started = new DiskServer();
            try {
                started.start(SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server = started;
        }
    }

    static synchronized int port() {
        ensureStarted();
        return server.getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        SimDisk disk = SimDisk.current();
        String cmd = session.getParms().get("cmd");
        String id = session.getParms().get("id");
        if (disk == null || id == null || !session.getUri().startsWith("/could")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        String moId = session.getParms().get("mo_id");
        if ("crypt".equals(cmd)) {
            cmd = "down";
            id = SimDisk.ENCRYPT + "$" + id;
        }
        try {
            if (moId != null) {
                File file = com.garlanix.cloud.api.HMI.backupFile(Integer.parseInt(moId), Long.parseLong(id), "thum".equals(cmd));
                if (file == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
                }
                return FileResponses.ranged(new FileInputStream(file), file.length(), getMimeTypeForFile(file.getName()),
                        session.getHeaders().get("range"));
            }
            if ("thum".equals(cmd)) {
                File thumb = disk.thumbOf(id);
                if (thumb == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no thumbnail");
                }
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new FileInputStream(thumb), thumb.length());
            }
            File file = disk.fileOf(id);
            if (!"down".equals(cmd) || file == null || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            long length = file.length();
            String mime = getMimeTypeForFile(file.getName());
            return FileResponses.ranged(disk.open(id), length, mime, session.getHeaders().get("range"));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }
}
