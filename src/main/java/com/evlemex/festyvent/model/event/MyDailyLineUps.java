/*
 * Pairs a day's date text with its lineups. The list is kept and returned by reference, so changes
 * made to it outside are seen here.
 */
package com.evlemex.festyvent.model.event;

import java.util.ArrayList;

/**
 * The lineups of one day ("yyyy/MM/dd").
 */
public class MyDailyLineUps {

    private String date;
    private ArrayList<Lineup> lineups;

    public MyDailyLineUps(String date, ArrayList<Lineup> lineups) {
        this.date = date;
        this.lineups = lineups;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<Lineup> getLineups() {
        return lineups;
    }
}
