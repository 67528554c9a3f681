/*
 * Holds one manga's detailed record as Gson reads it from JSON, with snake_case keys bound to
 * fields through SerializedName. String getters pass their field through NullSafe.orEmpty, and
 * list and nested-object getters substitute a new instance when the field is null; getDir is the
 * exception and returns the stored value. getUrl fills a configured template with dir and the
 * branch ids to build the manga's address.
 */
package com.welvovio.api.remanga.model.manga;

import com.welvovio.api.remanga.model.chapter.Branch;
import com.welvovio.api.remanga.model.data.Image;
import com.welvovio.api.remanga.model.info.AgeLimit;
import com.welvovio.api.remanga.model.info.Category;
import com.welvovio.api.remanga.model.info.Genre;
import com.welvovio.api.remanga.model.info.Publisher;
import com.welvovio.api.remanga.model.info.StartReading;
import com.welvovio.api.remanga.model.info.Status;
import com.welvovio.api.remanga.model.info.Type;
import com.welvovio.api.remanga.util.ApiConfig;
import com.welvovio.api.remanga.util.Checks;
import com.welvovio.api.remanga.util.Joiner;
import com.welvovio.api.remanga.util.NullSafe;
import com.welvovio.api.remanga.util.Replacer;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class MangaDetailedContent {
    /**
     * Starts as AgeLimit.ALL from the initializer, so an object made with the default constructor,
     * or parsed from JSON lacking age_limit, reports ALL until a value is set.
     */
    @SerializedName("age_limit")
    private AgeLimit ageLimit = AgeLimit.ALL;

    @SerializedName("another_name")
    private String anotherName;

    @SerializedName("avg_rating")
    private String avgRating;

    private List<Branch> branches;
    private List<Category> categories;

    @SerializedName("count_rating")
    private int countRating;

    private String description;
    private String dir;

    @SerializedName("en_name")
    private String enName;

    private List<Genre> genres;
    private int id;
    private Image img;

    @SerializedName("issue_year")
    private int issueYear;

    @SerializedName("newlate_id")
    private String newlateId;

    @SerializedName("newlate_title")
    private String newlateTitle;

    private List<Publisher> publishers;

    @SerializedName("rus_name")
    private String rusName;

    @SerializedName("start_reading")
    private StartReading startReading;

    private Status status;

    /**
     * Gson fills this from count_chapters, or from total_chapters when the JSON uses that key
     * instead; on writing, count_chapters is used.
     */
    @SerializedName(value = "count_chapters", alternate = {"total_chapters"})
    private int totalChapters;

    @SerializedName("total_views")
    private int totalViews;

    private Type type;

    public AgeLimit getAgeLimit() {
        return ageLimit;
    }

    public String getAnotherName() {
        return NullSafe.orEmpty(anotherName);
    }

    public String getAvgRating() {
        return NullSafe.orEmpty(avgRating);
    }

    /**
     * When branches is null, a new empty list is built on each call and never stored, so adding to
     * it changes nothing here. Otherwise the stored list itself is returned, and edits to it
     * change this object.
     */
    public List<Branch> getBranches() {
        return branches == null ? new ArrayList<>() : branches;
    }

    public List<Category> getCategories() {
        return categories == null ? new ArrayList<>() : categories;
    }

    public int getCountRating() {
        return countRating;
    }

    public String getDescription() {
        return NullSafe.orEmpty(description);
    }

    /**
     * Unlike the other string getters, this returns dir as stored, which may be null; getUrl needs
     * it set.
     */
    public String getDir() {
        return dir;
    }

    public String getEnName() {
        return NullSafe.orEmpty(enName);
    }

    public List<Genre> getGenres() {
        return genres == null ? new ArrayList<>() : genres;
    }

    public int getId() {
        return id;
    }

    /**
     * A missing image yields a fresh Image on every call, never saved to the field, so two calls
     * give distinct objects and changes to one are lost.
     */
    public Image getImg() {
        return img == null ? new Image() : img;
    }

    public int getIssueYear() {
        return issueYear;
    }

    public String getNewlateId() {
        return NullSafe.orEmpty(newlateId);
    }

    public String getNewlateTitle() {
        return NullSafe.orEmpty(newlateTitle);
    }

    public List<Publisher> getPublishers() {
        return publishers == null ? new ArrayList<>() : publishers;
    }

    public String getRusName() {
        return NullSafe.orEmpty(rusName);
    }

    public StartReading getStartReading() {
        return startReading == null ? new StartReading() : startReading;
    }

    /**
     * Same fallback as getImg: a null status gives a new Status each time, not kept.
     */
    public Status getStatus() {
        return status == null ? new Status() : status;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public int getTotalViews() {
        return totalViews;
    }

    public Type getType() {
        return type == null ? new Type() : type;
    }

    /**
     * Each branch adds branch_id=<id>, the pieces go to Joiner.join with & between them, and that
     * fills {branch} after dir has filled {dir}. For branches with ids 5 and 7 the branch part is
     * branch_id=5&branch_id=7; with no branches an empty list is joined.
     */
    public String getUrl() {
        List<String> branchIds = new ArrayList<>();

        for (Branch branch : getBranches()) {
            branchIds.add("branch_id=" + branch.getId());
        }

        String template = ApiConfig.getMangaUrlTemplate();

        // Replace {dir}.
        if (dir == null) {
            // dir is checked before any replacement, so a null value goes to Checks.throwNpe
            // before Replacer ever receives it.
            Checks.throwNpe();
        }
        template = Replacer.replace(template, "{dir}", dir, true);

        // Replace {branch}.
        template = Replacer.replace(template, "{branch}", Joiner.join(branchIds, "&"), true);

        return template;
    }

    /**
     * Setters store the reference as given, null included; the getters then apply their fallbacks
     * on read.
     */
    public void setAgeLimit(AgeLimit ageLimit) {
        this.ageLimit = ageLimit;
    }

    public void setAnotherName(String anotherName) {
        this.anotherName = anotherName;
    }

    public void setAvgRating(String avgRating) {
        this.avgRating = avgRating;
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setCountRating(int countRating) {
        this.countRating = countRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(Image img) {
        this.img = img;
    }

    public void setIssueYear(int issueYear) {
        this.issueYear = issueYear;
    }

    public void setNewlateId(String newlateId) {
        this.newlateId = newlateId;
    }

    public void setNewlateTitle(String newlateTitle) {
        this.newlateTitle = newlateTitle;
    }

    public void setPublishers(List<Publisher> publishers) {
        this.publishers = publishers;
    }

    public void setRusName(String rusName) {
        this.rusName = rusName;
    }

    public void setStartReading(StartReading startReading) {
        this.startReading = startReading;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTotalChapters(int totalChapters) {
        this.totalChapters = totalChapters;
    }

    public void setTotalViews(int totalViews) {
        this.totalViews = totalViews;
    }

    /**
     * Setting null here makes getType hand back a new Type on each later call.
     */
    public void setType(Type type) {
        this.type = type;
    }
}
