/*
 * Plain mutable holder for a push message whose body is a raw byte array rather than text.
 * toString prints the type, subtype and id but leaves out the body.
 */
package com.valdanor.basiccomponent.titan.push;

public class TitanPushBinaryMessage {
    public int bizType;
    public int subBizType;
    public String msgId;
    public byte[] msgBody;

    @Override
    public String toString() {
        return new StringBuilder("TitanPushBinaryMessage{")
                .append("bizType=").append(bizType)
                .append(", subBizType=").append(subBizType)
                .append(", msgId='").append(msgId).append('\'')
                .append('}').toString();
    }

    public TitanPushBinaryMessage(int bizType, int subBizType, String msgId, byte[] msgBody) {
        this.bizType = bizType;
        this.subBizType = subBizType;
        this.msgId = msgId;
        this.msgBody = msgBody;
    }
}
