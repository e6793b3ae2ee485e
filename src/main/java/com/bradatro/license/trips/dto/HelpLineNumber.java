/*
 * Holds a fixed set of eleven helpline entries, each with a dialable number, a short title and a
 * longer description. getObjectList copies every entry into a HelpLineDTO and returns them in a
 * new list. There is no lookup by number or title; callers work from the whole list.
 */
package com.bradatro.license.trips.dto;

import java.util.ArrayList;
import java.util.List;

public enum HelpLineNumber {

    POLICE {
        @Override
        public String getContact() {
            return "100";
        }

        @Override
        public String title() {
            return "Police";
        }

        @Override
        public String description() {
            return "Call Police";
        }
    },
    FIRE {
        @Override
        public String getContact() {
            return "102";
        }

        @Override
        public String title() {
            return "Fire";
        }

        @Override
        public String description() {
            return "In case of fire";
        }
    },
    AMBULANCE {
        @Override
        public String getContact() {
            return "101";
        }
        @Override
        public String title() {
            return "Ambulance";
        }

        @Override
        public String description() {
            return "Call to get an Ambulance";
        }
    },
    DISASTER_MGMT {
        @Override
        public String getContact() {
            return "108";
        }
        @Override
        public String title() {
            return "Disaster Mgmt.";
        }

        @Override
        public String description() {
            return "Emergency Disaster Management";
        }
    },
    WOMEN_DISTRESS {
        @Override
        public String getContact() {
            return "181";
        }
        @Override
        public String title() {
            return "Distress";
        }

        @Override
        public String description() {
            return "Women in Distress (Delhi)";
        }
    },
    MISSING_CHILD {
        @Override
        public String getContact() {
            return "1094";
        }
        @Override
        public String title() {
            return "Missing";
        }

        @Override
        public String description() {
            return "Missing Children and Women (Delhi)";
        }
    },
    CRIME_AGINST_WOMEN {
        @Override
        public String getContact() {
            return "1096";
        }
        @Override
        public String title() {
            return "Women Crime";
        }

        @Override
        public String description() {
            return " Crime Against Women (Delhi)";
        }
    },
    ANIT_EXTORTION {
        @Override
        public String getContact() {
            return "1097";
        }
        @Override
        public String title() {
            return "Anti-Extortion";
        }

        @Override
        public String description() {
            return "Anti Extortion (Delhi)";
        }
    },
    POLICE_HEAD {
        @Override
        public String getContact() {
            return "1090";
        }
        @Override
        public String title() {
            return "Police HQ";
        }

        @Override
        public String description() {
            return "Police Headquarter Helpline (UP)";
        }
    },
    TRAUMA_SERVICE {
        @Override
        public String getContact() {
            return "1099";
        }
        @Override
        public String title() {
            return "Trauma";
        }

        @Override
        public String description() {
            return "Central Accident and Trauma Services";
        }
    },
    /**
     * MEDICAL declares its overrides in a different order from the other constants. Java binds
     * them by name, so the order has no effect.
     */
    MEDICAL {
        @Override
        public String getContact() {

            return "1056";
        }

        @Override
        public String description() {
            return "Emergency medical service in local area";
        }

        @Override
        public String title() {
            return "Medical";
        }
    };



    /**
     * Numbers are returned as Strings, so multi-digit codes such as "1094" come through exactly as
     * written.
     */
    public abstract String getContact();
    /**
     * The description text is returned exactly as written, including the leading space in
     * CRIME_AGINST_WOMEN's.
     */
    public abstract String description();
    /**
     * Returns the short label, e.g. "Disaster Mgmt." for DISASTER_MGMT, shown against its longer
     * description.
     */
    public abstract String title();

    /**
     * Builds a new ArrayList on every call, so a caller can change the result without affecting
     * later calls. Entries follow values() order, which is declaration order: POLICE first and
     * MEDICAL eleventh and last. Adding or reordering constants changes the list directly.
     */
    public static List<HelpLineDTO> getObjectList(){
        List<HelpLineDTO> dtos = new ArrayList<HelpLineDTO>();
        for(HelpLineNumber num : HelpLineNumber.values()){
            HelpLineDTO dto = new HelpLineDTO();
            dto.setContactNumber(num.getContact());
            dto.setDescription(num.description());
            dto.setTitle(num.title());
            dtos.add(dto);
        }
        return dtos;
    }


}
