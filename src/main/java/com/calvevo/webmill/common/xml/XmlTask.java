/*
 * Carries one task's description between processes as XML: JAXB binds each public getter/setter
 * pair to a child element of the root, so the class is a plain mutable bean with no logic beyond
 * toString. All fields are object types, so each can be null when unset, and JAXB leaves null
 * properties out of the marshalled document.
 */
package com.calvevo.webmill.common.xml;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With no name given, the root element name is derived from the class name, so renaming the class
 * changes the XML.
 */
@XmlRootElement
public class XmlTask {

    private String regionName;
    private String taskId;
    private String taskDescription;
    private String slice;
    private String previousSlice;
    private String nextSlice;
    private Boolean initialMask;
    private Long userId;

    public Boolean getInitialMask() {
        return initialMask;
    }

    public void setInitialMask(Boolean initialMask) {
        this.initialMask = initialMask;
    }

    public String getNextSlice() {
        return nextSlice;
    }

    public void setNextSlice(String nextSlice) {
        this.nextSlice = nextSlice;
    }

    public String getPreviousSlice() {
        return previousSlice;
    }

    public void setPreviousSlice(String previousSlice) {
        this.previousSlice = previousSlice;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getSlice() {
        return slice;
    }

    public void setSlice(String slice) {
        this.slice = slice;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name and lists fields in a fixed order that differs from
        // the declaration order; unset fields print as "null", e.g. XmlTask[slice=null,
        // regionName=a, ...].
        return getClass().getSimpleName() + "[" + 
                ("slice=" + slice) + ", " +
                ("regionName=" + regionName) + ", " +
                ("userId=" + userId) + ", " +
                ("previousSlice=" + previousSlice) + ", " +
                ("taskId=" + taskId) + ", " +
                ("initialMask=" + initialMask) + ", " +
                ("nextSlice=" + nextSlice) + ", " +
                ("taskDescription=" + taskDescription) + "]";
    }
}
