/*
 * Holds one card's sender name, title, text, time and type, all fixed in the constructor; type is
 * a plain string.
 */
package com.bradatro.license.cards.dto;

import java.util.Date;

public class CardDTO {

    private String senderName;
    private String title;
    private String text;
    private Date time;
    private String type;

    public CardDTO(String senderName, String title, String text, Date time, String type) {
        this.senderName = senderName;
        this.title = title;
        this.text = text;
        this.time = time;
        this.type = type;
    }

}
