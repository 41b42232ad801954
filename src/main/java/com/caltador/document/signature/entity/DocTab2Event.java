/*
 * Carries one formatting choice from a text or date tab to whoever applies it. Each static factory
 * sets the tag and only the matching field, and the other fields keep their Java defaults (0 or
 * null). A receiver should check getTag before reading a value, because a 0 or null from an
 * unrelated getter does not mean "unset".
 */
package com.caltador.document.signature.entity;

import android.graphics.Typeface;

/**
 * A choice made in a text or date tab, tagged FONT, SIZE, COLOR, STYLE or FORMAT; only the value
 * of its tag is set.
 */
public class DocTab2Event {

    private final String tag;
    private Typeface textFont;
    private float textSize;
    private int textColor;
    private int textStyle;
    private String pattern;

    /**
     * The constructor is private, so every event is built through a factory and always has a tag.
     */
    private DocTab2Event(String tag) {
        this.tag = tag;
    }

    public static DocTab2Event fontEvent(Typeface textFont) {
        DocTab2Event event = new DocTab2Event("FONT");
        event.textFont = textFont;
        return event;
    }

    public static DocTab2Event sizeEvent(float textSize) {
        DocTab2Event event = new DocTab2Event("SIZE");
        event.textSize = textSize;
        return event;
    }

    public static DocTab2Event colorEvent(int textColor) {
        DocTab2Event event = new DocTab2Event("COLOR");
        event.textColor = textColor;
        return event;
    }

    /**
     * 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public static DocTab2Event styleEvent(int textStyle) {
        // The int uses the same numbering as Typeface styles: 0 normal, 1 bold, 2 italic, 3 bold
        // italic.
        DocTab2Event event = new DocTab2Event("STYLE");
        event.textStyle = textStyle;
        return event;
    }

    public static DocTab2Event formatEvent(String pattern) {
        DocTab2Event event = new DocTab2Event("FORMAT");
        event.pattern = pattern;
        return event;
    }

    public String getTag() {
        return tag;
    }

    public Typeface getTextFont() {
        return textFont;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public String getPattern() {
        return pattern;
    }
}
