package com.welvovio.nigmax.core.parser;

/**
 * Parser driven by an anime JSON template, beside CustomMangaParser.
 */
public class CustomAnimeParser extends ParserClass {

	public CustomAnimeParser(String title, String directoryName, String host, long parserId, int version) {
		super(title, directoryName, host, parserId, version);
	}
}
