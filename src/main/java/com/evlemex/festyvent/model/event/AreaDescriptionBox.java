/*
 * Rectangle whose coordinates are stored as strings and parsed again on every read, with null or
 * empty text read as 0.
 */
package com.evlemex.festyvent.model.event;

public class AreaDescriptionBox {
    String x, y, width, height;

    /**
     * Integer.parseInt throws NumberFormatException for text that is not an integer, for example
     * "12.5".
     */
    private int dealWithNumber(String number){
        if(number != null && !number.equals(""))
            return Integer.parseInt(number);
        else
            return 0;
    }

    public int getX() {
        return dealWithNumber(x);
    }

    public int getY() {
        return dealWithNumber(y);
    }

    public int getWidth() {
        return dealWithNumber(width);
    }

    public int getHeight() {
        return dealWithNumber(height);
    }

    /**
     * Uses strict bounds, so a point on an edge is outside: with x=0 and width=10, only 1 to 9
     * pass.
     */
    public boolean inBox(int x, int y){
        return (x > this.getX() && x < this.getX()+ this.getWidth() && y > this.getY() && y < this.getY() + this.getHeight());
    }
}
