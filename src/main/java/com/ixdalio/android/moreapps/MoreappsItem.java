/*
 * Plain data holder with a getter and setter for each of six text fields. All fields start null
 * and nothing validates them.
 */
package com.ixdalio.android.moreapps;

/**
 * One promoted app: texts, the link (a web address or a store package name) and image URLs.
 */
public class MoreappsItem {

	private String title;
	private String text;
	private String buttonTitle;
	private String url;
	private String logo;
	private String visual;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getButtonTitle() {
		return buttonTitle;
	}

	public void setButtonTitle(String buttonTitle) {
		this.buttonTitle = buttonTitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getVisual() {
		return visual;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

	@Override
	public String toString() {
		// Only the title and url appear here; Moreapps.toString includes this text for each of its
		// items.
		return "MoreappsItem=[" + title + " " + url + "]";
	}
}
