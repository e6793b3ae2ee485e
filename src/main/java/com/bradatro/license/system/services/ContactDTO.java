/*
 * Plain holder for a contact's name, its numbers and a photo field, filled through setters.
 */
package com.bradatro.license.system.services;

import android.graphics.Bitmap;
import java.util.List;

/**
 * A picked contact: its name and phone numbers. Nothing sets a photo yet, so getProfileImage()
 * returns null.
 */
public class ContactDTO {

    private String name;
    /**
     * The list is stored and returned as given, without copying; one contact can hold several
     * numbers.
     */
    private List<String> contactNumbers;
    private Bitmap profileImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getContactNumbers() {
        return contactNumbers;
    }

    public void setContactNumbers(List<String> contactNumbers) {
        this.contactNumbers = contactNumbers;
    }

    public Bitmap getProfileImage() {
        return profileImage;
    }

}
