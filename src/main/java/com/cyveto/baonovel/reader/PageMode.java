/*
 * Enumerates the five page-turn modes the reader can use.
 */
package com.cyveto.baonovel.reader;

public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
