/*
 * Checks MyRequestBody signing. Parameters of mixed types, including a null, become a string map
 * with a sign added, and the caller's own map gains no entry. StringUtils.digest is checked
 * separately; its result is lowercase hex, while the sign is uppercase.
 */
package com.norsaro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norsaro.util.StringUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MyRequestBodyTest {

    /**
     * Expected values are md5sum of "a=1&b=x y&c=null&YOUR_SIGN_PASSWORD", of the key alone and
     * of the UTF-8 bytes of "汽车".
     */
    @Test
    public void signsSortedParametersWithTheKey() {
        Map<String, Object> params = new HashMap<>();
        params.put("b", "x y");
        params.put("c", null);
        params.put("a", 1);

        HashMap<String, String> signed = MyRequestBody.create(params);

        assertEquals("9688A1911DECDFD7E45C2213F71B3E2F", signed.get("sign"));
        assertEquals("1", signed.get("a"));
        assertFalse(params.containsKey("sign"));
        assertEquals("09D0F5738D0209FC9A2EBB77199330AC", MyRequestBody.create().get("sign"));
        assertEquals("b64c41208359c70f8a4997969ae4f337", StringUtils.digest("汽车"));
    }
}
