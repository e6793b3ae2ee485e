/*
 * Lists three trip report kinds, each with display text and a code from 0 to 2 that follows
 * declaration order. getOptionValue maps a text back to its code.
 */
package com.bradatro.license.trips.dto;

public enum ReportTripOption {
    OVER_SPPEDING{
        @Override
        public String optionText() {
            return "Over Speeding";
        }
        @Override
        public Integer optionSelected() {
            return 0;
        }
    },
    OVER_CHARGING{
        @Override
        public String optionText() {
            return "Over Charging";
        }
        @Override
        public Integer optionSelected() {
            return 1;
        }
    },
    BAD_BEHAVIOUR{
        @Override
        public String optionText() {
            return "Bad Behaviour";
        }
        @Override
        public Integer optionSelected() {
            return 2;
        }
    };
    public abstract String optionText();
    public abstract Integer optionSelected();

    /**
     * Matches ignoring case and in declaration order, so "over charging" gives 1. Unmatched text
     * gives -1, and null text throws NullPointerException.
     */
    public static Integer getOptionValue(String optionText){
        for(ReportTripOption option : ReportTripOption.values()){
            if(optionText.equalsIgnoreCase(option.optionText())){
                return option.optionSelected();
            }
        }
        return -1;
    }
}
