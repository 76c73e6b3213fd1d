/*
 * Formats an Iban by returning its text unchanged when it has at most four characters. Otherwise
 * it drops the first four characters and formats the rest as a Rib with Rib.CLASSIC_RIB_FORMATTER,
 * passing data through. Non-Iban input gives null.
 */
package com.ei.containers.iban.formatter;

import com.ei.containers.Iban;
import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

public class ClassicIbanFormatter implements Formatter {


    @Override
    public String format(Object container, String... data) {

        if(container instanceof Iban) {

            Iban iban = (Iban) container;

            if(iban.getIban().length() <= 4) {
                return iban.getIban();
            }

            return new Rib(
                    iban.getIban().substring(4)
            ).format(Rib.CLASSIC_RIB_FORMATTER, data);
        }

        return null;
    }
}
