// Stand-in: the simulated disk's file server. The disk's file lists hand out http addresses; this
// serves them on 127.0.0.1: /could?cmd=down&id=... (with byte ranges) and /could?cmd=thum&id=...
package com.garlanix.disk.sim;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        if (disk == null || id == null || !"/could".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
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
            String range = session.getHeaders().get("range");
            InputStream in = disk.open(id);
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", 2);
                long start = bounds[0].isEmpty() ? 0 : Long.parseLong(bounds[0].trim());
                long end = bounds.length < 2 || bounds[1].trim().isEmpty() ? length - 1 : Math.min(Long.parseLong(bounds[1].trim()), length - 1);
                if (start >= length || start > end) {
                    in.close();
                    Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    response.addHeader("Content-Range", "bytes */" + length);
                    return response;
                }
                long skipped = 0;
                while (skipped < start) {
                    long step = in.skip(start - skipped);
                    if (step <= 0) {
                        break;
                    }
                    skipped += step;
                }
                Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            }
            Response response = newFixedLengthResponse(Response.Status.OK, mime, in, length);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }
}
