/*
 * Starts an upload of the current task result. At click time it reads the task, time spent,
 * metrics and training flag from the application context, so each click sends the values current
 * then, and hands them to a new DelineationResultUploader that runs once through execute.
 */
package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.network.DelineationResultUploader;
import com.calvevo.delineationTool.network.HttpWorkerListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that uploads the context's task result: its mask, time spent and metrics.
 */
public class UploadResultAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final HttpWorkerListener progressListener;
	private final HttpWorkerListener uploaderListener;

	public UploadResultAction(HttpWorkerListener progressListener, HttpWorkerListener uploaderListener) {
		super();
		this.progressListener = progressListener;
		this.uploaderListener = uploaderListener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext context = ApplicationContext.get();
		DelineationResultUploader uploader = new DelineationResultUploader(context.getTask(), context.getTimeSpent(),
				context.getMetrics(), context.isTrainingMode());
		// Both listeners are added before execute so they see every property change the upload
		// reports; progress is registered first, then the result listener.
		uploader.addPropertyChangeListener(progressListener);
		uploader.addPropertyChangeListener(uploaderListener);
		uploader.execute();
	}

}
