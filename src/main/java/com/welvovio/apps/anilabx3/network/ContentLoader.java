package com.welvovio.apps.anilabx3.network;

import android.app.Activity;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.models.Episode;
import com.welvovio.apps.anilabx3.models.ParseLink;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.TranslationVariant;
import com.welvovio.libs.core.parsers.Parser;
import com.welvovio.nigmax.core.items.BaseItemFabric;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.EpisodeItem;
import com.welvovio.nigmax.core.parser.engine.ContentServiceComplete;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import io.reactivex.Single;

import org.apache.commons.lang3.EnumUtils;

/**
 * Joins the files tab to the parser engine: a title's seasons, a season's translations, a translation's episodes,
 * an episode's video host and the host's video links, each read through NigmaXApi with the installed parser.
 */
public class ContentLoader {

    private static final ContentLoader instance = new ContentLoader();

    public static ContentLoader getInstance() {
        return instance;
    }

    /** Every season of the title's page, with the translations and episodes the page shows. */
    public Single<ArrayList<Season>> getSeasons(String url, Parser parser) {
        return NigmaXApi.getAnimeFiles(parser.getParserClass(), url).map(seasons -> withContentLinks(seasons, parser));
    }

    /** The season at that index with its translations, read from its page, in place in the list. */
    public Single<ArrayList<Season>> getSeasonContent(ArrayList<Season> seasons, int season, String seasonLink, Parser parser) {
        return NigmaXApi.getTranslationsFromSeason(seasons, season, seasonLink, parser.getParserClass())
                .map(loaded -> withContentLinks(loaded, parser));
    }

    /** The translation at those indexes with its episodes, read from its page, in place in the list. */
    public Single<ArrayList<Season>> getTranslationContent(ArrayList<Season> seasons, int season, int translation,
                                                           String link, Parser parser) {
        return NigmaXApi.getFilesFromTranslation(seasons, season, translation, link, parser.getParserClass())
                .map(loaded -> withContentLinks(loaded, parser));
    }

    /**
     * A parser that offers translation variants reads them from the episode's own page, so that page is the
     * episode's content link; other parsers first find the video host on it.
     */
    private static ArrayList<Season> withContentLinks(ArrayList<Season> seasons, Parser parser) {
        for (Season season : seasons) {
            for (Translation translation : season.getTranslations()) {
                for (ArrayList<Episode> row : translation.getEpisodes()) {
                    for (Episode episode : row) episode.setContentLink(parser.getTranslationVariantTypes() != null);
                }
            }
        }
        return seasons;
    }

    /** The video host's page that the episode's page plays. */
    public Single<String> getContentLink(Parser parser, String episodeLink) {
        return NigmaXApi.getAnimeContentLink(parser.getParserClass(), episodeLink);
    }

    /** The video host's page parsed by its parser: the video links and the headers they want. */
    public Single<ParseLink> getParseLink(Activity activity, String link, Parser parser, Parser videoParser,
                                          ContentServiceComplete.Callback callback) {
        return NigmaXApi.getContentServiceLink(activity, link, parser.getParserClass(), videoParser.getParserClass(), callback);
    }

    /**
     * The translations that the episode's page offers, by kind (in the kinds' order) and in the page's order, each
     * with its author and its video host's page. Blocks: call it off the main thread.
     */
    public TreeMap<TranslationVariant.TranslationType, List<TranslationVariant>> getTranslationVariants(String url, Parser parser) {
        BaseEpisodeItem episode = BaseItemFabric.makeAnimeItem(parser.getParserClass()).createEpisodeItem();
        TreeMap<TranslationVariant.TranslationType, List<TranslationVariant>> variants = new TreeMap<>();
        if (!parser.getParserClass().getEpisodeComplete(episode, url)) throw new IllegalStateException("no video on " + url);
        for (EpisodeItem item : episode.getEpisodes()) {
            TranslationVariant variant = new TranslationVariant();
            variant.setAuthor(item.getTranslator() != null && !item.getTranslator().isEmpty() ? item.getTranslator()
                    : AniLabXApplication.getContext().getString(R.string.translation_type_unknown));
            variant.setOriginalUrl(item.getLink());
            TranslationVariant.TranslationType type = EnumUtils.getEnum(TranslationVariant.TranslationType.class,
                    String.valueOf(item.getTranslationType()).toUpperCase(Locale.ROOT), TranslationVariant.TranslationType.UNKNOWN);
            variants.computeIfAbsent(type, key -> new ArrayList<>()).add(variant);
        }
        return variants;
    }
}
