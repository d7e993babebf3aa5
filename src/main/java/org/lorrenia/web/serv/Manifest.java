/*
 * Holds one custom permission's full name as a string constant.
 */
package org.lorrenia.web.serv;

public final class Manifest {
    public static final class permission {
        public static final String WS_RECEIVER="org.lorrenia.ws.permission.WS_RECEIVER";
    }
}
