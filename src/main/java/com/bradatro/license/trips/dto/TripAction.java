/*
 * Defines fifteen trip events, each with a message text, a unique integer key from 1 to 15 and a
 * drawable resource id for its icon. getTitle and getIcon take a key, scan values(), and return
 * that constant's message or icon. Both return null when no constant has the key. The constants
 * hold no other state, so a new event needs one constant that overrides all three methods.
 */
package com.bradatro.license.trips.dto;

import com.bradatro.license.R;

public enum TripAction {
    CONFIRMED{
        @Override
        public String getMessage() {
            return " on a new trip";
        }
        @Override
        public Integer getKey() {
            return 1;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.tick;
        }
    },
    STARTED{
        @Override
        public String getMessage() {
            return " started a new trip.";
        }
        @Override
        public Integer getKey() {
            return 2;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.started;
        }
    },
    PANIC{
        @Override
        public String getMessage() {
            return " is in an emergency situation";
        }
        @Override
        public Integer getKey() {
            return 3;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.panic;
        }
    },
    OVERSPEEDING{
        @Override
        public String getMessage() {
            return " reported over speeding.";
        }
        @Override
        public Integer getKey() {
            return 4;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.overspeeding;
        }
    },
    OVERCHARGING{
        @Override
        public String getMessage() {
            return " reported over charging.";
        }
        @Override
        public Integer getKey() {
            return 5;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.wallet;
        }
    },
    BAD_BEHAVE{
        @Override
        public String getMessage() {
            return " reported driver's bad behaviour.";
        }
        @Override
        public Integer getKey() {
            return 6;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.bad;
        }
    },
    SUBMIT_REVIEW{
        @Override
        public String getMessage() {
            return " You have successfully reviewed your trip.";
        }
        @Override
        public Integer getKey() {
            return 7;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.review;
        }
    },
    FINISH_TRIP{
        @Override
        public String getMessage() {
            return " finished the trip.";
        }
        @Override
        public Integer getKey() {
            return 8;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.finish;
        }
    },
    TRIP_LOCATION{
        @Override
        public String getMessage() {
            return "Trip location updated";
        }
        @Override
        public Integer getKey() {
            return 9;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.marker;
        }
    },
    DEVICE_SHUTDOWN{
        @Override
        public String getMessage() {
            return " device shut down abruptly";
        }
        @Override
        public Integer getKey() {
            return 10;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.low_battery;
        }
    },
    LOW_BATTERY{
        @Override
        public String getMessage() {
            return " battery is running low. XX% remaining.";
        }
        @Override
        public Integer getKey() {
            return 11;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.low_battery;
        }
    },
    ADD_IMAGE{
        @Override
        public String getMessage() {
            return " has added an image the trip";
        }
        @Override
        public Integer getKey() {
            return 12;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.add_image;
        }
    },
    ADD_TO_SHARE_LIST{
        @Override
        public String getMessage() {
            return " added you as a trip viewer.";
        }
        @Override
        public Integer getKey() {
            return 13;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.share_list;
        }
    },
    TRIP_LOG{
        @Override
        public String getMessage() {
            return " added a trip log.";
        }
        @Override
        public Integer getKey() {
            return 14;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.triplog;
        }
    },
    SUBMIT_FEEDBACK{
        @Override
        public String getMessage() {
            return " submitted a driver feedback.";
        }
        @Override
        public Integer getKey() {
            return 15;
        }
        @Override
        public Integer getIconId() {
            return R.drawable.review;
        }
    };

    /**
     * Fourteen of the fifteen messages start with a space and read as the tail of a sentence;
     * TRIP_LOCATION's is a whole phrase. LOW_BATTERY's text holds a literal "XX%" that nothing
     * here replaces.
     */
    public abstract String getMessage();
    /**
     * Keys run 1 to 15 in declaration order and identify the event independently of ordinal(). For
     * example, CONFIRMED has ordinal 0 but key 1.
     */
    public abstract Integer getKey();
    /**
     * Icons are not unique: DEVICE_SHUTDOWN and LOW_BATTERY share low_battery, and SUBMIT_REVIEW
     * and SUBMIT_FEEDBACK share review.
     */
    public abstract Integer getIconId();

    /**
     * Returns the message text for a key, so key 8 gives FINISH_TRIP's " finished the trip.". A
     * key with no constant, such as 0 or 16, gives null, which callers must handle.
     */
    public static String getTitle(Integer key){
        for(TripAction tripAction : TripAction.values()){
            if(key == tripAction.getKey()){
                return tripAction.getMessage();
            }
        }
        return null;
    }
    /**
     * Does the same scan as getTitle but returns the drawable id, so key 3 gives R.drawable.panic.
     * An unknown key gives null, which throws NullPointerException if unboxed into an int.
     */
    public static Integer getIcon(Integer key){
        for(TripAction tripAction : TripAction.values()){
            if(key == tripAction.getKey()){
                return tripAction.getIconId();
            }
        }
        return null;
    }

}
