/*
 * Copies the "params" object of a configuration JSON into a Hashtable, with every value stored as
 * text.
 */
package com.akamai.amp.parser.config;

import com.akamai.amp.parser.utils.UtilsParser;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class ParamsParser {

    public static final String PARAMS_OBJ_TAG = "params";

    public static Hashtable<String, Object> buildParams(JSONObject root) {
        // Empty, not null, when "params" is missing.
        Hashtable<String, Object> result = new Hashtable<>();
        JSONObject paramsObj = UtilsParser.getObj(PARAMS_OBJ_TAG, root);
        if (paramsObj != null) {
            Iterator<String> names = paramsObj.keys();
            while (names.hasNext()) {
                String name = names.next();
                String value = UtilsParser.getValue(name, paramsObj);
                // Needed because Hashtable throws NullPointerException on a null value, which
                // getValue returns for a JSON null.
                if (value != null) {
                    result.put(name, value);
                }
            }
        }
        return result;
    }
}
