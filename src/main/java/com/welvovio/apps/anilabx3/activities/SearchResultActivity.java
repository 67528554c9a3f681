/*
 * Searches every content parser for the query, one after another, and shows a single flat list in
 * which parser names act as headers above the Movie rows each parser found. Only the first result
 * page is fetched for each parser. A failed search becomes an empty MovieList, and a header is
 * added only for parsers that found something. Tapping a Movie loads its full details through the
 * parser for its service and starts DetailActivity. The search and this load share the progress
 * bar and the empty-text view.
 */
package com.welvovio.apps.anilabx3.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieList;
import com.welvovio.apps.anilabx3.network.NigmaXApi;
import com.welvovio.apps.anilabx3.parsers.ParserManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import defpackage.BaseActivity;

/**
 * A title searched in every installed site parser: what each found, under the parser's name. A result's details are
 * loaded from its site and open in DetailActivity. The title comes in the extra "query" (SearchManager.QUERY).
 */
public class SearchResultActivity extends BaseActivity {

    /**
     * Kept as fields so showMessage and open can reach them outside onCreate.
     */
    private ProgressBar progress;
    private TextView empty;

    /**
     * Puts the query under SearchManager.QUERY, the key onCreate reads back.
     */
    public static void startSearch(Activity activity, View view, String query) {
        activity.startActivity(new Intent(activity, SearchResultActivity.class).putExtra(SearchManager.QUERY, query));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        setTitle(query);
        progress = findViewById(R.id.progress);
        empty = findViewById(R.id.empty);
        // A null or empty query shows the message and sets up neither the adapter nor a search.
        if (TextUtils.isEmpty(query)) {
            showMessage(getString(R.string.search_empty_query));
            return;
        }
        // Rows: each parser's name, then the titles it found
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, new ArrayList<>()) {
            @Override
            public int getViewTypeCount() {
                // Two view types, header (0) and Movie (1), so the list hands getView a
                // convertView only from a row of the same kind; getView reuses convertView without
                // checking its layout.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position) instanceof Movie ? 1 : 0;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabled headers take no taps; the click listener checks the type as well.
                return getItem(position) instanceof Movie;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object row = getItem(position);
                TextView view = (TextView) (convertView != null ? convertView : getLayoutInflater().inflate(
                        row instanceof Movie ? android.R.layout.simple_list_item_1 : R.layout.search_result_header, parent, false));
                // A header row is the parser's name as a String, shown through toString.
                view.setText(row instanceof Movie ? ((Movie) row).getTitle() : row.toString());
                return view;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (adapter.getItem(position) instanceof Movie) open((Movie) adapter.getItem(position));
        });
        // The spinner stays up until every parser has answered, because collectInto emits only
        // once at the end.
        progress.setVisibility(View.VISIBLE);
        // One parser after another, in their order; a site that fails counts as one that found nothing
        Observable.fromIterable(ParserManager.getContentParsers())
                .concatMapSingle(parser -> NigmaXApi.getSearchResult(parser.getParserClass(), 1, query)
                        .onErrorReturnItem(new MovieList())
                        .map(found -> {
                            // For a parser with results, its name comes first and then its movies:
                            // two titles give [name, movie1, movie2]. A parser with none,
                            // including one whose search failed, gives an empty list, so no bare
                            // header appears.
                            List<Object> rows = new ArrayList<>();
                            if (!found.getMovies().isEmpty()) rows.add(parser.getName());
                            rows.addAll(found.getMovies());
                            return rows;
                        }))
                .collectInto(new ArrayList<Object>(), ArrayList::addAll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> {
                    progress.setVisibility(View.GONE);
                    // Rows arrive in parser order because concatMapSingle waits for each search
                    // before it starts the next.
                    adapter.addAll(rows);
                    // If every parser came back empty or failed, the list is empty and the
                    // nothing-found message shows.
                    if (rows.isEmpty()) showMessage(getString(R.string.search_nothing_found, query));
                }, e -> showMessage(getString(R.string.search_nothing_found, query)));
    }

    /**
     * Also hides the spinner, so every path that ends a load can call it.
     */
    private void showMessage(String message) {
        progress.setVisibility(View.GONE);
        empty.setText(message);
        empty.setVisibility(View.VISIBLE);
    }

    private void open(Movie movie) {
        progress.setVisibility(View.VISIBLE);
        // The parser is looked up by the movie's service; its class, the movie's link and its id
        // go to getDetails.
        NigmaXApi.getDetails(ParserManager.getParserByService(movie.getMovieService()).getParserClass(), movie.getMovieLink(), movie.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(details -> {
                    progress.setVisibility(View.GONE);
                    Movie content = details.getMovie();
                    // The loaded details are opened, not the search row, always with in_library
                    // false.
                    startActivity(new Intent(this, DetailActivity.class)
                            .putExtra("content", (Parcelable) content)
                            .putExtra("api_service", content.getMovieService())
                            .putExtra("in_library", false));
                }, e -> {
                    // On failure there is only a toast; the result list stays as it was.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.search_details_failed, Toast.LENGTH_SHORT).show();
                });
    }
}
