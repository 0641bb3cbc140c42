/*
 * Static lookups keyed on an ECMessage type: one returns a fixed int for each type, and the other
 * maps type and direction to the row IDs that ChattingListAdapter2 uses as view types.
 */
package fm.taolue.letu.im.ui.chatting;

import com.yuntongxun.ecsdk.ECMessage;

import fm.taolue.letu.im.ui.chatting.model.ChattingRowType;

public class ChattingsRowUtils {

	/**
	 * Returns a fixed value for each listed type; unlisted types fall back to 2000, the same value
	 * as TXT.
	 */
	public static int getChattingMessageType(ECMessage.Type type) {
		int maxWordCount = 2000;
		if(type == ECMessage.Type.TXT) {
			maxWordCount = 2000;
		}else if(type == ECMessage.Type.VOICE) {
			maxWordCount = 60;
		}else if(type == ECMessage.Type.FILE) {
			maxWordCount = 1024;
		}else if(type == ECMessage.Type.IMAGE) {
			maxWordCount = 200;
		}else if(type == ECMessage.Type.VIDEO) {
			maxWordCount = 1024;
		}else if(type == ECMessage.Type.LOCATION) {
			maxWordCount = 2200;
		}else if(type == ECMessage.Type.CALL) {
			maxWordCount = 2400;
		}	
		return maxWordCount;
	}
	
	/**
	 * 获取Item类型
	 * @param message 
	 * @return 用于{@link ChattingListAdapter2}的getItemViewType(int)
	 */
	public static Integer getMessageRowType(ECMessage message) {
		return getMessageRowType(message.getType(), message.getDirection());
	}

	/**
	 * 获取Item类型：同上，按消息的种类和方向（如从消息库的一行读出）
	 */
	public static Integer getMessageRowType(ECMessage.Type type, ECMessage.Direction direction) {
		if(type == ECMessage.Type.TXT) {
			return (direction == ECMessage.Direction.RECEIVE) 
					? ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId() 
							: ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId();
		}else if(type == ECMessage.Type.VOICE) {
			return (direction == ECMessage.Direction.RECEIVE) 
					? ChattingRowType.VOICE_ROW_RECEIVED.getId() 
							: ChattingRowType.VOICE_ROW_TRANSMIT.getId();
		}else if(type == ECMessage.Type.FILE || type == ECMessage.Type.VIDEO) {
			return (direction == ECMessage.Direction.RECEIVE) 
					? ChattingRowType.FILE_ROW_RECEIVED.getId() 
							: ChattingRowType.FILE_ROW_TRANSMIT.getId();
		}else if(type == ECMessage.Type.IMAGE) {
			return (direction == ECMessage.Direction.RECEIVE) 
					? ChattingRowType.IMAGE_ROW_RECEIVED.getId() 
							: ChattingRowType.IMAGE_ROW_TRANSMIT.getId();
		}else if(type == ECMessage.Type.LOCATION) {
			return (direction == ECMessage.Direction.RECEIVE) 
					? ChattingRowType.LOCATION_ROW_RECEIVED.getId() 
							: ChattingRowType.LOCATION_ROW_TRANSMIT.getId();
		}
		return -1;
	}
}
