package com.welvovio.nigmax.core.parser.test;

import java.util.ArrayList;
import java.util.List;

/**
 * What a template's test run reports: its log, the failure details, and which methods passed,
 * failed or were disabled.
 */
public class TestResult {
	public final List<String> log = new ArrayList<>();
	public final List<String> passed = new ArrayList<>();
	public final List<String> failed = new ArrayList<>();
	public final List<String> disabled = new ArrayList<>();

	public void logln(int level, String text) {
		log.add(text);
		System.out.println(text);
	}

	public void logStepProgress() {
		System.out.print('.');
	}

	public void logFailDetails(String reason, String expected) {
		logln(0, reason + " expected: " + expected);
	}

	public void logFailDetails(String reason, String expected, String actual) {
		logln(0, reason + " expected: " + expected + ", actual: " + actual);
	}
}
