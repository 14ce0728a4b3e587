/*
 * Maps a phone number to an Operator by its three-digit local prefix. getOperatorByPhoneNumber
 * strips formatting characters, turns a leading 855 into a 0 so the international and local forms
 * share one key, and looks the result up in a table that getOperators rebuilds on every call.
 * Numbers that are too short, that start with anything else or that have an unknown prefix yield
 * null.
 */
package com.priririo.smartcontact.data;

import android.util.Log;

import com.priririo.smartcontact.model.Operator;

import java.util.HashMap;
import java.util.Map;

public class OperatorData {

    public static final String TAG = OperatorData.class.getSimpleName();

    /**
     * Every key is three characters starting with 0, matching the prefix built below; several keys
     * share the same values, but each key gets its own Operator instance.
     */
    private static final Map<String, Operator> getOperators() {
        Map<String, Operator> data = new HashMap<>();
        data.put("023", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("011", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("012", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("014", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("017", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("061", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("076", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("077", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("078", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("079", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("085", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("089", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("092", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("095", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("099", new Operator("cellcar", "Cellcard", "cellcard"));
        data.put("038", new Operator("cootel", "CooTel", "cootel"));
        data.put("039", new Operator("emaxx", "EMAXX (Star Digital)/Kingtel", "emaxxx"));
        data.put("018", new Operator("seatel", "Seatel", "seatel"));
        data.put("031", new Operator("metfone", "Metfone", "metfone"));
        data.put("060", new Operator("metfone", "Metfone", "metfone"));
        data.put("066", new Operator("metfone", "Metfone", "metfone"));
        data.put("067", new Operator("metfone", "Metfone", "metfone"));
        data.put("068", new Operator("metfone", "Metfone", "metfone"));
        data.put("071", new Operator("metfone", "Metfone", "metfone"));
        data.put("088", new Operator("metfone", "Metfone", "metfone"));
        data.put("090", new Operator("metfone", "Metfone", "metfone"));
        data.put("097", new Operator("metfone", "Metfone", "metfone"));
        data.put("013", new Operator("qb", "qb", "qb"));
        data.put("080", new Operator("qb", "qb", "qb"));
        data.put("083", new Operator("qb", "qb", "qb"));
        data.put("084", new Operator("qb", "qb", "qb"));
        data.put("010", new Operator("smart", "Smart", "smart"));
        data.put("015", new Operator("smart", "Smart", "smart"));
        data.put("016", new Operator("smart", "Smart", "smart"));
        data.put("069", new Operator("smart", "Smart", "smart"));
        data.put("070", new Operator("smart", "Smart", "smart"));
        data.put("081", new Operator("smart", "Smart", "smart"));
        data.put("086", new Operator("smart", "Smart", "smart"));
        data.put("087", new Operator("smart", "Smart", "smart"));
        data.put("093", new Operator("smart", "Smart", "smart"));
        data.put("096", new Operator("smart", "Smart", "smart"));
        data.put("098", new Operator("smart", "Smart", "smart"));

        return data;
    }


    /**
     * phoneNumber must not be null, as replace is called on it directly. Only '-', ' ', '(', ')'
     * and '+' are removed; any other character is kept in fullNumber.
     */
    public static Operator getOperatorByPhoneNumber(String phoneNumber) {

        final String fullNumber = phoneNumber.replace("-", "")
                .replace(" ", "")
                .replace("(", "")
                .replace(")", "")
                .replace("+", "");

        final int fullNumberLength = fullNumber.length();

        //Illegal number, return null
        if (fullNumberLength < 5) {
            return null;
        }

        final String firstNumber = fullNumber.substring(0, 1);
        final String first3Digit = fullNumber.substring(0, 3);

        String prefix;

        // Local form: "012 345 678" becomes "012345678", and its first three characters "012" are
        // the prefix.
        if (firstNumber.equalsIgnoreCase("0")) {
            prefix = fullNumber.substring(0, 3);
        } else if (first3Digit.equalsIgnoreCase("855")) {
            // The international form needs at least 11 characters: "+855 12 345 678" becomes
            // "85512345678", and characters 3 and 4 give "12", so the prefix is "012"; "855123456"
            // has 9 characters and returns null.
            if (fullNumberLength < 11) {
                return null;
            }
            prefix = "0" + fullNumber.substring(3, 5);
        } else {
            //Illegal number, return null
            return null;
        }

        Log.d(TAG, "number: " + phoneNumber);
        Log.d(TAG, "firstNumber: " + firstNumber);
        Log.d(TAG, "first3Digit: " + first3Digit);
        Log.d(TAG, "prefix: " + prefix);

        // The whole table is built anew for this lookup; a prefix not in it falls through to null.
        Map<String, Operator> operators = getOperators();
        if (operators.containsKey(prefix)) {
            return operators.get(prefix);
        }

        //Nothing match, return null
        return null;
    }

}
