package com.example.dengxiaoqing.hydrologyweather.Activity;

import static org.junit.Assert.assertEquals;

import com.example.dengxiaoqing.hydrologyweather.Model.siteRainModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rainfall column of the statistics table sorts by the number, not by the text. */
public class SiteCountSortTest {

    private static List<siteRainModel> rains(String... sums) {
        List<siteRainModel> list = new ArrayList<>();
        for (String sum : sums) {
            siteRainModel model = new siteRainModel();
            model.setSumYl(sum);
            list.add(model);
        }
        return list;
    }

    private static List<String> sums(List<siteRainModel> list) {
        List<String> out = new ArrayList<>();
        for (siteRainModel model : list) {
            out.add(model.getSumYl());
        }
        return out;
    }

    @Test
    public void ascendingAndDescendingCompareTheRainAsNumbers() {
        List<siteRainModel> list = rains("10", "2.5", "0.0", "2.5", "100.1");
        Collections.sort(list, new SiteCountFragmentO());
        assertEquals(Arrays.asList("0.0", "2.5", "2.5", "10", "100.1"), sums(list));
        Collections.sort(list, new SiteCountFragmentP());
        assertEquals(Arrays.asList("100.1", "10", "2.5", "2.5", "0.0"), sums(list));
    }
}
