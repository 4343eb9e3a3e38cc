/*
 * Checks that CacheStore writes a value under a name and that a second store opened under the same
 * name reads it back. A plain class goes through loadObject, and a generic list goes through
 * loadGeneric with a Jackson TypeReference. Saving null afterwards makes the next load under that
 * name return null.
 */
package com.norsaro.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.model.QueryCondition;
import com.norsaro.model.StartCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void savedObjectsLoadBackAndNullClears() {
        Context context = RuntimeEnvironment.getApplication();
        // The nested start city gets an id and a name, so the round trip is checked for an object
        // inside the saved one, not only for its flat fields.
        StartCity city = new StartCity(7L);
        city.setName("广州");
        new CacheStore<QueryCondition>(context, "QueryCondition")
                .save(new QueryCondition(city, "广州", "深圳", 9L, "05-01", "周三"));

        // A second store opened under the same name does the load, showing that the name alone
        // locates the saved value.
        QueryCondition loaded = new CacheStore<QueryCondition>(context, "QueryCondition")
                .loadObject(QueryCondition.class);
        assertEquals("广州", loaded.getmStartCity().getName());
        assertEquals(Long.valueOf(7), loaded.getmStartCity().getStartCityId());
        assertEquals("深圳", loaded.getEndcity());
        assertEquals(9L, loaded.getEndcityid());
        assertEquals("周三", loaded.getWeekStr());

        CacheStore<List<String>> keys = new CacheStore<>(context, "CACHEKEYS");
        keys.save(Arrays.asList("a", "b"));
        // The anonymous TypeReference subclass keeps List<String> at run time, which a plain Class
        // argument cannot carry.
        assertEquals(Arrays.asList("a", "b"), keys.loadGeneric(new TypeReference<List<String>>() {
        }));

        // Saving null clears the entry, so a later load under that name returns null rather than
        // the earlier condition.
        new CacheStore<QueryCondition>(context, "QueryCondition").save(null);
        assertNull(new CacheStore<QueryCondition>(context, "QueryCondition").loadObject(QueryCondition.class));
    }
}
