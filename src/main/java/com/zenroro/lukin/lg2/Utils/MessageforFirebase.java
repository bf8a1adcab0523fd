package com.zenroro.lukin.lg2.Utils;

/**
 * One message under Messages/<chatid>. The no-argument constructor and the get/set pairs let
 * Firebase map a snapshot into it by property name.
 */
public class MessageforFirebase {
    private String sender_id;
    private String sender_name;
    private String message;
    /**
     * Seconds since the epoch; the chat room orders and pages messages by it.
     */
    private int timestamp;

    public MessageforFirebase() {
    }

    public MessageforFirebase(String sender_id, String sender_name, String message, Integer timestamp) {
        this.sender_id = sender_id;
        this.sender_name = sender_name;
        this.message = message;
        this.timestamp = timestamp;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
