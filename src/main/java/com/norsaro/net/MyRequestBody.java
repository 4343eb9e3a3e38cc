/*
 * Turns a parameter map into string form fields and adds a "sign" entry. The entry is an
 * upper-cased digest of all pairs sorted by key and joined with a fixed password.
 */
package com.norsaro.net;

import com.norsaro.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRequestBody {

    private static final String PUBLICPASSWORD = "YOUR_SIGN_PASSWORD";

    /**
     * Returns a signed copy of the caller's map, each value as text. A "sign" entry already
     * present is hashed with the rest and then overwritten.
     */
    public static HashMap<String, String> create(Map<?, ?> params) {
        if (null != params) {
            HashMap<String, String> map = new HashMap<>();
            // Keys are cast to String, so a non-String key throws ClassCastException, and a null
            // value becomes the text "null".
            params.forEach((key, value) -> map.put((String) key, String.valueOf(value)));
            map.put("sign", getSignature(map, PUBLICPASSWORD));
            return map;
        } else {
            HashMap<String, String> map = new HashMap<>();
            // With no parameters, the signed text is just the password.
            map.put("sign", getSignature(map, PUBLICPASSWORD));
            return map;
        }
    }


    public static HashMap<String, String> create() {
        return create(null);
    }

    /**
     * 按键名排序拼接参数，追加密钥后取摘要并转为大写
     */
    public static String getSignature(Map<String, String> params, String secretkey) {
        String signString = "";

        List<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {

                // Sorting by key makes the signature independent of HashMap iteration order.
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        for (Map.Entry<String, String> pair : list) {
            // Example: {b=2, a=1} gives "a=1&b=2&" before the key is appended.
            signString = signString + pair.getKey() + "=" + pair.getValue() + "&";
        }
        signString = signString + secretkey;

        return StringUtils.digest(signString).toUpperCase();
    }


}
