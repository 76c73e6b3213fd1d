/*
 * Validates an IBAN with the mod-97 check. The text is stripped of spaces and uppercased, its
 * length must equal the value stored for its two-letter prefix, and it must hold only letters and
 * digits. The first four characters are then moved to the end and letters become two-digit
 * numbers. The remainder of that digit string by 97 is computed in chunks so it never exceeds a
 * long, and only remainder 1 passes. Each failure marks this requirement, adds one error code and
 * returns false. The prefix table is also read by the BIC requirement.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EIIbanRequirement extends EIRequirement {

    public static final int ERROR_NULL = 1;
    public static final int ERROR_BAD_LENGTH = 2;
    public static final int ERROR_BAD_REMAINDER = 3;

    /**
     * Maps a two-letter prefix to the exact total IBAN length. It is wrapped as unmodifiable once
     * the static block runs, and is shared with the BIC check through getStateCode.
     */
    private static Map<String, Integer> stateCode = new HashMap<>();
    static
    {
        Map<String, Integer> lengths = new HashMap<>();
        lengths.put("AL", 28);
        lengths.put("AD", 24);
        lengths.put("AT", 20);
        lengths.put("AZ", 28);
        lengths.put("BH", 22);
        lengths.put("BE", 16);
        lengths.put("BA", 20);
        lengths.put("BR", 29);
        lengths.put("BG", 22);
        lengths.put("CR", 21);
        lengths.put("HR", 21);
        lengths.put("CY", 28);
        lengths.put("CZ", 24);
        lengths.put("DK", 18);
        lengths.put("DO", 28);
        lengths.put("EE", 20);
        lengths.put("FO", 18);
        lengths.put("FI", 18);
        lengths.put("FR", 27);
        lengths.put("GE", 22);
        lengths.put("DE", 22);
        lengths.put("GI", 23);
        lengths.put("GR", 27);
        lengths.put("GL", 18);
        lengths.put("GT", 28);
        lengths.put("HU", 28);
        lengths.put("IS", 26);
        lengths.put("IE", 22);
        lengths.put("IL", 23);
        lengths.put("IT", 27);
        lengths.put("JO", 30);
        lengths.put("KZ", 20);
        lengths.put("KW", 30);
        lengths.put("LV", 21);
        lengths.put("LB", 28);
        lengths.put("LI", 21);
        lengths.put("LT", 20);
        lengths.put("LU", 20);
        lengths.put("MK", 19);
        lengths.put("MT", 31);
        lengths.put("MR", 27);
        lengths.put("MU", 30);
        lengths.put("MC", 27);
        lengths.put("MD", 24);
        lengths.put("ME", 22);
        lengths.put("NL", 18);
        lengths.put("NO", 15);
        lengths.put("PK", 24);
        lengths.put("PS", 29);
        lengths.put("PL", 28);
        lengths.put("PT", 25);
        lengths.put("QA", 29);
        lengths.put("SM", 27);
        lengths.put("SA", 24);
        lengths.put("RS", 22);
        lengths.put("SK", 24);
        lengths.put("SI", 19);
        lengths.put("ES", 24);
        lengths.put("SE", 24);
        lengths.put("CH", 21);
        lengths.put("TN", 24);
        lengths.put("TR", 26);
        lengths.put("AE", 23);
        lengths.put("GB", 22);
        lengths.put("VG", 24);
        stateCode = Collections.unmodifiableMap(lengths);
    }

    static Map<String, Integer> getStateCode() {
        return stateCode;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        if (object == null) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_NULL);
            return false;
        }

        // Spaces are removed before any check, so input grouped in blocks is accepted. Uppercasing
        // lets lowercase letters match the table keys and the letter conversion.
        String iban = object.toString().replace(" ", "").toUpperCase(Locale.ROOT);

        if (!checkLength(iban)) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_LENGTH);
            return false;
        }

        // Only letters and digits can be turned into the number checked below.
        if (!iban.matches("[A-Z0-9]+")) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_REMAINDER);
            return false;
        }

        StringBuilder number = convertChar(iban.toCharArray());
        Log.d("Rearrenged IBAN: " + number.toString());
        // The checked length is at least 15, so the digit string is at least that long and the
        // first nine digits always exist. Nine digits fit easily in a long.
        long n = Long.valueOf(number.substring(0, 9));
        long remainder = n % 97;

        Log.d("N is: " + n + " ; and remainder is: " + remainder);
        // Mod 97 computed piecewise: previous remainder followed by the next chunk of up to 7 digits
        for (int i = 9; i < number.length(); i += 7) {
            // Each step appends the next chunk of up to seven digits to the previous remainder,
            // which is below 97, so n has at most nine digits. Chunk length is min(i + 7, length)
            // - i. For a 24-digit string the chunks start at 9, 16 and 23, with lengths 7, 7 and
            // 1.
            n = remainder * (long)Math.pow(10, (Math.min(7 + i, number.length()) - i)) + Long.valueOf(number.substring(i, i + (Math.min(7 + i, number.length()) - i)));
            remainder = n % 97;
            Log.d("N is: " + n + " ; and remainder is: " + remainder);
        }

        Log.i("last remainder is: " + remainder);
        // A valid IBAN rearranged this way leaves remainder 1 modulo 97. Any other value is
        // reported with the same code as bad characters.
        if (remainder != 1) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_REMAINDER);
            return false;
        }

        return true;
    }

    /**
     * Prefixes not in the table fail here, so an unknown prefix reports a length error rather than
     * a remainder error.
     */
    private boolean checkLength(String iban) {
        if (iban.length() < 2) {
            return false;
        }

        if (!stateCode.containsKey(iban.substring(0, 2))) {
            return false;
        }

        return (iban.length() == stateCode.get(iban.substring(0, 2)));
    }

    /**
     * Moves the first four characters behind the rest, then expands letters. The builder grows
     * past its initial capacity as needed, since each letter adds two digits.
     */
    private StringBuilder convertChar(char[] number) {
        StringBuilder bigNumber = new StringBuilder(number.length + 2);

        for (int i = 4; i < number.length; i++) {
            replaceCharByDigit(bigNumber, number[i]);
        }

        for (int i = 0; i < 4; i++) {
            replaceCharByDigit(bigNumber, number[i]);
        }

        return bigNumber;
    }

    /**
     * Maps A to 10 through Z to 35, so AB becomes 1011. Digits pass through unchanged, and the
     * earlier pattern check means no other character arrives here.
     */
    private void replaceCharByDigit(StringBuilder bigNumber, char letter) {
        if (letter == 'A') {
            bigNumber.append("10");
        } else if (letter == 'B') {
            bigNumber.append("11");
        } else if (letter == 'C') {
            bigNumber.append("12");
        } else if (letter == 'D') {
            bigNumber.append("13");
        } else if (letter == 'E') {
            bigNumber.append("14");
        } else if (letter == 'F') {
            bigNumber.append("15");
        } else if (letter == 'G') {
            bigNumber.append("16");
        } else if (letter == 'H') {
            bigNumber.append("17");
        } else if (letter == 'I') {
            bigNumber.append("18");
        } else if (letter == 'J') {
            bigNumber.append("19");
        } else if (letter == 'K') {
            bigNumber.append("20");
        } else if (letter == 'L') {
            bigNumber.append("21");
        } else if (letter == 'M') {
            bigNumber.append("22");
        } else if (letter == 'N') {
            bigNumber.append("23");
        } else if (letter == 'O') {
            bigNumber.append("24");
        } else if (letter == 'P') {
            bigNumber.append("25");
        } else if (letter == 'Q') {
            bigNumber.append("26");
        } else if (letter == 'R') {
            bigNumber.append("27");
        } else if (letter == 'S') {
            bigNumber.append("28");
        } else if (letter == 'T') {
            bigNumber.append("29");
        } else if (letter == 'U') {
            bigNumber.append("30");
        } else if (letter == 'V') {
            bigNumber.append("31");
        } else if (letter == 'W') {
            bigNumber.append("32");
        } else if (letter == 'X') {
            bigNumber.append("33");
        } else if (letter == 'Y') {
            bigNumber.append("34");
        } else if (letter == 'Z') {
            bigNumber.append("35");
        } else {
            bigNumber.append(letter);
        }
    }
}
