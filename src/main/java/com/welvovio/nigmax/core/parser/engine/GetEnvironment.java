package com.welvovio.nigmax.core.parser.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables the methods publish for later steps ($url$, $host$, $page$, ...), and the settings
 * prefix of the parser that runs.
 */
public class GetEnvironment {
	public static final GetEnvironment getEnvironment = new GetEnvironment();

	private final Map<String, String> vars = new HashMap<>();
	private String prefPrefix = "";

	public synchronized void setVar(String name, String value) {
		vars.put(name, value);
	}

	public synchronized void setPrefPrefix(String prefix) {
		prefPrefix = prefix;
	}

	/** The text with each $name$ of a known variable replaced by its value. */
	public synchronized String expand(String text) {
		for (Map.Entry<String, String> var : vars.entrySet()) {
			if (var.getValue() != null) text = text.replace("$" + var.getKey() + "$", var.getValue());
		}
		return text;
	}
}
