/*
 * Provides the HTTP plumbing shared by the loader and the uploader. It builds connections on the
 * configured service URL with the session cookie, reads responses while turning body bytes into
 * progress, and publishes status messages as property changes. SwingWorker accepts progress only
 * from 0 to 100, so each subclass gives every request a share, and the shares must not sum above
 * 100. Each read helper adds its share to the current progress, so the calls must run one after
 * another on the worker thread.
 */
package com.calvevo.delineationTool.network;

import com.calvevo.delineationTool.Utils;
import com.calvevo.delineationTool.context.ApplicationContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingWorker;

public abstract class HttpWorker<T, V> extends SwingWorker<T, V> {

    private static final int CHUNK_SIZE = 2048;
    private static final int CONNECTION_TIMEOUT = 5000;

    public static final String STATUS_MESSAGE = "statusMessage";

    /**
     * Sends the stored session id as the JSESSIONID cookie; when there is no session id, no cookie
     * header is set.
     */
    private void addJSessionIdCookie(HttpURLConnection connection) {
        if (ApplicationContext.get().getJSessionId() != null) {
            connection.setRequestProperty("Cookie", "JSESSIONID=" + ApplicationContext.get().getJSessionId());
        }
    }

    protected HttpURLConnection createConnection(String requestPath) throws IOException {
        URL url = new URL(ApplicationContext.get().getServiceUrl() + requestPath);
        return createConnection(url);
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        // Only the connect phase is limited, to 5 seconds; no read timeout is set here.
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        addJSessionIdCookie(connection);
        return connection;
    }

    protected void fireStatusMessage(String message) {
        // A null old value makes every message fire, since firePropertyChange skips only equal
        // non-null values. SwingWorker delivers the event to listeners on the event dispatch
        // thread.
        firePropertyChange(STATUS_MESSAGE, null, message);
    }

    protected void fireStatusMessageKey(String key, Object... arg) {
        // The looked-up text is used as a format string, so it must not have more placeholders
        // than arguments, or String.format throws.
        fireStatusMessage(String.format(Utils.getMessage(key), arg));
    }

    /**
     * Reads a body of unknown length to its end. The full share is added once, in finally, even
     * when reading fails.
     */
    private byte[] getContent(InputStream input, int progressRatioFull) throws IOException {
        if (input == null) {
            throw new NullPointerException("input is null.");
        }
        if (progressRatioFull < 0) {
            throw new IllegalArgumentException("ratio must be > 0: " + progressRatioFull);
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int size;
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            return output.toByteArray();
        } finally {
            input.close();
            setProgress(getProgress() + progressRatioFull);
        }
    }

    /**
     * @param contentLength - total length to be read, must be > 0.
     * @param ratioFull - ratio to be assigned to this operation, if whole contentLength is read.
     */
    private byte[] getContent(InputStream input, int contentLength, int ratioFull) throws IOException {
        if (input == null) {
            throw new NullPointerException("input is null.");
        }
        if (contentLength <= 0) {
            throw new IllegalArgumentException("Expected contentLength > 0, actual: " + contentLength);
        }
        if (ratioFull < 0) {
            throw new IllegalArgumentException("ratio must be > 0: " + ratioFull);
        }
        // Progress is interpolated from the saved base: with base 10, ratioFull 18 and 1000 bytes,
        // it reads 10 + 9 = 19 after 500 bytes.
        final int saveProgress = getProgress();
        try {
            byte[] content = new byte[contentLength];
            int remaining = contentLength;
            while (remaining > 0) {
                int read = input.read(content, contentLength - remaining, remaining);
                if (read < 0) {
                    // A stream that ends before contentLength bytes fails with EOFException
                    // instead of returning a short array.
                    throw new EOFException(String.format("End of stream after %d of %d bytes", contentLength - remaining, contentLength));
                }
                remaining -= read;
                //report progress
                double ratio = (double) (contentLength - remaining) / contentLength * ratioFull;
                setProgress((int) (saveProgress + ratio));
            }
            return content;
        } finally {
            input.close();
            // be sure to save all progress on connection close, and to report progress even on errors.
            setProgress(saveProgress + ratioFull);
        }
    }

    protected HttpResponseWrapper getHttpResponse(String requestPath, int progressRatioFull) throws MalformedURLException, IOException {
        HttpURLConnection connection = createConnection(requestPath);
        return load(connection, progressRatioFull);
    }

    /**
     * @param progressRatioFull - ratio out of total 100%. Reported on reading response.
     * @return wrapper class with status and content.
     */
    protected HttpResponseWrapper load(HttpURLConnection connection, int progressRatioFull) throws IOException {
        // connect is ignored on a connection that is already open, so the uploader can pass one
        // whose body it has already written.
        connection.connect();
        try {
            System.out.println(String.format("%s %s: %s, content-length: %d", connection.getRequestMethod(), 
                    connection.getURL().toString(),  HttpResponseWrapper.getResponseStatus(connection), 
                    connection.getContentLength())
                    );
            InputStream stream;
            // The 200 and 201 bodies come from the input stream. For error codes getInputStream
            // throws, so their body is read from the error stream.
            if (connection.getResponseCode() == HttpResponseWrapper.RESPONSE_CODE_OK || connection.getResponseCode() == HttpResponseWrapper.RESPONSE_CODE_CREATED) {
                stream = connection.getInputStream();
            } else {
                stream = connection.getErrorStream();
            }
            // the error stream is null when the server sent no body
            BufferedInputStream input = stream == null ? null : new BufferedInputStream(stream);
            final byte[] content;
            if (input == null) {
                content = HttpResponseWrapper.EMPTY_CONTENT;
            } else {
                // A length of 0 skips reading, and a positive length reads exactly that many bytes
                // with gradual progress. -1, as with chunked replies, reads to the end.
                if (connection.getContentLength() == 0) {
                    content = HttpResponseWrapper.EMPTY_CONTENT;
                } else if (connection.getContentLength() > 0) {
                    content = getContent(input, connection.getContentLength(), progressRatioFull);
                } else {
                    content = getContent(input, progressRatioFull);
                }
            }
            return new HttpResponseWrapper(connection.getResponseCode(), connection.getResponseMessage(), content);
        } finally {
            // The connection is closed on every path, so a caller cannot reuse it after load
            // returns.
            connection.disconnect();
        }
    }
    
}
