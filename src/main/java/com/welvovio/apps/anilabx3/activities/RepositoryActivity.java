/*
 * Lists parser templates fetched from a remote index and installs the one the user taps. onCreate
 * fetches the index on an io thread, keeps only service entries when hide_catalogs is set, and
 * fills the adapter. Each row's second line checks on every redraw whether the template's file
 * exists. install downloads the template into that same file path, reloads all parsers, then
 * redraws the rows so the mark updates. load and templateFile are shared by both paths: every
 * fetch is the base address plus a path, and each entry maps to exactly one file.
 */
package com.welvovio.apps.anilabx3.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.apps.anilabx3.parsers.ParserManager;
import com.welvovio.connectx.Connect;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.ParserType;
import com.welvovio.nigmax.core.utils.GUFiles;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json2.JSONArray;
import org.json2.JSONObject;

import defpackage.BaseActivity;

/**
 * The parsers the repository offers, each marked as installed or not. A tap installs one: its template is downloaded
 * into the parser folder of its engine, and ParserManager then has it. With the extra "hide_catalogs", only the video
 * hosts are offered. The repository's address is the setting "parsers_repository"; it answers
 * {"templates": [{"name", "title", "type"}]}, type being the engine (anime, manga, services), and hands out each
 * template at its address followed by the name.
 */
public class RepositoryActivity extends BaseActivity {

    /**
     * Preference key whose value, when set, replaces REPOSITORY_URL as the base address.
     */
    public static final String REPOSITORY_SETTING = "parsers_repository";
    /** The parser catalog that the engine names. */
    public static final String REPOSITORY_URL = "http://catalogs.parserhost.example/proto/";

    /**
     * Holds the raw JSON entries; rows and installs read title, type and name straight from them.
     */
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.action_parsers);
        // simple_list_item_2 has two text views; text1 is the field the default getView fills, and
        // getView below then overwrites both.
        adapter = new ArrayAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The installed mark is a file-existence check made on every redraw, so
                // notifyDataSetChanged after an install is enough to refresh it.
                JSONObject template = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(JSONHelper.getStringSafe(template, "title"));
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        templateFile(template).exists() ? R.string.repository_installed : R.string.repository_not_installed);
                return view;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> install(adapter.getItem(position)));
        ProgressBar progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        boolean hideCatalogs = getIntent().getBooleanExtra("hide_catalogs", false);
        // Runs on an io thread; load("") fetches the index from the base address itself.
        Single.fromCallable(() -> {
            JSONArray templates = JSONHelper.getArraySafe(new JSONObject(load("").toString()), "templates");
            List<JSONObject> offered = new ArrayList<>();
            // The null check lets an index with no templates array give an empty list instead of
            // failing.
            for (int i = 0; templates != null && i < templates.length(); i++) {
                JSONObject template = templates.getJSONObject(i);
                // With hideCatalogs, only entries whose type equals SERVICES ignoring case pass:
                // type "services" is kept and "anime" is dropped. Without the flag every entry
                // passes.
                if (!hideCatalogs || ParserType.SERVICES.name().equalsIgnoreCase(JSONHelper.getStringSafe(template, "type"))) {
                    offered.add(template);
                }
            }
            return offered;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(templates -> {
            progress.setVisibility(View.GONE);
            adapter.addAll(templates);
        }, e -> {
            progress.setVisibility(View.GONE);
            TextView empty = findViewById(R.id.empty);
            empty.setText(R.string.repository_error);
            empty.setVisibility(View.VISIBLE);
        });
    }

    /** The text at the repository's address followed by path; an error answer throws. */
    private static StringBuilder load(String path) throws IOException {
        // The base and path are joined by plain concatenation, so a stored address needs a
        // trailing slash for template names to land below it, as REPOSITORY_URL has.
        String url = AniLabXApplication.prefs.getString(REPOSITORY_SETTING, REPOSITORY_URL) + path;
        StringBuilder text = Connect.get(url).execute().asStringIfOk();
        // Turning a null text into an IOException sends callers inside fromCallable to their error
        // handlers instead of parsing null.
        if (text == null) throw new IOException("No answer from " + url);
        return text;
    }

    /**
     * The path comes only from the entry's type and name, so the file that install writes is the
     * same one the row's mark checks.
     */
    private static File templateFile(JSONObject template) {
        return new File(StorageHelper.getParserDirByType(JSONHelper.getStringSafe(template, "type")),
                JSONHelper.getStringSafe(template, "name"));
    }

    private void install(JSONObject template) {
        String title = JSONHelper.getStringSafe(template, "title");
        Single.fromCallable(() -> {
            // Writes the downloaded text into the template's file, then reloads the parsers; both
            // steps run on the io thread, and a failure in either reaches the failure toast.
            GUFiles.saveToFile(templateFile(template), load(JSONHelper.getStringSafe(template, "name")), true);
            return ParserManager.loadParsers();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(parsers -> {
            // The redraw reruns the file check, so the row now shows as installed.
            adapter.notifyDataSetChanged();
            Toast.makeText(this, getString(R.string.repository_install_done, title), Toast.LENGTH_SHORT).show();
        }, e -> Toast.makeText(this, getString(R.string.repository_install_failed, title), Toast.LENGTH_SHORT).show());
    }
}
