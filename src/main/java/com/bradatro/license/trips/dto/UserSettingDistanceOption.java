/*
 * Lists five distance choices from 100 to 1000 meters, each with display text, an index from 0 to
 * 4 in declaration order and the distance in meters. getOptionValue maps display text to an index
 * and getDistanceValue maps an index to meters. Chained, they turn a picked label into a distance.
 */
package com.bradatro.license.trips.dto;

public enum UserSettingDistanceOption {

    ONE_HUNDRED{
        @Override
        public String optionText() {
            return "100 meters";
        }
        @Override
        public Integer optionSelected() {
            return 0;
        }

        @Override
        public Integer getDistance() {
            return 100;
        }
    },

    TWO_HUNDRED{
        @Override
        public String optionText() {
            return "200 meters";
        }

        @Override
        public Integer optionSelected() {
            return 1;
        }

        @Override
        public Integer getDistance() {
            return 200;
        }
    },
    THREE_HUNDRED{
        @Override
        public String optionText() {
            return "300 meters";
        }

        @Override
        public Integer optionSelected() {
            return 2;
        }

        @Override
        public Integer getDistance() {
            return 300;
        }
    },
    FIVE_HUNDRED{
        @Override
        public String optionText() {
            return "500 meters";
        }

        @Override
        public Integer optionSelected() {
            return 3;
        }

        @Override
        public Integer getDistance() {
            return 500;
        }
    },
    ONE_KM{
        @Override
        public String optionText() {
            return "1000 meters (1 KM)";
        }

        @Override
        public Integer optionSelected() {
            return 4;
        }

        @Override
        public Integer getDistance() {
            return 1000;
        }
    };

    /**
     * The label includes the unit, so lookup text must carry it too, e.g. "500 meters" rather than
     * "500".
     */
    public abstract String optionText();
    public abstract Integer optionSelected();
    /**
     * Returns the distance in meters, matching the number in optionText.
     */
    public abstract Integer getDistance();

    /**
     * Matches ignoring case and in declaration order, so "200 METERS" gives 1. Unknown text gives
     * -1, and null text throws NullPointerException.
     */
    public static Integer getOptionValue(String optionText){
        for(UserSettingDistanceOption option : UserSettingDistanceOption.values()){
            if(optionText.equalsIgnoreCase(option.optionText())){
                return option.optionSelected();
            }
        }
        return -1;
    }

    /**
     * Maps an index to meters, so 3 gives 500. An index with no option, including the -1 from a
     * failed getOptionValue, falls back to 100, the ONE_HUNDRED distance.
     */
    public static Integer getDistanceValue(Integer optionSelected){
        for(UserSettingDistanceOption option : UserSettingDistanceOption.values()){
            if(optionSelected == option.optionSelected()){
                return option.getDistance();
            }
        }
        return 100;
    }


}
