// Stand-in helper: a file's HTTP answer with byte ranges, for the servers that stand in for the
// disk's and the maker's.
package com.garlanix.server;

import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class FileResponses {

    /**
     * The whole file, or the part "bytes=START-[END]" asks for.
     */
    public static Response ranged(InputStream in, long length, String mime, String range) throws IOException {
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            long start = bounds[0].isEmpty() ? 0 : Long.parseLong(bounds[0].trim());
            long end = bounds.length < 2 || bounds[1].trim().isEmpty() ? length - 1 : Math.min(Long.parseLong(bounds[1].trim()), length - 1);
            if (start >= length || start > end) {
                in.close();
                Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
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
            Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        }
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime, in, length);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }
}
