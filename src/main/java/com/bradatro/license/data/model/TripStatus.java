/*
 * Only ONGOING exists, stored as 1 in UserTrip.status through getValue.
 */
package com.bradatro.license.data.model;

/**
 * State of a locally stored UserTrip (its status column).
 */
public enum TripStatus {

    ONGOING {
        @Override
        public Integer getValue() {
            return 1;
        }
    };

    public abstract Integer getValue();
}
