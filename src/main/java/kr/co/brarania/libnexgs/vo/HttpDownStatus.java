/*
 * Six private fields, each with a setter and none with a getter, so the object takes values one at
 * a time and has no checks of its own.
 */
package kr.co.brarania.libnexgs.vo;

/**
 * State of the engine's HTTP download, as DownManager.getHttpDownstate fills it.
 */
public class HttpDownStatus {

	private int speed;

	private int downSize;

	private int state;

	private int speed3s;

	private int limSpeed;

	/**
	 * Null until setErrMsg is called; the int fields start at 0.
	 */
	private String errMsg;

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSpeed3s(int speed3s) {
		this.speed3s = speed3s;
	}

	public void setLimSpeed(int limSpeed) {
		this.limSpeed = limSpeed;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
