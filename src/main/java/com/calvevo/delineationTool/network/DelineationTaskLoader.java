/*
 * Fetches one delineation task from the server on a background thread and assembles it into a
 * DelineationTask. The task XML comes first. Its slice ids, task id and initial-mask flag then
 * drive up to six slice image requests, an optional truth image and an optional initial mask, each
 * read through HttpWorker.load. Each step owns a fixed share of progress, and a skipped step adds
 * its share directly, so a successful run ends at 100.
 */
package com.calvevo.delineationTool.network;

import com.calvevo.delineationTool.DelineationTask;
import com.calvevo.delineationTool.JAXBUtils;
import com.calvevo.delineationTool.Utils;
import com.calvevo.webmill.common.xml.XmlTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;
import javax.xml.bind.Unmarshaller;

public class DelineationTaskLoader extends HttpWorker<DelineationTask, Void> {
    
    private final int projectId;
    private final int regionId;
    private final boolean trainingMode;
    
    /**
     * Shares: 2 for the task body, 18 + 8 = 26 per slice for three slices, plus 10 and 10, so 2 +
     * 78 + 10 + 10 = 100.
     */
    private static final int INITIAL_MASK_PROGRESS_RATIO = 10;
    private static final int TRUTH_RESULT_PROGRESS_RATIO = 10;
    private static final int TASK_BODY_PROGRESS_RATIO = 2;
    private static final int SLICE_LOCATION_PROGRESS_RATIO = 8;
    private static final int SLICE_IMAGE_PROGRESS_RATIO = 18;

    public DelineationTaskLoader(int projectId, int regionId, boolean trainingMode) {
        this.projectId = projectId;
        this.regionId = regionId;
        this.trainingMode = trainingMode;
    }
    
    @Override
    protected DelineationTask doInBackground() throws Exception {
        setProgress(0);
        fireStatusMessageKey("loadingTask");
        // load task metadata 
        System.out.println("Loading task from: " + getTaskPath());
        HttpResponseWrapper response = load(createConnection(getTaskPath()), TASK_BODY_PROGRESS_RATIO);
        // Pins progress at exactly 2 after the task body, whatever load reported, so the later
        // steps add from a known base.
        setProgress(TASK_BODY_PROGRESS_RATIO);
        
        // Both checks run before unmarshalling: a non-200 reply or an empty body ends the load
        // with IOException after a status message.
        if (response.getResponseCode() != HttpResponseWrapper.RESPONSE_CODE_OK) {
            fireStatusMessageKey("error.loadingTask", response.getResponseStatus());
            throw new IOException(response.getResponseStatus());
        }
        if (Utils.isEmpty(response.getContent())) {
            fireStatusMessageKey("error.emptyTask");
            throw new IOException("Task reponse is empty: " + getTaskPath());
        }
        DelineationTask task = new DelineationTask();
        // initialize task metadata
        Unmarshaller unm = JAXBUtils.getJAXBContext().createUnmarshaller();
        // The result is cast to XmlTask; a body with a different root element fails here with
        // ClassCastException.
        XmlTask xmlt = (XmlTask) unm.unmarshal(new ByteArrayInputStream(response.getContent()));
        System.out.println(xmlt);
        task.setId(xmlt.getTaskId());
        task.setUserId(xmlt.getUserId());
        task.setRegionName(xmlt.getRegionName());
        task.setDescription(xmlt.getTaskDescription());
        // load main slice image and metadata
        task.setSlice(loadSlice(xmlt.getSlice()));
        // The main slice is always loaded, while the neighbours are optional. A missing neighbour
        // still adds its 26 points, so the total stays on track.
        if (xmlt.getNextSlice() != null) {
            task.setNextSlice(loadSlice(xmlt.getNextSlice()));
        } else {
            System.out.println("Next slice is null.");
            setProgress(getProgress() + SLICE_IMAGE_PROGRESS_RATIO + SLICE_LOCATION_PROGRESS_RATIO);
        }
        if (xmlt.getPreviousSlice() != null) {
            task.setPreviousSlice(loadSlice(xmlt.getPreviousSlice()));
        } else {
            System.out.println("Previous slice is null.");
            setProgress(getProgress() + SLICE_IMAGE_PROGRESS_RATIO + SLICE_LOCATION_PROGRESS_RATIO);
        }
        // The truth image is fetched only in training mode; otherwise its 10 points are added
        // without a request.
        if (trainingMode) {
            fireStatusMessageKey("loadingTruthResult");
            String truthPath = "/task/" + xmlt.getTaskId() + "/truth";
            task.setTruthResult(loadImage(truthPath, TRUTH_RESULT_PROGRESS_RATIO));
        } else {
            setProgress(getProgress() + TRUTH_RESULT_PROGRESS_RATIO);
        }
        fireStatusMessageKey("loadingInitialMask");        
        // Boolean.TRUE.equals treats a null flag as false, avoiding a NullPointerException from
        // unboxing.
        if (Boolean.TRUE.equals(xmlt.getInitialMask())) {
            // try to load initial mask from the server
            String initialMaskPath = "/task/" + xmlt.getTaskId() + "/initial";
            System.out.println("Loading initial mask: " + initialMaskPath);
            task.setInitialMask(loadImage(initialMaskPath, INITIAL_MASK_PROGRESS_RATIO));
        } else {
            System.out.println("Initial mask is null.");
            setProgress(getProgress() + INITIAL_MASK_PROGRESS_RATIO);            
        } 
        fireStatusMessageKey("taskLoaded");
        return task;
    }
    
    private String getTaskPath() {
        // Example: project 3, region 7 and training off give /tasks/3/7/false.
        return String.format("/tasks/%s/%s/%s", projectId, regionId, String.valueOf(trainingMode));
    }
    
    /**
     * A non-200 status or an empty body becomes an IOException naming the path. ImageIO.read can
     * still return null when no reader recognizes the bytes.
     */
    private BufferedImage loadImage(String imagePath, int progressRatio) throws MalformedURLException, IOException {
        System.out.println("Loading image: " + imagePath);
        HttpResponseWrapper response = getHttpResponse(imagePath, progressRatio);
        if (response.getResponseCode() != HttpResponseWrapper.RESPONSE_CODE_OK) {
            throw new IOException(String.format("Error loading image from path %s: %s", imagePath, response.getResponseStatus()));
        }
        if (Utils.isEmpty(response.getContent())) {
            String message = String.format("Image is empty, path: %s.", imagePath);
            System.out.println(message);
            throw new IOException(message);
        }
        return ImageIO.read(new ByteArrayInputStream(response.getContent()));
    }

    private DelineationTask.Slice loadSlice(String sliceId) throws MalformedURLException, IOException {
        // Loads the slice image before its location image, each with its own request and progress
        // share.
        return new DelineationTask.Slice(loadSliceImage(sliceId), loadSliceLocationImage(sliceId));
    }

    private BufferedImage loadSliceImage(String sliceId) throws MalformedURLException, IOException {
        String imagePath = "/slice/" + sliceId + "/image";
        fireStatusMessageKey("loadingSliceImage");
        return loadImage(imagePath, SLICE_IMAGE_PROGRESS_RATIO);
    }

    private BufferedImage loadSliceLocationImage(String sliceId) throws MalformedURLException, IOException {
        String locationPath = "/slice/" + sliceId + "/location";
        fireStatusMessageKey("loadingLocationImage");
        return loadImage(locationPath, SLICE_LOCATION_PROGRESS_RATIO);
    }
}
