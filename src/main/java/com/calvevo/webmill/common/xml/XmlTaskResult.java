/*
 * Holds a task's result for JAXB: the time spent and a float array of metrics, where each array
 * entry becomes its own repeated element.
 */
package com.calvevo.webmill.common.xml;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class XmlTaskResult {

    private Long timespent;
    private float[] metrics;

    public Long getTimespent() {
        return timespent;
    }

    public void setTimespent(Long timespent) {
        this.timespent = timespent;
    }

    public float[] getMetrics() {
        return metrics;
    }

    public void setMetrics(float[] metrics) {
        this.metrics = metrics;
    }

    @Override
    public String toString() {
        // Builds a space-separated line, e.g. timespent 1200 with metrics {0.5, 2.0} gives "1200
        // 0.5 2.0"; null metrics give just the time.
        StringBuffer sb = new StringBuffer();
        sb.append(timespent);
        if (metrics != null) {
            for (int i = 0; i < metrics.length; i++) {
                sb.append(" ");
                sb.append(metrics[i]);
            }
        }

        return sb.toString();
    }
}
