package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.connectx.Authorization;
import com.welvovio.connectx.Connect;
import com.welvovio.connectx.Request;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.CustomMangaParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * Sign-in to a site: the "values" (those with a "kind" are typed by the user) are posted to "link";
 * the site's answer sets the "session_cookie", which then goes with every request of the parser until
 * logOut() calls "logout_link".
 */
public class AuthorizationComplete implements Authorization {
	public String registration;
	public String logo;
	public String text;
	public List<AuthValue> values = new ArrayList<>();
	private final String link;
	private final String logoutLink;
	private final String sessionCookie;
	private String session;

	public AuthorizationComplete(CustomMangaParser parser, JSONObject json) throws JSONException {
		link = JSONHelper.getStringSafe(json, "link");
		logoutLink = JSONHelper.getStringSafe(json, "logout_link");
		sessionCookie = JSONHelper.getStringSafe(json, "session_cookie");
		registration = JSONHelper.getStringSafe(json, "registration");
		logo = JSONHelper.getStringSafe(json, "logo");
		text = JSONHelper.getStringSafe(json, "text");
		JSONArray array = JSONHelper.getArraySafe(json, "values");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject value = array.getJSONObject(i);
			values.add(new AuthValue(value.getString("name"), value));
		}
	}

	/** True when the site answered with a session. */
	public boolean authorize() throws IOException {
		Request request = Connect.post(link).asChrome().withFollowRedirect(false);
		for (AuthValue value : values) {
			value.commit(request);
		}
		session = request.execute().getSetCookie(sessionCookie);
		return session != null;
	}

	public void logOut() {
		if (session != null && logoutLink != null) {
			try {
				Connect.get(logoutLink).withAuthorization(this).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		session = null;
	}

	@Override
	public boolean isUseCredentials() {
		return session != null;
	}

	@Override
	public void setCredentials(Request request) {
		try {
			request.addCookieParam(sessionCookie, session);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A named form value: typed by the user when it has a kind (login, email, password, ...), or
	 * fixed in the template.
	 */
	public static class AuthValue {
		public final String name;
		public String kind;
		public String label;
		public String hint;
		public String value;

		public AuthValue(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public AuthValue(String name, JSONObject json) {
			this(name, JSONHelper.getStringSafe(json, "value"));
			kind = JSONHelper.getStringSafe(json, "kind");
			label = JSONHelper.getStringSafe(json, "label");
			hint = JSONHelper.getStringSafe(json, "hint");
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/** Adds the value to the request's form data. */
		public void commit(Request request) throws IOException {
			request.addPostParam(name, value);
		}
	}
}
