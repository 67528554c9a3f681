package com.welvovio.nigmax.core.parser.helpers;

import com.welvovio.nigmax.core.parser.ParserClass;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A guard page that a site shows instead of the content. The app registers a resolver for the marks
 * of each guard it can get past.
 */
public class AntiDDoS {
	private static final Map<String, AntiDDoS> resolvers = new LinkedHashMap<>();

	public static synchronized void register(AntiDDoS resolver, String... marks) {
		for (String mark : marks) resolvers.put(mark, resolver);
	}

	/** The resolver of the first registered mark that the page holds, or null. */
	public static synchronized AntiDDoS getResolverIfPresent(StringBuilder page) {
		if (page == null) return null;
		for (Map.Entry<String, AntiDDoS> resolver : resolvers.entrySet()) {
			if (page.indexOf(resolver.getKey()) >= 0) return resolver.getValue();
		}
		return null;
	}

	/** True when the guard was passed and the page can be asked for again. */
	public boolean resolve(String url, String html, ParserClass parser) {
		return false;
	}
}
