/*
 * Mutable value holder for a snapshot of transfer statistics: a count and a speed for server
 * peers, a count and a speed for other peers, and a file size kept as a long. Callers either build
 * it empty with the no-argument constructor and fill it through setters, or pass all five values
 * at once. No value is checked, so zero or negative numbers are stored as given. toString renders
 * each field on its own line.
 */
package kr.co.brarania.libnexgs.vo;

public class PeerStatus {

	/*********
	 * 1-Hoop 서버 Peer Count
	 */
	private int serverCount;

	/***********
	 * 1-Hoop 서버 Peer Transfer Speed
	 */
	private int serverSpeed;

	/********
	 * Peer Count
	 */
	private int peerCount;

	/********
	 * Peer Transfer Speed
	 */
	private int peerSpeed;

	/******
	 * SDCard에 저장중인 Peer File Size
	 */
	private long SDFileSize;

	/**
	 * Sets every field to zero, the same state Java's defaults for int and long fields would give.
	 */
	public PeerStatus() {
		super();
		this.serverCount = 0;
		this.serverSpeed = 0;
		this.peerCount = 0;
		this.peerSpeed = 0;
		this.SDFileSize = 0;
	}

	public PeerStatus(int serverCount, int serverSpeed, int peerCount, int peerSpeed, long SDFileSize) {
		super();
		this.serverCount = serverCount;
		this.serverSpeed = serverSpeed;
		this.peerCount = peerCount;
		this.peerSpeed = peerSpeed;
		this.SDFileSize = SDFileSize;
	}

	public int getPeerCount() {
		return peerCount;
	}

	public int getPeerSpeed() {
		return peerSpeed;
	}

	public long getSDFileSize() {
		return SDFileSize;
	}

	public int getServerCount() {
		return serverCount;
	}

	public int getServerSpeed() {
		return serverSpeed;
	}

	public void setPeerCount(int peerCount) {
		this.peerCount = peerCount;
	}

	public void setPeerSpeed(int peerSpeed) {
		this.peerSpeed = peerSpeed;
	}

	public void setSDFileSize(long sDFileSize) {
		SDFileSize = sDFileSize;
	}

	public void setServerCount(int serverCount) {
		this.serverCount = serverCount;
	}

	public void setServerSpeed(int serverSpeed) {
		this.serverSpeed = serverSpeed;
	}

	@Override
	public String toString() {
		// Each field, including the last, is followed by the platform line separator, so the text
		// always ends with a newline; a fresh instance yields five lines such as "ServerCount :
		// 0".
		return "ServerCount : " + this.serverCount + System.getProperty("line.separator") +
				"ServerSpeed : " + this.serverSpeed + System.getProperty("line.separator") +
				"PeerCount : " + this.peerCount + System.getProperty("line.separator") +
				"PeerSpeed : " + this.peerSpeed + System.getProperty("line.separator") +
				"SDFileSize : " + this.SDFileSize + System.getProperty("line.separator");
	}
}
