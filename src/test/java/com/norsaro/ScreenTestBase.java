package com.norsaro;

import com.norsaro.activity.LJFApplication;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.DaoSession;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.dao.LineEndCityHelper;
import com.norsaro.dao.MapCityHelper;
import com.norsaro.dao.MsgHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.dao.ScheduleInfoHelper;
import com.norsaro.dao.StartCityHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Tests through the app's screens: the replacement server runs in this JVM. Robolectric makes a
 * new application and database for every test but keeps the app's static singletons, so the DAO
 * helpers are pointed at the new database's DAOs first, as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Before
    public void rebindDaoHelpers() throws Exception {
        DaoSession session = LJFApplication.getInstance().getDaoSession();
        Object[] helpers = {CitysHelper.getInstance(), EndCityHelper.getInstance(), LineEndCityHelper.getInstance(),
                MapCityHelper.getInstance(), MsgHelper.getInstance(), QueryHistoryHelper.getInstance(),
                ScheduleInfoHelper.getInstance(), StartCityHelper.getInstance()};
        for (Object helper : helpers) {
            for (Field field : helper.getClass().getDeclaredFields()) {
                for (Method getter : DaoSession.class.getMethods()) {
                    if (getter.getParameterCount() == 0 && getter.getReturnType() == field.getType()) {
                        field.setAccessible(true);
                        field.set(helper, getter.invoke(session));
                    }
                }
            }
        }
    }
}
