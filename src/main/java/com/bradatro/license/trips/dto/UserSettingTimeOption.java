/*
 * Lists five update-interval choices from 15 seconds to 5 minutes, each with a long label, an
 * index 0 to 4 in declaration order, the interval in milliseconds, a short label and a short time
 * text. Static lookups convert between these forms: label to index, index to interval or to either
 * text, and milliseconds back to either text. Each lookup scans values() in order and has its own
 * fallback when nothing matches.
 */
package com.bradatro.license.trips.dto;

public enum UserSettingTimeOption {
    FASTEST{
        @Override
        public String optionText() {
            return "Fastest - 15 Seconds";
        }
        @Override
        public Integer optionSelected() {
            return 0;
        }
        @Override
        public int getTimeInterval() {
            return 15000;
        }
        @Override
        public String optionShortText() {
            return "Fastest";
        }
        @Override
        public String optionTimeInterval() {
            return "15 secs";
        }
    },
    FREQUENT_UPDATE{
        @Override
        public String optionText() {
            return "Frequent - 30 seconds";
        }
        @Override
        public Integer optionSelected() {
            return 1;
        }
        @Override
        public int getTimeInterval() {
            return 30000;
        }
        @Override
        public String optionShortText() {
            return "Frequent";
        }
        @Override
        public String optionTimeInterval() {
            return "30 secs";
        }
    },
    EVERY_MINUTE{
        @Override
        public String optionText() {
            return "Every Minute - 60 seconds";
        }

        @Override
        public Integer optionSelected() {
            return 2;
        }

        @Override
        public int getTimeInterval() {
            return 60000;
        }

        @Override
        public String optionShortText() {
            return "Every min.";
        }

        @Override
        public String optionTimeInterval() {
            return "1 min";
        }
    },
    TWO_MINUTES{
        @Override
        public String optionText() {
            return "Slow - 120 seconds";
        }
        @Override
        public Integer optionSelected() {
            return 3;
        }
        @Override
        public int getTimeInterval() {
            return 120000;
        }
        @Override
        public String optionShortText() {
            return "Slow";
        }
        @Override
        public String optionTimeInterval() {
            return "2 min";
        }
    },
    SLOWEST{
        @Override
        public String optionText() {
            return "Slowest - 5 minutes";
        }
        @Override
        public Integer optionSelected() {
            return 4;
        }
        @Override
        public int getTimeInterval() {
            return 300000;
        }
        @Override
        public String optionShortText() {
            return "Slowest";
        }
        @Override
        public String optionTimeInterval() {
            return "5 min";
        }
    };
    /**
     * This long label is what getOptionValue matches against. The lookup text must match it whole,
     * ignoring case, e.g. "fastest - 15 seconds".
     */
    public abstract String optionText();
    public abstract Integer optionSelected();
    /**
     * Returns milliseconds, e.g. 120000 for TWO_MINUTES. The reverse lookups below match this
     * exact value.
     */
    public abstract int getTimeInterval();
    public abstract String optionShortText();
    public abstract String optionTimeInterval();

    /**
     * Unknown text gives -1, which then takes the fallback branch of each index lookup. Null text
     * throws NullPointerException.
     */
    public static Integer getOptionValue(String optionText){
        for(UserSettingTimeOption option : UserSettingTimeOption.values()){
            if(optionText.equalsIgnoreCase(option.optionText())){
                return option.optionSelected();
            }
        }
        return -1;
    }

    /**
     * Converts an option index to milliseconds; for example, 2 gives 60000. An index that
     * matches no option gives the 30-second interval of FREQUENT_UPDATE.
     */
    public static int getTimeIntervalValue(Integer optionSelected){
        for(UserSettingTimeOption option : UserSettingTimeOption.values()){
            if(optionSelected == option.optionSelected()){
                return option.getTimeInterval();
            }
        }
        return FREQUENT_UPDATE.getTimeInterval();
    }

    /**
     * Maps an index to its short label, so 4 gives "Slowest". No match gives "Frequent", the
     * FREQUENT_UPDATE label.
     */
    public static String getOptionShortText(Integer optionSelected){
        for(UserSettingTimeOption option : UserSettingTimeOption.values()){
            if(optionSelected == option.optionSelected()){
                return option.optionShortText();
            }
        }
        return "Frequent";
    }

    /**
     * Maps an index to its short time text, so 3 gives "2 min". No match gives the fixed "20
     * secs".
     */
    public static String getOptionTimeIntervalText(Integer optionSelected){
        for(UserSettingTimeOption option : UserSettingTimeOption.values()){
            if(optionSelected == option.optionSelected()){
                return option.optionTimeInterval();
            }
        }
        return "20 secs";
    }

    /**
     * Looks up the short label by exact millisecond value, so 60000 gives "Every min.". A value
     * between options, such as 45000, matches none and gives "Frequent".
     */
    public static String getOptionShortTextFromInterval(int timeInterval){
        for(UserSettingTimeOption option : UserSettingTimeOption.values()){
            if(timeInterval == option.getTimeInterval()){
                return option.optionShortText();
            }
        }
        return "Frequent";
    }
    /**
     * Uses the same exact-value lookup but returns the short time text, so 300000 gives "5 min".
     * An unmatched value gives "20 secs".
     */
    public static String getOptionShortTimeTextFromInterval(int timeInterval){
        for(UserSettingTimeOption option : UserSettingTimeOption.values()){
            if(timeInterval == option.getTimeInterval()){
                return option.optionTimeInterval();
            }
        }
        return "20 secs";
    }

}
