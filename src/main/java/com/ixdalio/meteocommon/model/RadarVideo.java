/*
 * Collects a radar movie's map id, size, type, time, format, file names and owning radar. Each
 * value arrives through its own setter, in any order, and no value is checked.
 */
package com.ixdalio.meteocommon.model;

import java.util.Date;

/**
 * A radar given as one movie with its map layers, as read by Radar.getMapFromJsonReader.
 */
public class RadarVideo {

	private String mapid;
	private int width;
	private int height;
	private String type;
	private Date date;
	private String format;
	private String movie;
	private String thumbnailFile;
	/**
	 * Back link to the radar the movie belongs to. Width and height stay 0 until they are set.
	 */
	private Radar radar;

	public void setMapid(String mapid) {
		this.mapid = mapid;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setMovie(String movie) {
		this.movie = movie;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

	public void setRadar(Radar radar) {
		this.radar = radar;
	}
}
