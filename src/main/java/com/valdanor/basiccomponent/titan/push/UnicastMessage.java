package com.valdanor.basiccomponent.titan.push;

/**
 * A remote-control message: its sub type and its body.
 */
public class UnicastMessage {
    public int subType;
    public String msgBody;

    @Override
    public String toString() {
        // msgBody is printed whole, so logging this writes the full body.
        return "UnicastMessage{subType=" + subType + ", msgBody='" + msgBody + "'}";
    }
}
