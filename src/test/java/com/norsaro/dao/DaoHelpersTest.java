/*
 * Exercises the DAO helper singletons against the app's database. Start, line-end and map cities
 * are added in bulk, then looked up by first letter, typed text, id and name. Query history is
 * added with a repeated route to show that the repeat is merged rather than appended, both for
 * id-based and name-based history. A schedule list filtered by station is checked to keep its
 * start date.
 */
package com.norsaro.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norsaro.model.LineEndCity;
import com.norsaro.model.MapCity;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;

import org.junit.Test;
import com.norsaro.ScreenTestBase;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Runs the helpers over the database LJFApplication opens.
 */
public class DaoHelpersTest extends ScreenTestBase {

    /**
     * Builds a start city from id, name, full pinyin and first letter, which are the fields the
     * letter and text lookups read.
     */
    private static StartCity startCity(long id, String name, String pinyin, String shoupin) {
        StartCity city = new StartCity(id);
        city.setName(name);
        city.setPinyin(pinyin);
        city.setShoupin(shoupin);
        return city;
    }

    @Test
    public void citiesAreFoundByCityAndLetter() {
        StartCityHelper starts = StartCityHelper.getInstance();
        starts.addAll(Arrays.asList(startCity(1, "北京", "beijing", "B"), startCity(2, "广州", "guangzhou", "G"),
                startCity(3, "包头", "baotou", "B")));
        // Two of the three cities carry B, yet the letter list holds B only once.
        assertEquals(Arrays.asList("B", "G"), starts.getShouPinList());
        // Lower-case b matches the two cities whose pinyin starts with b, 北京 and 包头, but not 广州.
        assertEquals(2, starts.getListByStr("b").size());
        assertEquals("广州", starts.getModelByCityId(2L).getName());
        // A name that was never added gives null rather than throwing.
        assertNull(starts.getModelByCityName("深圳"));

        LineEndCityHelper lines = LineEndCityHelper.getInstance();
        lines.addAll(Arrays.asList(new LineEndCity(null, "广州", "深圳", "shenzhen", "S", "sz", 2),
                new LineEndCity(null, "广州", "珠海", "zhuhai", "Z", "zh", 2),
                new LineEndCity(null, "深圳", "珠海", "zhuhai", "Z", "zh", 2)));
        // Only lines starting at 广州 count, so two of the three are returned and the 深圳 to 珠海 line
        // is left out.
        assertEquals(2, lines.getListByStartCity("广州").size());
        assertEquals(Arrays.asList("S", "Z"), lines.getShouPinListByStartCity("广州"));
        // The search takes both the typed text and the start city, so here it looks only among
        // lines from 深圳.
        assertEquals("珠海", lines.getListByStr("zh", "深圳").get(0).getEndCityName());

        MapCityHelper maps = MapCityHelper.getInstance();
        maps.addAll(Arrays.asList(new MapCity(null, "上海", "S", "shanghai", "1"),
                new MapCity(null, "杭州", "H", "hangzhou", "1")));
        // The cities were added as S then H, yet the letters come back as H, S, so this list is
        // sorted.
        assertEquals(Arrays.asList("H", "S"), maps.getShouPinList());
        // Of the two map cities, shang is a pinyin prefix of shanghai only.
        assertEquals("上海", maps.getListByStr("shang").get(0).getName());
    }

    @Test
    public void aRepeatedQueryBecomesTheLatest() {
        QueryHistoryHelper history = QueryHistoryHelper.getInstance();
        history.add(new QueryHistory(1L, "广州", 2L, "深圳", new Date(1000), 30, 0));
        history.add(new QueryHistory(1L, "广州", 3L, "珠海", new Date(2000), 30, 0));
        // The third add repeats the 广州 to 深圳 route of the first, with a later date.
        history.add(new QueryHistory(1L, "广州", 2L, "深圳", new Date(3000), 30, 0));

        QueryHistory latest = history.getModelByLatest();
        assertEquals("深圳", latest.getEndcity());
        assertEquals(Integer.valueOf(1), latest.getCount());
        // The repeat replaces the first entry instead of adding a third, so two entries remain and
        // the latest reports a count of 1.
        assertEquals(2, history.getList().size());

        history.addByCityLine(new QueryHistory("广州", "佛山", new Date(1000), 30, 2));
        history.addByCityLine(new QueryHistory("广州", "中山", new Date(2000), 30, 2));
        // The same repeat rule holds for history added by city names alone: 佛山 added again at 3000
        // becomes the latest for line type 2.
        history.addByCityLine(new QueryHistory("广州", "佛山", new Date(3000), 30, 2));
        assertEquals("佛山", history.getModelByLineLatest(2).getEndcity());
    }

    @Test
    public void filteredSchedulesKeepTheirStartDate() {
        ScheduleInfo info = new ScheduleInfo();
        info.setStartDate("2024-05-01");
        info.setStartTime("08:30");
        info.setStartStationName("天河站");
        ScheduleInfoHelper schedules = ScheduleInfoHelper.getInstance();
        schedules.addAll(Arrays.asList(info));

        // Only the station filter is set. The nulls leave the other two filters open, so the one
        // stored schedule still matches.
        List<ScheduleInfo> filtered = schedules.getList(null, "天河站", null);
        // The schedule that comes back from filtering must still carry 2024-05-01.
        assertEquals("2024-05-01", filtered.get(0).getStartDate());
    }
}
