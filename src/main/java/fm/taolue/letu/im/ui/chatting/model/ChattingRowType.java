/*
 * Lists the ten kinds of chat row in received/sent pairs, with ids numbered 0 to 9 in declaration
 * order.
 */
package fm.taolue.letu.im.ui.chatting.model;

/**
 * 聊天列表中一行的类型：消息的种类和方向（收到的在左边，发出的在右边）。The id is the row's view type
 * in ChattingListAdapter2, from 0 up to values().length - 1.
 */
public enum ChattingRowType {

	DESCRIPTION_ROW_RECEIVED(0),
	DESCRIPTION_ROW_TRANSMIT(1),
	VOICE_ROW_RECEIVED(2),
	VOICE_ROW_TRANSMIT(3),
	FILE_ROW_RECEIVED(4),
	FILE_ROW_TRANSMIT(5),
	IMAGE_ROW_RECEIVED(6),
	IMAGE_ROW_TRANSMIT(7),
	LOCATION_ROW_RECEIVED(8),
	LOCATION_ROW_TRANSMIT(9);

	private final int id;

	ChattingRowType(int id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}
}
