/*
 * Parses one JSON config written with single-quoted keys into an author, a search filter and a
 * genre filter. The author and search parts go through factory methods that read a JSONObject,
 * while the genres are read by Gson into a Filter. The assertions cover filter sorting, dropping
 * of entries with empty values, form data entries, path building, and exclusion prefixes.
 */
package com.welvovio.nephila.core.items.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welvovio.nephila.core.items.model.filters.BaseFilter;
import com.welvovio.nephila.core.items.model.filters.Filter;
import com.welvovio.nephila.core.items.model.filters.FilterValues;

import defpackage.ChoiceMode;
import defpackage.FormData;

import java.util.ArrayList;
import java.util.List;

import org.json2.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserConfigTest {

    private static final String CONFIG = "{'author': {'name': 'Mika', 'email': 'mika@example.org', 'allow_contact': false},"
            + " 'search': {'link': '/catalog', 'method': 'POST',"
            + "  'filters': [{'n_v': 'Drama'}, {'name': 'Episode 10', 'value': '10'}, {'name': 'Action', 'value': '1'},"
            + "   {'name': 'Episode 2', 'value': '2'}, {'name': 'Empty', 'value': ''}],"
            + "  'form_data': {'do': 'search', 'query': {'value': '$query$', 'kind': 'text'}, 'page': 1}},"
            + " 'genres': {'path_prefix': 'genre-', 'path_sufix': '/', 'choice_mode': 'multiple_exclude',"
            + "  'is_sort_values': true, 'is_exclude_first_from_sort': true, 'values': [{'name': 'All', 'value': ''},"
            + "   {'name': 'Romance', 'value': '7', 'ex_prfx': '-'}, {'name': 'Comedy', 'value': 'multiple'}]},"
            + " 'empty': {'form_data': {}}}";

    @Test
    public void readsTheAuthorAndTheFiltersWithTheirValuesAndFormData() {
        JSONObject root = new JSONObject(CONFIG);
        // createAuthor takes any Object; below, a plain string instead of an object gives null.
        ParserAuthor author = ParserAuthor.createAuthor(root.opt("author"));
        assertEquals("Mika", author.getName());
        assertEquals("mika@example.org", author.getEmail());
        assertFalse(author.isAllowContact());
        assertNull(ParserAuthor.createAuthor("Mika"));

        BaseFilter search = BaseFilter.createFilters(root, "search");
        assertEquals("/catalog", search.getFilterLink());
        assertEquals("POST", search.getRequestType());
        // The filter given only as 'n_v' uses that text as both name and value. The entry with an
        // empty value is dropped. Names are in natural order, so "Episode 2" comes before "Episode
        // 10".
        assertEquals("{Action=1, Drama=Drama, Episode 2=2, Episode 10=10}", search.getFilters().toString());
        List<FormData.Entry> formData = search.getFormData();
        // The three form_data keys give only two entries; the numeric 'page' gives none.
        assertEquals(2, formData.size());
        assertEquals("search", formData.get(0).getValue());
        assertEquals("$query$", formData.get(1).getValue());
        assertEquals("text", formData.get(1).kind);
        // A section that is missing gives null, unlike the empty section below.
        assertNull(BaseFilter.createFilters(root, "missing"));
        // An empty form_data gives an empty list, and no filters an empty map
        BaseFilter empty = BaseFilter.createFilters(root, "empty");
        assertTrue(empty.getFormData().isEmpty());
        assertTrue(empty.getFilters().isEmpty());
        // The request type falls back to GET when 'method' is absent.
        assertEquals("GET", empty.getRequestType());

        // Gson reads the genres from the string form of the org.json2 object.
        Filter genres = new Gson().fromJson(root.get("genres").toString(), Filter.class);
        // The 'multiple_exclude' choice mode turns on both exclusion and multiple choice.
        assertTrue(genres.isSupportsExcludeChoice() && genres.isSupportsMultipleChoice());
        // The path is built as prefix, then value, then suffix: 'genre-' + 'romance' + '/'.
        assertEquals("genre-romance/", genres.getPathValue("romance"));
        List<String> names = new ArrayList<>();
        for (FilterValues value : genres.getValues()) names.add(value.getName());
        // Sorting leaves "All" first because of is_exclude_first_from_sort and orders the rest by
        // name.
        assertEquals(List.of("All", "Comedy", "Romance"), names);
        FilterValues romance = genres.getValues().get(2);
        romance.setExclude(true);
        // Marking the value as excluded puts its ex_prfx '-' in front of '7'.
        assertEquals("-7", romance.getValue());
        // Only Comedy is passed in, and its value 'multiple' maps to ChoiceMode.MULTIPLE; SINGLE
        // is passed as the fallback.
        assertEquals(ChoiceMode.MULTIPLE, FilterValues.getEnumValue(genres.getValues().subList(1, 2), ChoiceMode.class, ChoiceMode.SINGLE));
    }
}
