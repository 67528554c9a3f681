/*
 * Mutable record for one anime title as parsed from a source site. It holds metadata strings,
 * lists of studios, genres and tags, and a naturally ordered map of seasons; seasons hold
 * translations, which hold episodes. Setters mark the item as modified, and some first clean their
 * input as HTML. Setting the anime link derives ahash, which subclasses pass on to the seasons,
 * translations and episodes they create through the abstract factory methods. Static helpers turn
 * comma-separated genre codes into MangaGenre values and find an episode across the whole season
 * tree by its link directory.
 */
package com.welvovio.nigmax.core.items.anime;

import com.welvovio.nigmax.core.items.AlphanumComparator;
import com.welvovio.nigmax.core.items.ContentType;
import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.items.manga.MangaGenre;
import com.welvovio.nigmax.core.parser.BasicParser;
import com.welvovio.nigmax.core.utils.GUEnum;
import com.welvovio.nigmax.core.utils.GUFiles;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class BaseAnimeItem {

    /**
     * Orders episodes by their Long date; a null date on either side throws NullPointerException.
     */
    public static final Comparator<BaseEpisodeItem> episodesComparatorByDate = (o1, o2) -> o1.date.compareTo(o2.date);
    /**
     * Compares titles with AlphanumComparator.compareStrings rather than String.compareTo.
     */
    public static final Comparator<BaseEpisodeItem> episodesComparatorByNature = (o1, o2) -> AlphanumComparator.compareStrings(o1.title, o2.title);
    public static final Comparator<BaseSimpleItem> simpleItemComparatorByNature = (o1, o2) -> AlphanumComparator.compareStrings(o1.title, o2.title);
    /**
     * The intersection cast makes the lambda Serializable, so TreeMaps built with it, such as
     * Seasons and each translation's episodes, can be serialized along with their comparator.
     */
    public static final Comparator<String> mapComparatorByNature = (Comparator<String> & Serializable) (o1, o2) -> AlphanumComparator.compareStrings(o1, o2);

    // Общая часть с мангой
    public long id = Long.MAX_VALUE;
    public long parserId;   // ID парсера, который создал данный класс
    /**
     * ahash has no initial value and stays null until setAnimeLink runs.
     */
    public String   ParserTitle     = "", // Имя парсера, который создал данный класс
            parserUri,            // Ссылка на сам парсер, который разбирал аниме
            Tag             = "", // Поле, которое можно использовать по усмотрению.

            Directory       = "", // Папка закачки на устройстве, каталог в файловой системе.
            ImageLink       = "", // Ссылка на изображение
            ahash; // Хэш от ссылки на аниме

    /**
     * Set to true by most setters; setDirectory does not touch it, and nothing here resets it.
     */
    protected boolean       modify = false; // Были ли произведены модификации в экземпляре.

    private boolean redirected = false;

    public boolean isRedirected() {
        return redirected;
    }

    /**
     * A redirect change also counts as a modification.
     */
    public void setRedirected(boolean redirected) {
        this.redirected = redirected;
        modify = true;
    }

    /**
     * Replaces Tags with the comma-separated parts without trimming them. "a, b" gives "a" and "
     * b", and an empty string gives one empty tag. A null value throws NullPointerException.
     */
    public void setTagsLine(String fromSpValue) {
        Tags.clear();
        String[] parts = fromSpValue.split(",");
        for(int i=0;i<parts.length;i++) {
            Tags.add(parts[i]);
        }
        modify = true;
    }

    /**
     * Private so that it changes only through setAnimeLink, which keeps ahash in step with it.
     */
    private String AnimeLink    = ""; // Ссылка на аниме
    public String Uniq            = "";
    public long StartDate = 0L; // Дата добавления или закачки если из файла
    public long LastUpdate = 0L; // Дата последнего обновления(открытие)

    public String             Title               = "",
            AdditionalTitle     = "";

    public int Mature  = 0; // Содержит сцены, деликатные для зрителей младше 18 лет (1 - да|0 - нет)
    public int Censored = 0;// Мозаика 1 да | 0 нет
    public int Subtitles = 0;// Субтитры
    public enum AnimeStatusKind {
        UNKNOWN,
        ONGOING,
        COMPLETE,
        SINGLE,
        OVA,
        ONA,
        LICENSED,
        EMPTY
    }

    public String Author = "";        // Автор/Режиссер
    public String Description = "";   // Краткое описание
    public String EpisodesAired = "", // Вышло серий
            NextEpisodeAt = "", // Дата выхода следующей серии
            Season = ""; // Сезон + год (Лето 2014)
    public String Language = ""; // Язык
    public String Country = ""; // Страна
    public ArrayList<String>
            Studios = new ArrayList<String>(),
            Producers = new ArrayList<String>(),
            Dubbers = new ArrayList<String>(); // Голосовой дубляж
    public String ProductionYear = ""; // Год выхода
    public String AirDate = ""; // Даты выхода
    public String Related = ""; // Другие сезоны или связанные аниме
    public String EpisodeLength = ""; // Длина Серии (минуты. или время если фильм или ова)
    public String EpisodesCount = ""; // Количество общее эпизодов
    public String EpisodesFromPageLink;

    public int       Rating              = 0;

    /**
     * Keyed by season name through mapComparatorByNature and created in the constructor, so it is
     * non-null unless replaced.
     */
    public TreeMap<String, BaseSeasonItem> Seasons;
    private AnimeStatusKind Status = AnimeStatusKind.UNKNOWN;

    private ContentType AnimeContentType = ContentType.UNKNOWN;
    private String AnimeError = ""; // Сообщение об ошибке
    public ArrayList<MangaGenre> GenreList = new ArrayList<MangaGenre>();
    public ArrayList<String> Tags = new ArrayList<String>();

    public AnimeStatusKind getStatus() {
        return Status;
    }

    public ContentType getContentType() {
        return AnimeContentType;
    }

    public String getError() {
        return AnimeError;
    }

    public String getAnimeLink() {
        return AnimeLink;
    }

    public BaseAnimeItem(){
        Seasons = new TreeMap<String, BaseSeasonItem>(BaseAnimeItem.mapComparatorByNature);
    }

    public String getTitle() {
        return Title;
    }

    public String getAdditionalTitle() {
        return AdditionalTitle;
    }

    public String getUniq() {
        return Uniq;
    }

    public String getAhash() {
        return ahash;
    }

    public String getAuthor() {
        return Author;
    }

    public String getDescription() {
        return Description;
    }

    public String getDirectory() {
        return Directory;
    }

    public void setDirectory(String dir) {
        Directory = dir;
    }

    public String getImageLink() {
        return ImageLink;
    }

    public String getEpisodesAired() {
        return EpisodesAired;
    }

    public String getNextEpisodeAt() {
        return NextEpisodeAt;
    }

    public String getSeason() {
        return Season;
    }

    public String getLanguage() {
        return Language;
    }

    public String getCountry() {
        return Country;
    }

    public ArrayList<String> getStudios() {
        return Studios;
    }

    public ArrayList<String> getProducers() {
        return Producers;
    }

    public ArrayList<String> getDubbers() {
        return Dubbers;
    }

    public String getProductionYear() {
        return ProductionYear;
    }

    public String getAirDate() {
        return AirDate;
    }

    public String getRelated() {
        return Related;
    }

    public String getEpisodeLength() {
        return EpisodeLength;
    }

    public String getEpisodesCount() {
        return EpisodesCount;
    }

    public String getEpisodesFromPageLink() {
        return EpisodesFromPageLink;
    }

    public int getMature() {
        return Mature;
    }

    public int getCensored() {
        return Censored;
    }

    public int getSubtitles() {
        return Subtitles;
    }

    public int getRating() {
        return Rating;
    }

    public ArrayList<MangaGenre> getGenreList() {
        return GenreList;
    }

    public TreeMap<String, BaseSeasonItem> getSeasons() {
        return Seasons;
    }

    public ArrayList<String> getTags() {
        return Tags;
    }

    /**
     * Anime-level text goes through BasicParser.htmlToText, unlike BaseEpisodeItem, which uses its
     * own conversion.
     */
    protected String getFromHtml(String a) {
        return BasicParser.htmlToText(a);
    }

    /**
     * Factory hooks: each subclass returns its own season, translation, episode and simple item
     * types.
     */
    public abstract BaseSeasonItem createSeasonItem();

    public abstract BaseTranslationItem createTranslationItem();

    public abstract BaseEpisodeItem createEpisodeItem();

    public abstract BaseSimpleItem createSimpleItem();

    /**
     * A null title is ignored and leaves modify unchanged.
     */
    public void setTitle(String a) {
        if (a == null) return;
        Title = getFromHtml(a);
        modify = true;
    }

    public void setDescription(String a) {
        if (a == null)
            return;
        Description = getFromHtml(a);
        modify = true;
    }

    /**
     * Unlike setTitle, these plain setters store the value as given, null included.
     */
    public void setImageLink(String a) {
        ImageLink = a;
        modify = true;
    }

    public void setEpisodesAired(String a) {
        EpisodesAired = a;
        modify = true;
    }

    public void setNextEpisodeAt(String a) {
        NextEpisodeAt = a;
        modify = true;
    }

    public void setSeason(String a) {
        Season = a;
        modify = true;
    }

    /**
     * The comparison uses the old AnimeLink, so it must run before the assignment. The hash is
     * computed on the first call, when ahash is null, and again only when the link changes;
     * setting the same link twice keeps the existing hash.
     */
    public void setAnimeLink(String a) {
        if (ahash == null || !AnimeLink.equals(a)) {
            ahash = HashHelper.getAHash2(a);
        }
        AnimeLink = a;
        modify = true;
    }

    public void setUniq(String a) {
        Uniq = a;
        modify = true;
    }

    public void setStartDate(Long a) {
        StartDate = a;
        modify = true;
    }

    public void setLastUpdate(Long a) {
        LastUpdate = a;
        modify = true;
    }

    public void setRating(Integer a) {
        Rating = a;
        modify = true;
    }

    /**
     * Maps the integer to a status through GUEnum.get; the enum overload below stores the value
     * directly.
     */
    public void setStatus(Integer a) {
        Status = GUEnum.get(AnimeStatusKind.class, a);
        modify = true;
    }

    public void setStatus(AnimeStatusKind value) {
        Status = value;
        modify = true;
    }

    public void setContentType(Integer a) {
        AnimeContentType = GUEnum.get(ContentType.class, a);
        modify = true;
    }

    public void setContentType(ContentType value) {
        AnimeContentType = value;
        modify = true;
    }

    public void setError(String a) {
        AnimeError = a;
        modify = true;
    }

    /**
     * Rebuilds GenreList from codes and marks the item modified even if the list comes out the
     * same.
     */
    public void setGenreLine(String fromSpValue) {
        setGenresListFromStr(GenreList, fromSpValue);
        modify = true;
    }

    /**
     * Clears target first, then adds one genre per comma-separated code, skipping codes that don't
     * resolve and repeats. For example, "2, 5,x,2" yields the genres at index 2 and 5, provided
     * MangaGenre has at least six values: "x" fails to parse and the second 2 is a duplicate.
     */
    public static void setGenresListFromStr(ArrayList<MangaGenre> target, String fromSpValue) {
        target.clear();
        String[] parts = fromSpValue.split(",");

        for(int i=0;i<parts.length;i++) {
            MangaGenre genreByStringCode = getMangaGenreFromString(parts[i]);
            if(genreByStringCode != null && !target.contains(genreByStringCode)) {
                target.add(genreByStringCode);
            }
        }
    }

    /**
     * Only a new, non-null genre is added and marks the item modified; duplicates are found with
     * indexOf, that is, with equals.
     */
    public void addGenre(MangaGenre sg) {
        if (sg != null && GenreList.indexOf(sg) < 0) {
            GenreList.add(sg);
            modify = true;
        }
    }

    /**
     * Deletes the item's download directory through GUFiles.
     */
    public void Remove() {
        GUFiles.deleteDirectory(new File(Directory));
    }

    /**
     * Delegates to getEpisodesFromList over every season; the match is made on episodeLinkDir.
     */
    public BaseEpisodeItem getEpisodeBy(String seasonUniq, String episodeLinkDir, String TranslationUniq) {
        return getEpisodesFromList(Seasons, episodeLinkDir, TranslationUniq);
    }

    /**
     * Treats the value as a MangaGenre ordinal: it is trimmed, parsed as an integer, and used only
     * when 0 <= n < values().length. " 3 " gives values()[3]; "-1", an index past the end, or
     * "abc" gives null. A null value throws NullPointerException.
     */
    public static MangaGenre getMangaGenreFromString(String value) {
        MangaGenre target = null;
        String testLowerValue = value.toLowerCase().trim();
        try {
            int tgInt = Integer.parseInt(testLowerValue);
            if (tgInt >= 0 && tgInt < MangaGenre.values().length) {
                target = MangaGenre.values()[tgInt];
            }
        } catch (NumberFormatException xp) {
            // NOP
        }
        return target;
    }


    // Searches all seasons and translations for the episode with the given link directory
    private static BaseEpisodeItem getEpisodesFromList(TreeMap<String, BaseSeasonItem> seasons, String episodeLinkDir, String TranslationUniq) {
        // Seasons and translations are walked in their map order, so the first match in that order
        // is returned.
        for(Map.Entry<String, BaseSeasonItem> seasonItemEntry: seasons.entrySet()) {
            BaseSeasonItem season = seasonItemEntry.getValue();

                Iterator<Map.Entry<String, BaseTranslationItem>> translationsIterator = season.getTranslations().entrySet().iterator();
                while(translationsIterator.hasNext()) {
                    BaseTranslationItem translation = translationsIterator.next().getValue();
                        for(Map.Entry<String, BaseEpisodeItem> episodeItemEntry: translation.getEpisodes().entrySet()) {
                            BaseEpisodeItem episode = episodeItemEntry.getValue();
                            // episode.linkDir is the receiver, so a null episodeLinkDir never
                            // matches.
                            if(episode.linkDir.equals(episodeLinkDir)) {
                                return episode;
                            }
                        }
                }

        }
        // null when no episode in any season has that linkDir.
        return null;
    }
}
