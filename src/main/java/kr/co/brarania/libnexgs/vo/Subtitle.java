/*
 * Serializable description of one subtitle file on the server: domain, port, path, site id, a site
 * file id, size and file name. StreamContentInfo holds one as an optional field. The no-argument
 * constructor fills empty strings and zeros, which checkRequireField rejects. Callers therefore
 * either pass every value to the seven-argument constructor or set the values before checking.
 * toString prints all seven fields, one per line.
 */
package kr.co.brarania.libnexgs.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Subtitle implements Serializable {

	/***
	 * 파일이름
	 */
	private String filename;

	/***
	 * Nexg 서버 도메인
	 */
	private String serverdomain;

	/***
	 * Nexg 서버 포트
	 */
	private int serverport;

	/***
	 * Nexg 스트리밍 파일 저장 경로
	 */
	private String serverfilepath;

	/***
	 * NexG 사이트아이디
	 */
	private String siteid;

	/***
	 * NexG 파일아이디
	 */
	private long sitefileid;

	/***
	 * 파일사이즈
	 */
	private long filesize;

	public Subtitle() {
		this( "", 0, "", "", 0, 0, "");
	}

	/**
	 * filename comes last in the parameter list, even though it is the first field declared.
	 */
	public Subtitle(String serverdomain, int serverport, String serverfilepath, String siteid,
			long sitefileid, long filesize, String filename) {
		super();
		this.serverdomain = serverdomain;
		this.serverport = serverport;
		this.serverfilepath = serverfilepath;
		this.siteid = siteid;
		this.sitefileid = sitefileid;
		this.filesize = filesize;
		this.filename = filename;
	}

	/**
	 * True only when filename, serverdomain, serverfilepath and siteid are non-null and non-empty
	 * and serverport and filesize are positive. sitefileid is not examined, so a value of 0 or
	 * below still passes.
	 */
	public boolean checkRequireField() {

		if(this.filename != null && this.filename.length() > 0 &&
			this.serverdomain != null && this.serverdomain.length() > 0 && this.serverport > 0 &&
			this.serverfilepath != null && this.serverfilepath.length() > 0 &&
			this.siteid != null && this.siteid.length() > 0 && this.filesize > 0) {
			return true;
		}

		return false;
	}

	public String getFileName() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getServerdomain() {
		return serverdomain;
	}

	public String getServerfilepath() {
		return serverfilepath;
	}

	public int getServerport() {
		return serverport;
	}

	public long getSiteFileId() {
		return sitefileid;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public void setServerdomain(String serverdomain) {
		this.serverdomain = serverdomain;
	}

	public void setServerfilepath(String serverfilepath) {
		this.serverfilepath = serverfilepath;
	}

	public void setServerport(int serverport) {
		this.serverport = serverport;
	}

	public void setSiteFileId(long sitefileid) {
		this.sitefileid = sitefileid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	@Override
	@NonNull
	public String toString() {
		// Every line, including the last, ends with the platform line separator.
		return "serverdomain : " + this.serverdomain + System.getProperty("line.separator") +
				"serverport : " + this.serverport + System.getProperty("line.separator") +
				"serverfilepath : " + this.serverfilepath + System.getProperty("line.separator") +
				"siteid : " + this.siteid + System.getProperty("line.separator") +
				"sitefileid : " + this.sitefileid + System.getProperty("line.separator") +
				"filesize : " + this.filesize + System.getProperty("line.separator") +
				"filename : " + this.filename + System.getProperty("line.separator");
	}
}
