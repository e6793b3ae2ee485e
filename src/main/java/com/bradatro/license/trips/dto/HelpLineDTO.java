/*
 * Plain holder for a help line: a title, a description and the number to contact, each a String
 * set and read through its own setter and getter.
 */
package com.bradatro.license.trips.dto;

public class HelpLineDTO {

    private String title;
    private String description;
    private String contactNumber;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

}
