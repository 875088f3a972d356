// Stand-in for the maker's sign-in service, which is not rebuilt here: no user is signed in.
package com.talnero.data;

public class GameSettings {
    public static String getUserId() {
        return "";
    }
}
