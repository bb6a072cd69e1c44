/*
 * Sends a finished delineation task back to the server in two PUT requests, run on a SwingWorker
 * background thread. The first request carries the metrics and time spent as XML and must answer
 * 201 with a Location header. That header gives the URL the second request writes the mask to as
 * PNG. Progress runs 5 points for the metrics, 90 for encoding the mask and 5 for reading the mask
 * response. A status message is fired before each step and on each failure, and any failure ends
 * the run with an exception.
 */
package com.calvevo.delineationTool.network;

import com.calvevo.delineationTool.DelineationTask;
import com.calvevo.delineationTool.JAXBUtils;
import com.calvevo.delineationTool.Utils;
import com.calvevo.delineationTool.context.Metric;
import com.calvevo.webmill.common.xml.XmlTaskResult;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class DelineationResultUploader extends HttpWorker<Void, Void> {
    
    /**
     * Implements every write-progress callback as a no-op, so the anonymous listener in
     * uploadResultMask only has to override imageProgress.
     */
    private abstract static class IIOWriteProgressAdapter implements IIOWriteProgressListener {
        @Override public void imageComplete(ImageWriter source) {}
        @Override public void imageProgress(ImageWriter source, float percentageDone) {}
        @Override public void imageStarted(ImageWriter source, int imageIndex) {}
        @Override public void thumbnailComplete(ImageWriter source) {}
        @Override public void thumbnailProgress(ImageWriter source, float percentageDone) {}
        @Override public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {}
        @Override public void writeAborted(ImageWriter source) {}        
    }
    
    /**
     * The three ratios sum to 100, the top of the 0 to 100 range that SwingWorker.setProgress
     * accepts.
     */
    private static final int METRICS_PROGRESS_RATIO = 5;
    private static final int MASK_PROGRESS_RATIO = 90;
    private static final int MASK_UPLOAD_RESPONSE_PROGRESS_RATIO = 5;

    private static final String HEADER_FIELD_LOCATION = "Location";
    private static final String HEADER_FIELD_CONTENT_TYPE = "Content-Type";

    private final DelineationTask task;
    private final long timeSpent;
    
    /**
     * Own copy, filled in the constructor, so later changes to the caller's map do not alter what
     * is uploaded.
     */
    private final Map<Metric, Long> metrics = new HashMap<Metric, Long>();
    
    private final boolean trainingMode;

    /**
     * @param metrics metric values to be uploaded.
     */
    public DelineationResultUploader(DelineationTask task, long timeSpentMillis, Map<Metric, Long> metrics, boolean trainingMode) {
        this.task = task;
        this.timeSpent = timeSpentMillis;
        this.metrics.putAll(metrics);
        this.trainingMode = trainingMode;
    }

    @Override
    protected Void doInBackground() throws Exception {
        setProgress(0);
        // upload metrics.
        // Uploading metrics creates an empty result, to which result mask is uploaded.
        // Location of empty mask is returned in "Location" response header.
        String resultMaskUrl = uploadMetrics(task);
        // upload result mask
        uploadResultMask(task, resultMaskUrl);
        return null;
    }
    
    private String uploadMetrics(DelineationTask task) throws IOException, ProtocolException, JAXBException {
        //build metrics.
        fireStatusMessageKey("uploadingMetrics");
        // Example: task id 12 and user id 4 give /task/12/result/4, which createConnection appends
        // to the service URL.
        String metricsPath = String.format("/task/%s/result/%s", task.getId(), task.getUserId());
        System.out.println("Uploading metrics to " + metricsPath);
        HttpURLConnection connection = createConnection(metricsPath);
        try {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty(HEADER_FIELD_CONTENT_TYPE, "application/xml");
            
            XmlTaskResult xmlTaskResult = new XmlTaskResult();
            // Each of the four counts must be present in the map, because unboxing a missing Long
            // throws NullPointerException. The review time is read only in training mode;
            // otherwise 0 is sent in that slot.
            xmlTaskResult.setMetrics(new float[] {
                    metrics.get(Metric.LABELING_CLICK_COUNT), metrics.get(Metric.LABELING_MOUSE_HOLD_MILLIS), 
                    metrics.get(Metric.ADJUSTING_CLICK_COUNT), metrics.get(Metric.ADJUSTING_MOUSE_HOLD_MILLIS),
                    trainingMode ? metrics.get(Metric.TRUTH_RESULT_REVIEW_MILLIS) : 0
            });
            xmlTaskResult.setTimespent(timeSpent);
            System.out.println("timeSpent=" + timeSpent);
            System.out.println("LABELING_CLICK_COUNT=" + metrics.get(Metric.LABELING_CLICK_COUNT));
            System.out.println("LABELING_MOUSE_HOLD_MILLIS=" + metrics.get(Metric.LABELING_MOUSE_HOLD_MILLIS));
            System.out.println("ADJUSTING_CLICK_COUNT=" + metrics.get(Metric.ADJUSTING_CLICK_COUNT));
            System.out.println("ADJUSTING_MOUSE_HOLD_MILLIS=" + metrics.get(Metric.ADJUSTING_MOUSE_HOLD_MILLIS));
            System.out.println("TRUTH_RESULT_REVIEW_MILLIS=" + metrics.get(Metric.TRUTH_RESULT_REVIEW_MILLIS));
            Marshaller marshaller = JAXBUtils.getJAXBContext().createMarshaller();
            
            OutputStream output = new BufferedOutputStream(connection.getOutputStream());
            try {
                // The first marshal only echoes the XML to the console; the second writes the
                // request body.
                marshaller.marshal(xmlTaskResult, System.out);
                marshaller.marshal(xmlTaskResult, output);
                output.flush();
            } finally {
                output.close();
            }
            // Reading the status after the body stream is closed makes the connection send the
            // request and wait for the reply.
            System.out.println("Metrics upload status: " + HttpResponseWrapper.getResponseStatus(connection));
            // Successful metrics upload is CREATED
            if (connection.getResponseCode() != HttpResponseWrapper.RESPONSE_CODE_CREATED) {
                fireStatusMessage(String.format(Utils.getMessage("error.uploadingMetrics"), HttpResponseWrapper.getResponseStatus(connection)));
                throw new IOException(HttpResponseWrapper.getResponseStatus(connection));
            }
            System.out.println("Result mask URL (Location): " + connection.getHeaderField(HEADER_FIELD_LOCATION));
            // The header value is returned as is; if it is missing this is null, and
            // uploadResultMask then rejects it with IllegalArgumentException.
            return connection.getHeaderField(HEADER_FIELD_LOCATION);
        } finally {
            // Runs in finally, so the 5 points are added even when the metrics upload fails.
            setProgress(getProgress() + METRICS_PROGRESS_RATIO);
            connection.disconnect();
        }
    }

    /**
     * Upload result mask to provided location.
     * @param resultMaskUrl url, to which the mask will be uploaded.
     */
    private void uploadResultMask(final DelineationTask task, final String resultMaskUrl)
            throws IOException, MalformedURLException, ProtocolException {
        fireStatusMessageKey("uploadingMask");
        if (resultMaskUrl == null || resultMaskUrl.isEmpty())
            throw new IllegalArgumentException("Result mask URL is empty.");

        // Base for the listener below: with 5 points already reported after the metrics, 50
        // percent encoded gives 5 + 50 * 90 / 100 = 50.
        final int saveProgress = getProgress();
        System.out.println("Uploading mask image to " + resultMaskUrl);
        HttpURLConnection maskConnection = createConnection(new URL(resultMaskUrl));
        // send image using http upload.
        try {
            maskConnection.setRequestProperty(HEADER_FIELD_CONTENT_TYPE, "image/png");
            maskConnection.setDoInput(true);
            maskConnection.setDoOutput(true);
            maskConnection.setRequestMethod("PUT");
            // Takes the first PNG writer ImageIO offers; next() throws NoSuchElementException if
            // none is registered.
            ImageWriter writer = ImageIO.getImageWritersBySuffix("png").next();
            ImageOutputStream output = ImageIO.createImageOutputStream(new BufferedOutputStream(maskConnection.getOutputStream()));
            try {
                writer.setOutput(output);
                writer.addIIOWriteProgressListener(new IIOWriteProgressAdapter() {
                    @Override public void imageProgress(ImageWriter source, float percentageDone) {
                        setProgress((int) (saveProgress + (percentageDone * MASK_PROGRESS_RATIO / 100.0)));
                    }
                });
                // The mask passes through Utils.createIndexedImage before encoding, and the whole
                // body is written before any response is read.
                writer.write(Utils.createIndexedImage(task.getMask()));
                output.flush();
            } finally {
                if (output != null)
                    output.close();
            }
            System.out.println("Mask image upload status: " + HttpResponseWrapper.getResponseStatus(maskConnection));
            // Unlike the metrics request, this one requires 200. load reads the reply body, so a
            // server error text can appear in the status, and it adds the last 5 points.
            HttpResponseWrapper response = load(maskConnection, MASK_UPLOAD_RESPONSE_PROGRESS_RATIO);
            if (response.getResponseCode() != HttpResponseWrapper.RESPONSE_CODE_OK) {
                System.out.println(response.getResponseStatus());
                String message = String.format(Utils.getMessage("error.uploadingMask"), response.getResponseStatus());
                fireStatusMessage(message);
                throw new IOException(response.getResponseStatus());
            }
            fireStatusMessageKey("maskUploaded");
        } finally {
            maskConnection.disconnect();
        }
    }
}
