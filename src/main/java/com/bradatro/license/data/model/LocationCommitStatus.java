/*
 * Maps PENDING to 0 and COMMITED to 1 through getValue, the integer written to
 * LocationData.status.
 */
package com.bradatro.license.data.model;

/**
 * Upload state of a stored LocationData row (its status column).
 */
public enum LocationCommitStatus {

    PENDING {
        @Override
        public Integer getValue() {
            return 0;
        }
    },
    COMMITED {
        @Override
        public Integer getValue() {
            return 1;
        }
    };

    public abstract Integer getValue();
}
