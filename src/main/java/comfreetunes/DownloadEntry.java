package comfreetunes;

import java.net.URL;

/**
 * One video found by a search: what the table shows of it and the link built for it.
 */
public class DownloadEntry {

	// "MP4" or "FLV", set when the download link is built.
	public String hqVideoDa = null;

	private String songName = null;
	private String songBlack = null;
	private String songID = null;
	private String time = null;
	private String rating = null;
	private String views = null;
	private String quelle = null;
	private String imageURL = null;
	private String parameter = null;
	private URL url = null;

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setSongBlack(String songBlack) {
		this.songBlack = songBlack;
	}

	public String getSongID() {
		return songID;
	}

	public void setSongID(String songID) {
		this.songID = songID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The name of the rating picture, for example "4_5_star.png".
	 */
	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getQuelle() {
		return quelle;
	}

	public void setQuelle(String quelle) {
		this.quelle = quelle;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * The download link.
	 */
	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

}
