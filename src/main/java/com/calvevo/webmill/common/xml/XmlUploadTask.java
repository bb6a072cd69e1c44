/*
 * Describes a task to upload as a JAXB root element: free-text notes, a region and project, a
 * numeric importance, a probability range, and two trial flags. It is a mutable bean with only
 * accessors; JAXB binds each getter/setter pair to an element and omits any left null.
 */
package com.calvevo.webmill.common.xml;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class XmlUploadTask {

    private String notes;
    private Float importance;
    /**
     * The two bounds are set and read independently; nothing here relates one to the other.
     */
    private Float probabilityMin;
    private Float probabilityMax;
    private String region;
    private String project;
    /**
     * Boxed flags allow three states: true, false, or null when the element was absent.
     */
    private Boolean exampleTrial;
    private Boolean catchTrial;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Float getImportance() {
        return importance;
    }

    public void setImportance(Float importance) {
        this.importance = importance;
    }

    public Float getProbabilityMin() {
        return probabilityMin;
    }

    public void setProbabilityMin(Float probabilityMin) {
        this.probabilityMin = probabilityMin;
    }

    public Float getProbabilityMax() {
        return probabilityMax;
    }

    public void setProbabilityMax(Float probabilityMax) {
        this.probabilityMax = probabilityMax;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public Boolean getExampleTrial() {
        return exampleTrial;
    }

    public void setExampleTrial(Boolean exampleTrial) {
        this.exampleTrial = exampleTrial;
    }

    public Boolean getCatchTrial() {
        return catchTrial;
    }

    public void setCatchTrial(Boolean catchTrial) {
        this.catchTrial = catchTrial;
    }
}
