/*
 * One static field, null until some code assigns a chapter URL to it.
 */
package com.nornedex.comics.browser.catagolue;

/**
 * The chapter last opened in the reader, shared between the reader, its bottom menu and the
 * catalogue page, so that "continue" on the catalogue opens the chapter last read.
 */
public class BrowseState {
	public static String currentChapterUrl;
}
