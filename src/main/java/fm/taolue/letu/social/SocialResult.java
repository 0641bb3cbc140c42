/*
 * Reads the numeric code of a server Result for social operations. Code 1 counts as success, and
 * errorInfo maps every other code to a message, returning the server's own msg for the three
 * size-limit codes.
 */
package fm.taolue.letu.social;

import fm.taolue.letu.object.Result;

public class SocialResult extends Result {
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private static final int INVALID_USER = 2;
	private static final int IMAGE_LARGE_SIZE = 3;
	private static final int VOICE_LARGE_SIZE = 4;
	private static final int IMAGE_VOICE_LARGE_SIZE = 5;
	private static final int TRANPORT_ERROR = 6;
	@Override
	public boolean isSuccess(){
		return getCode() == SUCCESS;
	}
	public String errorInfo(){
		String errorInfo; 
		switch(getCode()){
		case FAILURE:
			errorInfo = "发表失败";
			break;
		case INVALID_USER:
			errorInfo = "无效用户";
			break;
		// For codes 3 to 5 the server's msg text is returned as is, so its wording comes from the
		// response.
		case IMAGE_LARGE_SIZE:
			errorInfo = getMsg();
			break;
		case VOICE_LARGE_SIZE:
			errorInfo = getMsg();
			break;
		case IMAGE_VOICE_LARGE_SIZE:
			errorInfo = getMsg();
			break;
		case TRANPORT_ERROR:
			errorInfo = "传输错误";
			break;
		// Any code outside 0 to 6, negative ones included, gets the unknown-error text.
		default:
			errorInfo = "未知错误";
			break;
		}
		return errorInfo;
	}
}
