package com.calvevo.delineationTool.network;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Typed callbacks for HttpWorker property changes. A generic propertyChange call is expected to
 * dispatch to them.
 */
public interface HttpWorkerListener extends PropertyChangeListener {

    /**
     * Called on state property change to DONE.
     */
    void done(PropertyChangeEvent e);

    /**
     * Called for all non-special property change event.
     */
    void event(PropertyChangeEvent e);

    /**
     * Called on progress property change.
     */
    void progress(PropertyChangeEvent e);

    /**
     * Called on state property change to STARTED.
     */
    void started(PropertyChangeEvent e);

    /**
     * Called on status message property change.
     */
    void statusMessage(PropertyChangeEvent e);
    
}
