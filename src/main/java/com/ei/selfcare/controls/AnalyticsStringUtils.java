/*
 * Holds fixed public string constants with no logic; nothing in this class uses them, so their
 * meaning comes entirely from the code that reads them.
 */
package com.ei.selfcare.controls;

public class AnalyticsStringUtils {


    public static final String IDENT_ACTIVITY_NAME          = "affichage_page_connexion";
    public static final String IDENT_REMEMBER_PWD           = "memorisation_mot_de_passe";
    public static final String IDENT_STAY_CONNECTED         = "rester_connecte";
    public static final String IDENT_SIM_CHANGED            = "id_newsim";
    public static final String DIAGNOSIS_RECEIVED           = "parametrage_recu";

}
