package model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The draw page of a card series: its pictures, draw costs, free draw, the user's diamonds, the
 * series cards and the collection awards (Detail) with their progress.
 */
public class AwardInfo {
    public String seriesId;
    public String seriesName;
    public String ssrImageUrl;
    public String cardImageUrl;
    public List<String> imageUrls = new ArrayList<>();
    public int diamondBalance;
    public int singleCost;
    public int tenCost;
    public boolean freeDraw;
    public String endTime;
    public List<CardBookItem> cards = new ArrayList<>();
    public List<Detail> awards = new ArrayList<>();

    /** A collection award: collect total cards (current so far) of the series to get it. */
    public static class Detail {
        public String name;
        public String description;
        /** Award pictures: second is the picture url. */
        public Pair<String, String>[] images;
        public int current;
        public int total;
        public int type;
    }
}
