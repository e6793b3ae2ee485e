/*
 * Carries a single image URL string, set by constructor or setter. The no-argument constructor
 * leaves it null.
 */
package com.bradatro.license.trips.dto;

public class DriverImageDTO {

    private String imageURL;

    public DriverImageDTO(String imageURL){
        this.imageURL = imageURL;
    }

    public DriverImageDTO(){

    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
