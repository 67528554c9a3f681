package com.welvovio.nigmax.core.parser;

/**
 * Parser of a video host ("content service"), driven by its JSON template.
 */
public class ContentServiceParser extends ParserClass {

	public ContentServiceParser(String title, String directoryName, String host, long parserId, int version) {
		super(title, directoryName, host, parserId, version);
	}
}
