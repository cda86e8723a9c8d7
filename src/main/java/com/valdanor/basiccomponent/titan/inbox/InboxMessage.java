package com.valdanor.basiccomponent.titan.inbox;

/**
 * An inbox message: its inbox type and sub type, its offset in the inbox (-1 when pushed) and its
 * content.
 */
public class InboxMessage {
    private int type;
    private int subType;
    private long offset;
    private String content;

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // content is printed whole, so logging a message writes its full body.
        return "InboxMessage{type=" + type + ", subType=" + subType + ", offset=" + offset + ", content=" + content + '}';
    }
}
