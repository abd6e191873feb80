package com.prisatia.messenger;

/**
 * Holds the name of the app's GCM C2D_MESSAGE permission.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from the Google Cloud
         * Messaging service
         */
        public static final String C2D_MESSAGE="com.prisatia.messenger.permission.C2D_MESSAGE";
    }
}
