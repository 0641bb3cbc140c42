/*
 * Holds the answer to one lucky draw: a result code with its message, the prize's name and
 * description, and how many draws remain.
 */
package fm.taolue.letu.object;

/**
 * 抽奖结果
 * 
 */
public class LuckDrawObject {
	/** 结果码，0 中奖，3 未中奖，其他为错误 */
	private int resultCode;
	/** 提示信息 */
	private String msg;
	/** 奖品名称 */
	private String name;
	/** 奖品描述 */
	private String description;
	/** 剩余抽奖次数 */
	private int leftTryNum;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * msg is stored as given and is kept apart from the prize fields, so it is available whatever
	 * the result code is.
	 */
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLeftTryNum() {
		return leftTryNum;
	}

	/**
	 * There is no range check, so a negative count is stored as is.
	 */
	public void setLeftTryNum(int leftTryNum) {
		this.leftTryNum = leftTryNum;
	}
}
