package com.welvovio.nigmax.core.parser.test;

import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.engine.BasicCompleteMethod;

import org.json2.JSONArray;
import org.json2.JSONObject;

/**
 * Runs the template's "test" entries: each names its method in "proc" and holds that method's test
 * values and "assert".
 */
public class CustomMangaParserTest {
	private final CustomMangaParser parser;
	private final JSONArray tests;

	public CustomMangaParserTest(CustomMangaParser parser, JSONArray tests) {
		this.parser = parser;
		this.tests = tests;
	}

	/** True when no entry failed. */
	public boolean run(TestResult result) {
		for (int i = 0; i < tests.length(); i++) {
			JSONObject test = tests.getJSONObject(i);
			String proc = test.getString("proc");
			BasicCompleteMethod method = parser.getCompleteMethod(proc);
			char code = '\0';
			if (method == null) {
				result.logln(0, "Unknown method: " + proc);
			} else {
				method.begin();
				code = method.test(result, test);
				method.end();
			}
			(code == '\u0001' ? result.passed : code == '\u0002' ? result.disabled : result.failed).add(proc);
			result.logln(1, proc + (code == '\u0001' ? ": passed" : code == '\u0002' ? ": disabled" : ": FAILED"));
		}
		return result.failed.isEmpty();
	}
}
