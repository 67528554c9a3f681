package com.welvovio.libs.core.parsers;

import com.welvovio.libs.core.api.ContentApi;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.ParserClass;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json2.JSONObject;

/**
 * The app's handle on one installed parser: the engine's parser built from its template, and how the files tab shows
 * its files, as the template's "capabilities", "translation_options", "translation_variant_types" and "video_config"
 * say. A template that says nothing gets seasons drawn when there are several, translations shown, no translation
 * variants, no extra headers and no direct player.
 */
public class Parser implements ContentApi {

    public static class Capabilities {
        /** Seasons are drawn only when there are several; without it, the season level is always drawn. */
        public boolean autoSeasons;
        public boolean hideSingleSeason;
        public boolean seasonsAsEpisodes;
    }

    public static class TranslationOptions {
        public boolean skipTranslations;
    }

    public static class VideoConfig {
        private final HashMap<String, String> headers;
        private final String directPlayer;

        VideoConfig(JSONObject json) {
            HashMap<String, String> map = JSONHelper.getMapSafe(json, "headers");
            headers = map == null ? new HashMap<>() : map;
            directPlayer = JSONHelper.getStringSafe(json, "direct_player");
        }

        /** The headers the web player sends with the site's pages. */
        public HashMap<String, String> getHeaders() {
            return headers;
        }

        /** The player that plays the site's links directly, or null. */
        public String getDirectPlayer() {
            return directPlayer;
        }
    }

    private final ParserClass parserClass;
    private final Capabilities capabilities = new Capabilities();
    private final TranslationOptions translationOptions = new TranslationOptions();
    private final List<String> translationVariantTypes;
    private final VideoConfig videoConfig;

    public Parser(ParserClass parserClass, JSONObject template) {
        this.parserClass = parserClass;
        JSONObject capabilitiesJson = JSONHelper.getObjectSafe(template, "capabilities", new JSONObject("{}"));
        capabilities.autoSeasons = JSONHelper.getBooleanSafe(capabilitiesJson, "auto_seasons", true);
        capabilities.hideSingleSeason = JSONHelper.getBooleanSafe(capabilitiesJson, "hide_single_season", false);
        capabilities.seasonsAsEpisodes = JSONHelper.getBooleanSafe(capabilitiesJson, "seasons_as_episodes", false);
        translationOptions.skipTranslations = JSONHelper.getBooleanSafe(
                JSONHelper.getObjectSafe(template, "translation_options", new JSONObject("{}")), "skip_translations", false);
        String[] variantTypes = JSONHelper.getStringArray(template, "translation_variant_types");
        translationVariantTypes = variantTypes == null ? null : Arrays.asList(variantTypes);
        videoConfig = new VideoConfig(JSONHelper.getObjectSafe(template, "video_config", new JSONObject("{}")));
    }

    /** The engine's parser, which NigmaXApi reads the site with. */
    public ParserClass getParserClass() {
        return parserClass;
    }

    /** The name the user sees: the template's title. */
    public String getName() {
        return parserClass.getTitle();
    }

    @Override
    public String getApiName() {
        return getName();
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public TranslationOptions getTranslationOptions() {
        return translationOptions;
    }

    /** The kinds of translation variants the site offers per episode, or null when it offers none. */
    public List<String> getTranslationVariantTypes() {
        return translationVariantTypes;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }
}
