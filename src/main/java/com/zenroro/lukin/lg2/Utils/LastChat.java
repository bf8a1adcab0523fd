package com.zenroro.lukin.lg2.Utils;

/**
 * One row of the chat list: the chat id, its last message and time in seconds, and the other
 * user's uid, photo URL and name.
 */
public class LastChat {
    private String chatid;
    private String lastmessage;
    private int timestamp;
    private String from;
    private String url;
    private String fromname;

    public LastChat(String chatid, String lastmessage, int timestamp, String from, String url, String fromname) {
        this.chatid = chatid;
        this.lastmessage = lastmessage;
        this.timestamp = timestamp;
        this.from = from;
        this.url = url;
        this.fromname = fromname;
    }

    public String getChatid() {
        return chatid;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public String getFrom() {
        return from;
    }

    public String getUrl() {
        return url;
    }

    public String getFromname() {
        return fromname;
    }
}
