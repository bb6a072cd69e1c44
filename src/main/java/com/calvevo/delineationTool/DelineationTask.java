/*
 * Holds the data of one delineation task as a mutable bean: identifying text, a user id, the slice
 * to draw on with optional neighbouring slices, and several mask and result images. Each field is
 * null or zero until its setter runs. Getters hand back the stored references as they are.
 */
package com.calvevo.delineationTool;

import java.awt.image.BufferedImage;

public class DelineationTask {

	/**
	 * Pairs a slice image with an image of that slice's location. Both are fixed at construction,
	 * and the constructor accepts null for either.
	 */
	public static class Slice {

		private final BufferedImage image;
		private final BufferedImage locationImage;


		public Slice(BufferedImage image, BufferedImage locationImage) {
			this.image = image;
			 this.locationImage = locationImage;
		}


		public BufferedImage getImage() {
			return image;
		}

		public BufferedImage getLocationImage() {
			return locationImage;
		}


	}

	private String regionName;
	private String id;
	private String description;
	private Slice slice;
	/**
	 * Null means there is no previous slice, and SliceSwitcher then reports the previous-slice
	 * action as disabled.
	 */
	private Slice previousSlice;
	/**
	 * Null means there is no next slice, and SliceSwitcher then reports the next-slice action as
	 * disabled.
	 */
	private Slice nextSlice;
	/**
	 * Primitive, so it reads as 0 rather than null until setUserId is called.
	 */
	private long userId;
	private BufferedImage initialMask;
	private BufferedImage mask;
	private BufferedImage regionIcon;
	private BufferedImage truthResult;


	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public BufferedImage getInitialMask() {
		return initialMask;
	}

	public BufferedImage getMask() {
		return mask;
	}

	public Slice getNextSlice() {
		return nextSlice;
	}

	public Slice getPreviousSlice() {
		return previousSlice;
	}

	public BufferedImage getRegionIcon() {
		return regionIcon;
	}

	public String getRegionName() {
		return regionName;
	}

	public Slice getSlice() {
		return slice;
	}

	public BufferedImage getTruthResult() {
		return truthResult;
	}

	public long getUserId() {
		return userId;
	}


	public void setDescription(String regionDescription) {
		this.description = regionDescription;
	}

	public void setId(String taskId) {
		this.id = taskId;
	}

	public void setInitialMask(BufferedImage initialMask) {
		this.initialMask = initialMask;
	}

	public void setMask(BufferedImage mask) {
		this.mask = mask;
	}

	public void setNextSlice(Slice nextSlice) {
		this.nextSlice = nextSlice;
	}


	public void setPreviousSlice(Slice previousSlice) {
		this.previousSlice = previousSlice;
	}


	public void setRegionIcon(BufferedImage regionIcon) {
		this.regionIcon = regionIcon;
	}


	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}


	public void setSlice(Slice slice) {
		this.slice = slice;
	}


	public void setTruthResult(BufferedImage truthResult) {
		this.truthResult = truthResult;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
