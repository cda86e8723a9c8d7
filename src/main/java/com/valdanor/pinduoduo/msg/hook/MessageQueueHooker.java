/*
 * Dumps a chain of Android messages as text by reading framework-private fields through
 * reflection. The constructor resolves the fields once for the shared instance. traverseMessages
 * then follows each message's next link and appends one line per message until the chain ends, a
 * cap is reached or a link cannot be read.
 */
package com.valdanor.pinduoduo.msg.hook;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import app.obtedor.util.PapmUtils;

import java.lang.reflect.Field;

public class MessageQueueHooker {


    /**
     * Each of these fields stays null when its lookup fails, because findField logs the error and
     * returns null instead of throwing.
     */
    public Field queueField;
    public Field messagesField;
    public Field nextField;

    public static MessageQueueHooker instance = new MessageQueueHooker();


    public static Field findField(Class clz, String name) {
        try {
            Field f = clz.getDeclaredField(name);
            if (!f.isAccessible()) {
                f.setAccessible(true);
            }
            return f;
        } catch (Throwable e) {
            PapmUtils.logFormatted("Papm.MsgQueueHooker", "findField error.", e.getMessage());
            return null;
        }
    }

    public MessageQueueHooker() {
        queueField = findField(Looper.class, "mQueue");
        messagesField = findField(MessageQueue.class, "mMessages");
        nextField = findField(Message.class, "next");
    }

    public final void traverseMessages(Message msg, StringBuilder sb, int size) {
        if (msg == null) {
            PapmUtils.logInfo("Papm.MsgQueueHooker", "traversalMsgInMsgQueue msg == null");
            return;
        }

        // A walk that starts at size 0 appends messages at sizes 0 through 49, so it writes at
        // most 50 lines.
        if (size == 50) {
            PapmUtils.logInfo("Papm.MsgQueueHooker", "traversalMsgInMsgQueue too many msg.");
            return;
        }

        try {
            // If a message's toString throws, the error is logged and the message is skipped, and
            // the walk still moves on to the next link.
            sb.append(msg.toString()).append("\n");
        } catch (Throwable throwable) {
            PapmUtils.logInfoWithThrowable("Papm.MsgQueueHooker", "traversalMsgInMsgQueue append msg info error.", throwable);
        }

        try {
            // Stops here if nextField could not be resolved, keeping the partial dump.
            if (nextField == null) {
                return;
            }
            Message next = (Message) nextField.get(msg);
            traverseMessages(next, sb, size + 1);
        } catch (IllegalAccessException e) {
            PapmUtils.logInfoWithThrowable("Papm.MsgQueueHooker", "traversalMsgInMsgQueue error.", e);
        }

    }


}
