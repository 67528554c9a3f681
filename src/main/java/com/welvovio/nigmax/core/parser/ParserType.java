package com.welvovio.nigmax.core.parser;

/**
 * Manga parsers includes types of content.
 * 
 */
public enum ParserType {

	/**
	 * Every constant but SERVICES has a same-named ParserContentType constant.
	 */
	UNKNOWN,
	ANIME,
	MANGA,
	COMICS,
	CARTOON,
	LIGHT_NOVELS,
	DORAMA,
	MOVIES_TV,
	HENTAI,
	HENTAI_ANIME,
	HENTAI_MANGA,
	YAOI,
	PORN,
	SERVICES;

}
