/*
 * Maps the integer code stored for a conversation to its enum value.
 */
package com.cynelix.mobile.service.socialhub;

public enum ConversationType {

    LABEL(0),
    REGULAR(1);

    private int code;

    ConversationType(int code) {
        this.code = code;
    }

    /**
     * The lookup is a linear scan over values(). An unknown code such as 2 throws
     * IllegalStateException instead of returning null.
     */
    public static ConversationType fromCode(int code) {
        for (ConversationType type : values()) {
            if (type.code == code) {
                return type;
            }
        }

        throw new IllegalStateException("Trying to create unsupported hub contact. Probably error in database");
    }

}
