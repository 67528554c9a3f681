package com.welvovio.apps.anilabx3.parsers;

import android.util.Log;

import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.libs.core.parsers.Parser;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.ContentServiceParser;
import com.welvovio.nigmax.core.parser.CustomAnimeParser;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.ParserClass;
import com.welvovio.nigmax.core.parser.ParserType;
import com.welvovio.nigmax.core.utils.GULinks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json2.JSONObject;

/**
 * The installed parsers: the templates in StorageHelper's parser folder of each engine (anime, manga, and the video
 * hosts' "services"), loaded through the engine. They are read at the first call, and again after an install.
 */
public class ParserManager {

    private static final String TAG = "AniLabX/ParserManager";
    /** The engines; each keeps its templates in getParserDirByType(its name in lower case). */
    private static final ParserType[] TYPES = {ParserType.ANIME, ParserType.MANGA, ParserType.SERVICES};

    private static List<Parser> parsers;

    /** Reads every installed template again; a file that is no template is left out. */
    public static synchronized List<Parser> loadParsers() {
        List<Parser> loaded = new ArrayList<>();
        for (ParserType type : TYPES) {
            File[] files = new File(StorageHelper.getParserDirByType(type.name().toLowerCase())).listFiles();
            if (files == null) continue;
            Arrays.sort(files);
            for (File file : files) {
                try {
                    JSONObject template = JSONHelper.fromFile(file);
                    if (template == null) continue;
                    ParserClass parser = type == ParserType.ANIME ? new CustomAnimeParser(file, template)
                            : type == ParserType.MANGA ? CustomMangaParser.fromFile(file, type) : new ContentServiceParser(file, template);
                    if (parser != null) loaded.add(new Parser(parser, template));
                } catch (IOException e) {
                    Log.w(TAG, "Can't read " + file, e);
                }
            }
        }
        parsers = loaded;
        return loaded;
    }

    private static synchronized List<Parser> getParsers() {
        return parsers == null ? loadParsers() : parsers;
    }

    /** The site parsers (anime and manga), which the search goes through. */
    public static List<Parser> getContentParsers() {
        List<Parser> content = new ArrayList<>();
        for (Parser parser : getParsers()) {
            if (parser.getParserClass().getParserType() != ParserType.SERVICES) content.add(parser);
        }
        return content;
    }

    /** The parser whose title or folder is that name, or null. */
    public static Parser getParserByName(String name) {
        for (Parser parser : getParsers()) {
            if (name.equalsIgnoreCase(parser.getName()) || name.equalsIgnoreCase(parser.getParserClass().directoryName)) return parser;
        }
        return null;
    }

    /** The parser of a title's service (its parser id), or null. */
    public static Parser getParserByService(long service) {
        for (Parser parser : getParsers()) {
            if (parser.getParserClass().getParserId() == service) return parser;
        }
        return null;
    }

    /** The video host's parser whose host has that domain ("127.0.0.1:8080", "video.example"), or null. */
    public static Parser getVideoParser(String domain) {
        for (Parser parser : getParsers()) {
            if (parser.getParserClass().getParserType() == ParserType.SERVICES
                    && GULinks.getUrlHostNameSafe(parser.getParserClass().getHost()).equalsIgnoreCase(domain)) return parser;
        }
        return null;
    }
}
