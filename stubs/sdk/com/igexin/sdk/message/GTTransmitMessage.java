// A small stand-in for the Getui push SDK (com.igexin.sdk), written for this project.
// It has only the members the app calls.
package com.igexin.sdk.message;

// 透传消息
public class GTTransmitMessage {

    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
