/*
 * Routes SwingWorker property changes to one hook each, with empty defaults, so a listener
 * overrides only the hooks it needs.
 */
package com.calvevo.delineationTool.network;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingWorker;

public class HttpWorkerAdapter implements HttpWorkerListener {

    @Override public void done(PropertyChangeEvent event) {}
    @Override public void event(PropertyChangeEvent event) {}
    @Override public void progress(PropertyChangeEvent pe) {}
    @Override public void started(PropertyChangeEvent event) {}
    @Override public void statusMessage(PropertyChangeEvent event) {}

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("state".equals(event.getPropertyName())) {
            // "state" events carry a SwingWorker.StateValue; DONE and STARTED are forwarded, while
            // PENDING is dropped.
            switch ((SwingWorker.StateValue)event.getNewValue()) {
                case DONE: done(event); break;
                case STARTED: started(event); break;
                default: break;}
        } else if ("progress".equals(event.getPropertyName())) {
            progress(event);
        } else if (HttpWorker.STATUS_MESSAGE.equals(event.getPropertyName())) {
            statusMessage(event);
        } else {
            // Any other property name, including ones fired by subclasses, goes to event.
            event(event);
        }
    }        
}
