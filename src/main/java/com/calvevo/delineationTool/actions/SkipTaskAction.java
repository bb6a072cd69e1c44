package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.network.DelineationTaskLoader;
import com.calvevo.delineationTool.network.HttpWorkerListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that loads a new task for the context's project and region without uploading.
 */
public class SkipTaskAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final HttpWorkerListener progressListener;
	private final HttpWorkerListener loaderListener;

	public SkipTaskAction(HttpWorkerListener progressListener, HttpWorkerListener loaderListener) {
		super();
		this.progressListener = progressListener;
		this.loaderListener = loaderListener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext context = ApplicationContext.get();
		DelineationTaskLoader taskLoader = new DelineationTaskLoader(context.getProjectId(), context.getRegionId(), context.isTrainingMode());
		// Same order as the applet's own loader: progress first, then the loader listener.
		taskLoader.addPropertyChangeListener(progressListener);
		taskLoader.addPropertyChangeListener(loaderListener);
		taskLoader.execute();
	}

}
