package com.ei.selfcare.bo.InfosUtilisateur;

import java.io.Serializable;

/**
 * The user returned by the user-info service, shown in the drawer header and stored as JSON in
 * the preferences.
 */
public class User implements Serializable {

    /**
     * The name of the user.
     */
    private String userName;

    /**
     * The login of the user.
     */
    private String login;

    /**
     * Returns the name of the user.
     * @return The user name.
     */
    public String getUserName() {
        // This is null when the reply or the stored JSON lacks the field. The code of this class
        // never assigns it.
        return userName;
    }

    /**
     * Returns the login of the user.
     * @return The login.
     */
    public String getLogin() {
        return login;
    }
}
