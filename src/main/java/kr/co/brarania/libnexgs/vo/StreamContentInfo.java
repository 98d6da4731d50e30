/*
 * Serializable description of one streamable content item: server domain, port and path, site and
 * file ids, size, the mk string, rtime and etime, an optional subtitle and an encoded flag with
 * its URL. The three shorter constructors fill defaults and delegate down to the fourteen-argument
 * one, which is the only constructor that assigns fields. streamFileName is set only through its
 * setter. checkRequireField tells callers whether the fields needed for streaming are present, and
 * toString lists most fields one per line.
 */
package kr.co.brarania.libnexgs.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class StreamContentInfo implements Serializable {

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
	private long fileid;

	/***
	 * 파일사이즈
	 */
	private long filesize;

	/***
	 * 다운로드 파일 이름
	 */
	private String downloadFileName;

	/***
	 * 스트림 컨텐츠 구별시 필요한 아이디
	 */
	private String streamFileName;

	/***
	 * 컨텐츠별 암호화키
	 */
	private String mk;

	/***
	 * 목록 요청시GMT기준 시간을 요청
	 */
	private String rtime;

	/***
	 * 스트리밍 URL 생성시 필요한 시간
	 */
	private int etime;

	/*****
	 * 자막 정보 객체
	 */
	private Subtitle subtitle;

	/**
	 * Paired with encodedurl; the shorter non-default constructors set it to false, and
	 * checkRequireField reads neither of the two.
	 */
	private boolean encoded;
	private String encodedurl;

	/**
	 * Empty strings and zeros make a fresh object fail checkRequireField, which needs non-empty
	 * strings and a positive port, size and etime. Here encodedurl becomes "", whereas the other
	 * shorter constructors pass null.
	 */
	public StreamContentInfo() {
		this(	"", "", 0, "", "", 0, "", 0, "", "", 0,
				null, false, "");
	}

	public StreamContentInfo(String filename, String serverdomain, int serverport, String serverfilepath, String siteid,
			long fileid, String downloadFileName, long filesize, String mk,
			String rtime, int etime) {

		// Passes a null subtitle; the next constructor then adds encoded false and a null
		// encodedurl.
		this(filename, serverdomain, serverport, serverfilepath, siteid,
				 fileid, downloadFileName, filesize, mk,
				 rtime, etime, null);
	}

	public StreamContentInfo(String filename, String serverdomain, int serverport, String serverfilepath, String siteid,
			long fileid, String downloadFileName, long filesize, String mk,
			String rtime, int etime, Subtitle subtitle) {

		this(filename, serverdomain, serverport, serverfilepath, siteid,
				 fileid, downloadFileName, filesize, mk,
				 rtime, etime, subtitle, false, null);
	}

	/**
	 * streamFileName is not a parameter, so it stays null until setStreamFileName is called.
	 */
	public StreamContentInfo(String filename, String serverdomain, int serverport, String serverfilepath, String siteid,
			long fileid, String downloadFileName, long filesize, String mk,
			String rtime, int etime, Subtitle subtitle, boolean encoded, String encodedurl) {
		super();
		this.filename = filename;
		this.serverdomain = serverdomain;
		this.serverport = serverport;
		this.serverfilepath = serverfilepath;
		this.siteid = siteid;
		this.fileid = fileid;
		this.filesize = filesize;
		this.downloadFileName = downloadFileName;
		this.mk = mk;
		this.rtime = rtime;
		this.etime = etime;
		this.subtitle = subtitle;
		this.encoded = encoded;
		this.encodedurl = encodedurl;
	}

	/**
	 * Returns true only when filename, serverdomain, serverfilepath, siteid, mk and rtime are all
	 * non-null and non-empty, serverport, filesize and etime are above zero, and fileid is zero or
	 * more. downloadFileName, streamFileName, subtitle and the encoded fields are not examined.
	 * For example, fileid 0 with filesize 1 passes, but filesize 0 fails. Each null test comes
	 * before its length() call, so a null string gives false rather than an exception.
	 */
	public boolean checkRequireField() {

		if(this.filename != null && this.filename.length() > 0 &&
			this.serverdomain != null && this.serverdomain.length() > 0 && this.serverport > 0 &&
			this.serverfilepath != null && this.serverfilepath.length() > 0 &&
			this.siteid != null && this.siteid.length() > 0 && this.fileid >= 0 && this.filesize > 0 &&
			this.mk != null && this.mk.length() > 0 &&
			this.rtime != null && this.rtime.length() > 0 && this.etime > 0) {
			return true;
		}

		return false;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public boolean getEncoded() {return encoded;}

	public String getEncodedurl() {return encodedurl;}

	public int getEtime() {
		return etime;
	}

	public long getFileid() {
		return fileid;
	}

	public String getFilename() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getMk() {
		return mk;
	}

	public String getRtime() {
		return rtime;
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

	public String getSiteid() {
		return siteid;
	}

	public String getStreamFileName() {
		return streamFileName;
	}

	public Subtitle getSubtitle() {
		return subtitle;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public void setEncoded(boolean encoded) { this.encoded = encoded; }

	public void setEncodedurl(String encodedurl) { this.encodedurl = encodedurl; }

	public void setEtime(int etime) {
		this.etime = etime;
	}

	public void setFileid(long fileid) {
		this.fileid = fileid;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public void setMk(String mk) {
		this.mk = mk;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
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

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setStreamFileName(String streamFileName) {
		this.streamFileName = streamFileName;
	}

	public void setSubtitle(Subtitle subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	@NonNull
	public String toString() {
		// Prints the eleven values the mid-size constructors take, each followed by the platform
		// line separator; subtitle, streamFileName, encoded and encodedurl are left out.
		return "filename : " + this.filename + System.getProperty("line.separator") +
				"serverdomain : " + this.serverdomain + System.getProperty("line.separator") +
				"serverport : " + this.serverport + System.getProperty("line.separator") +
				"serverfilepath : " + this.serverfilepath + System.getProperty("line.separator") +
				"siteid : " + this.siteid + System.getProperty("line.separator") +
				"fileid : " + this.fileid + System.getProperty("line.separator") +
				"filesize : " + this.filesize + System.getProperty("line.separator") +
				"downloadfilename : " + this.downloadFileName + System.getProperty("line.separator")+
				"mk : " + this.mk + System.getProperty("line.separator") +
				"rtime : " + this.rtime + System.getProperty("line.separator") +
				"etime : " + this.etime + System.getProperty("line.separator");
	}
}
