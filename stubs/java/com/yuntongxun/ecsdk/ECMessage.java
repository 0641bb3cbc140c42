// Stand-in for the Yuntongxun SDK class ECMessage: one IM message. ECChatManager.sendMessage fills
// in id, sender, direction and status; the copy delivered to this device's receive listener has
// direction RECEIVE.
package com.yuntongxun.ecsdk;

import java.util.UUID;

public class ECMessage implements Cloneable {

    public enum Type { TXT, VOICE, VIDEO, IMAGE, LOCATION, FILE, CALL }

    public enum MessageStatus { SENDING, SUCCESS, FAILED }

    public enum Direction { SEND, RECEIVE }

    private final Type type;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private String msgId;
    private String form;
    private String to;
    private ECMessageBody body;

    private ECMessage(Type type) {
        this.type = type;
    }

    public static ECMessage createECMessage(Type type) {
        return new ECMessage(type);
    }

    public Type getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The sender's user id. */
    public String getForm() {
        return form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    /** Marks the message sent by the given user: gives it an id if it has none. */
    void sent(String from, MessageStatus status) {
        if (msgId == null) {
            msgId = UUID.randomUUID().toString();
        }
        form = from;
        direction = Direction.SEND;
        msgStatus = status;
    }

    /** The copy that the receiver gets, with its own body. */
    ECMessage received() {
        ECMessage copy;
        try {
            copy = (ECMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        copy.direction = Direction.RECEIVE;
        copy.body = body == null ? null : body.clone();
        return copy;
    }
}
