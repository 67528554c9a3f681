package com.welvovio.nigmax.core.parser;

/**
 * Manga parsers includes types of content.
 * 
 */
public enum ParserContentType {

	/**
	 * Constant order differs from ParserType, so ordinals of the two enums don't correspond.
	 */
	UNKNOWN,
	ANIME,
	DORAMA,
	MOVIES_TV,
	PORN,
	MANGA,
	COMICS,
	CARTOON,
	LIGHT_NOVELS,
	HENTAI,
	HENTAI_ANIME,
	HENTAI_MANGA,
	YAOI

}
