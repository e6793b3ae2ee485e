/*
 * Lists contact actions, each with display text and a numeric code. The codes run 0 to 7 but not
 * in declaration order, so each code is fixed by its constant rather than by ordinal, and
 * reordering constants leaves the codes unchanged. getOptionValue turns a chosen text back into
 * its code.
 */
package com.bradatro.license.trips.dto;

public enum EditContactOption {

    INVITE_CONTACT{
        @Override
        public String optionText() {
            return "Invite contact";
        }

        @Override
        public Integer optionSelected() {
            return 0;
        }
    },
    EMERGENCY_CONTACT{
        @Override
        public String optionText() {
            return "Emergency contact";
        }

        @Override
        public Integer optionSelected() {
            return 6;
        }
    },
    REMOVE_EMERGENCY_CONTACT{
        @Override
        public String optionText() {
            return "Remove from emergency list";
        }

        @Override
        public Integer optionSelected() {
            return 7;
        }
    },
    MARK_DEFAULT{
        @Override
        public String optionText() {
            return "Share all trips";
        }
        @Override
        public Integer optionSelected() {
            return 1;
        }
    },
    DELETE_CONTACT{
        @Override
        public String optionText() {
            return "Delete contact";
        }
        @Override
        public Integer optionSelected() {
            return 5;
        }
    },
    SHARE_TRIP{
        @Override
        public String optionText() {
            return "Share current trip";
        }
        @Override
        public Integer optionSelected() {
            return 3;
        }
    },
    STOP_SHARING{
        @Override
        public String optionText() {
            return "Stop sharing current trip";
        }
        @Override
        public Integer optionSelected() {
            return 4;
        }
    },
    REMOVE_FROM_DEFAULT{
        @Override
        public String optionText() {
            return "Stop sharing every trip";
        }
        @Override
        public Integer optionSelected() {
            return 2;
        }
    }
    ;
    /**
     * The text serves both for display and, through getOptionValue, for lookup. If two constants
     * shared a text, the later one could never be found.
     */
    public abstract String optionText();
    /**
     * Codes are unique across constants, e.g. MARK_DEFAULT is 1, REMOVE_FROM_DEFAULT is 2 and
     * EMERGENCY_CONTACT is 6.
     */
    public abstract Integer optionSelected();

    /**
     * Scans values() in declaration order and returns the code of the first option whose text
     * equals optionText ignoring case, so "delete CONTACT" gives 5. Unknown text gives -1, and a
     * null optionText throws NullPointerException because equalsIgnoreCase is called on it.
     */
    public static Integer getOptionValue(String optionText){
        for(EditContactOption option : EditContactOption.values()){
            if(optionText.equalsIgnoreCase(option.optionText())){
                return option.optionSelected();
            }
        }
        return -1;
    }
}
