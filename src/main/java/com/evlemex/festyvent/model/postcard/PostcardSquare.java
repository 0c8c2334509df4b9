/*
 * Holds a postcard square's image, text and colour strings, set once in the constructor and never
 * changed.
 */
package com.evlemex.festyvent.model.postcard;

public class PostcardSquare {

    private String image;
    private String text;
    private String color;

    public PostcardSquare(String image, String text, String color) {
        this.image = image;
        this.text = text;
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        // A null or empty colour falls back to a fixed default colour string.
        if(color != null && !color.equals("")) {
            return color;
        }
        return "#f71c54";
    }
}
