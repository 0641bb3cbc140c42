/*
 * Stores a reply code and message without checks. What counts as success lives only in each
 * subclass's isSuccess, so the same code may mean success for one reply and failure for another.
 */
package fm.taolue.letu.object;

/**
 * 接口返回结果的基类，保存返回码和提示信息，由子类判断是否成功
 * 
 */
public abstract class Result {
	/** 返回码 */
	private int code;
	/** 提示信息 */
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 返回码是否表示成功，各子类自行判断
	 */
	public abstract boolean isSuccess();
}
