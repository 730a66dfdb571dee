/*
 * Holds the lines of one laid-out page with its position, chapter and title; getLines hands back
 * the page's own list, not a copy.
 */
package com.cyveto.baonovel.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a chapter. The first titleLines lines are the chapter title; a line that ends a
 * paragraph ends with "\n".
 */
public class TxtPage {
    public int position;
    public String chapterId;
    public String title;
    public int titleLines;
    List<String> lines = new ArrayList<>();

    public List<String> getLines() {
        return lines;
    }
}
