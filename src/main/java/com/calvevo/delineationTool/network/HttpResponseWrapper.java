/*
 * Holds the code, reason phrase and body of one HTTP response after its connection is closed, and
 * formats a status line for logs and user messages.
 */
package com.calvevo.delineationTool.network;

import com.calvevo.delineationTool.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpResponseWrapper {
    
    private static final String RESPONSE_STATUS_FORMAT = "Response status: %d - %s";
    
    /**
     * Calling getResponseCode sends the request if it has not been sent yet and blocks until the
     * response arrives.
     */
    public static String getResponseStatus(HttpURLConnection connection) throws IOException {
        return String.format(RESPONSE_STATUS_FORMAT, connection.getResponseCode(), connection.getResponseMessage());
    }
    
    private final int responseCode;
    private final String responseMessage;
    private final byte[] content;
    public static final int RESPONSE_CODE_OK = HttpURLConnection.HTTP_OK; // status 200
    public static final int RESPONSE_CODE_CREATED = HttpURLConnection.HTTP_CREATED; // status 201
    public static final byte[] EMPTY_CONTENT = new byte[] {};

    /**
     * @param content raw bytes.
     */
    public HttpResponseWrapper(int responseCode, String responseMessage, byte[] content) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Example: code 404 with body "Task not found" gives "Response status: 404 - Task not found".
     * With code 200 or 201, or an empty body, the reason phrase is used instead. The body is
     * decoded with the platform default charset.
     */
    public String getResponseStatus() {
        if (!Utils.isEmpty(content) && 
                (responseCode != RESPONSE_CODE_OK && responseCode != RESPONSE_CODE_CREATED) 
                ) { // error response body is used as the message
            return String.format(RESPONSE_STATUS_FORMAT, responseCode, new String(content));
        } else {// default response status
            return String.format(RESPONSE_STATUS_FORMAT, responseCode, responseMessage);
        }
    }
    
    public void printResponseStatus() throws IOException {
        System.out.println(getResponseStatus());
    }
}
