package com.cyveto.baonovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveto.baonovel.room.AdConfigurationBean;
import com.cyveto.baonovel.room.AdWatchBean;
import com.cyveto.baonovel.room.AdWatchDao;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.start.api.bean.Des3Bean;
import com.cyveto.baonovel.start.api.bean.NovelConfigurationResponse;
import com.cyveto.baonovel.utils.CommonExtKt;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import com.cyveto.baonovel.utils.retrofit.RetrofitApi;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;

/** The rules the ad gates and the server payloads rest on. */
public class AdRulesTest extends AppTestBase {

    private static AdConfigurationBean ad(String start, String end, String from, String to) {
        AdConfigurationBean bean = new AdConfigurationBean();
        bean.setStart_time(start);
        bean.setEnd_time(end);
        bean.setStart_effect_time(from);
        bean.setEnd_effect_time(to);
        return bean;
    }

    private static String at(long offsetMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    public void adTimeWindowHoldsDatesAndDailyHours() {
        long hour = 3600_000L;
        String day = "yyyy-MM-dd HH:mm:ss", time = "HH:mm:ss";
        assertTrue(CommonExtKt.isScopeTime(ad("", "", "", "")));
        assertTrue(CommonExtKt.isScopeTime(ad(at(-hour, day), at(hour, day), at(-hour, time), at(hour, time))));
        assertFalse("ended", CommonExtKt.isScopeTime(ad(at(-2 * hour, day), at(-hour, day), "", "")));
        assertFalse("not begun", CommonExtKt.isScopeTime(ad(at(hour, day), "", "", "")));
        assertFalse("outside the daily hours", CommonExtKt.isScopeTime(ad("", "", at(hour, time), at(2 * hour, time))));
        assertFalse("unreadable", CommonExtKt.isScopeTime(ad("soon", "", "", "")));
    }

    @Test
    public void displayCapCountsShowsUntilReached() {
        AdWatchDao dao = BookDatabase.Companion.getBookDatabase().adWatchDao();
        AdWatchBean watch = new AdWatchBean();
        watch.setPosition("splash");
        watch.setAd_key("k1");
        watch.setDisplay_num(2);
        dao.insertAdWatch(watch);
        assertFalse(CommonExtKt.isAdBeyondNum("k1", "splash", Collections.singletonList(watch), dao));
        assertFalse(CommonExtKt.isAdBeyondNum("k1", "splash", Collections.singletonList(watch), dao));
        assertTrue(CommonExtKt.isAdBeyondNum("k1", "splash", Collections.singletonList(watch), dao));
        assertEquals(2, dao.getAllAdWatch().get(0).getAd_display_num());
        assertFalse("another position has its own count", CommonExtKt.isAdBeyondNum("k1", "reward", Collections.singletonList(watch), dao));
    }

    @Test
    public void des3PayloadFromTheStandInDecodes() {
        String url = HttpConfigKt.getBASE_FILE_URL() + "zyxs/v2/conf/init-bigelansejdxs-1.0.0-official.json";
        Des3Bean bean = RetrofitApi.INSTANCE.getSTART_API().getNovelConfiguration(url).blockingGet();
        assertEquals(0, bean.getCode());
        NovelConfigurationResponse conf = (NovelConfigurationResponse) CommonExtKt.decodeResponse(bean, NovelConfigurationResponse.class);
        assertTrue(conf.getHost_main(), (conf.getHost_main() + "/").equals(HttpConfigKt.getBASE_URL()));
    }
}
