/*
 * Contract for one section of a multipart body: its byte length and how it writes itself, both
 * framed by the shared boundary.
 */
package kr.selmelor.smartcrew3down.network.custom.multipart;

import java.io.IOException;
import java.io.OutputStream;

public interface Part {
    long getContentLength(MultipartBoundary boundary);

    void writeTo(OutputStream os, MultipartBoundary boundary) throws IOException;
}
