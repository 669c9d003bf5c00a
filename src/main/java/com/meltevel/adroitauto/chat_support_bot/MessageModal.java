package com.meltevel.adroitauto.chat_support_bot;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One chat line (user question or bot answer), Room entity for table_chat_messages.
 */
@Entity(tableName = "table_chat_messages")
public class MessageModal {

    @PrimaryKey(autoGenerate = true)
    private int id = 0;

    @ColumnInfo(name = "message")
    private String message;

    @ColumnInfo(name = "sender")
    private String sender;

    @ColumnInfo(name = "faqs")
    private String faqs;

    @ColumnInfo(name = "link")
    private String link;

    @ColumnInfo(name = "time")
    private String time;

    public MessageModal(String message, String sender, String link, String time, String faqs) {
        this.message = message;
        this.sender = sender;
        this.link = link;
        this.time = time;
        this.faqs = faqs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getFaqs() {
        return faqs;
    }

    public String getLink() {
        return link;
    }

    public String getTime() {
        return time;
    }
}
