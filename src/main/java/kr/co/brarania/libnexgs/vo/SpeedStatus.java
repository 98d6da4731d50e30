package kr.co.brarania.libnexgs.vo;

/**
 * Download speed of a grid transfer (KB/s) and its remaining time, as the engine reports them.
 */
public class SpeedStatus {

	private int speed;

	private int remainTime;

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}
}
