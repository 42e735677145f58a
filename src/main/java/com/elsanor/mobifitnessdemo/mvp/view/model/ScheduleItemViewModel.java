/*
 * Mutable display state for one schedule row: text columns, status flags and optional colours and
 * icons, plus the id of the entry it was built from. Only sourceId is set by the constructor.
 * Every other field keeps its Java default until a setter runs: null for strings and the boxed
 * colours, false for flags and 0 for ints.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

public class ScheduleItemViewModel {

    private String time;
    private String title;
    private String room;
    private String trainer;
    private boolean isNew;
    /**
     * Id of the schedule entry this row stands for, and the only value required at construction.
     */
    private long sourceId;
    private String change;
    /**
     * Kept apart from change, so the icon can be shown or hidden whatever the change text is.
     */
    private boolean isChangeIconShown;
    private boolean isCommercial;
    private boolean isFavorite;
    private boolean isPreEntry;
    private boolean isTrial;
    private boolean isPopular;
    /**
     * Boxed so that null can mean no favourite colour was set, unlike addFavoriteIconColor, which
     * reads 0 until set.
     */
    private Integer favouriteColor;
    private boolean showAddFavourites;
    /**
     * Reads 0 until setAddFavoriteIcon is called.
     */
    private int addFavoriteIcon;
    /**
     * Boxed like favouriteColor, so null means no line colour was set.
     */
    private Integer lineColor;
    private int addFavoriteIconColor;

    public ScheduleItemViewModel(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public boolean isChangeIconShown() {
        return isChangeIconShown;
    }

    public void setChangeIconShown(boolean changeIconShown) {
        isChangeIconShown = changeIconShown;
    }

    public boolean isCommercial() {
        return isCommercial;
    }

    public void setCommercial(boolean commercial) {
        isCommercial = commercial;
    }

    public boolean isPreEntry() {
        return isPreEntry;
    }

    public void setPreEntry(boolean preEntry) {
        isPreEntry = preEntry;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    public boolean isPopular() {
        return isPopular;
    }

    public void setPopular(boolean popular) {
        isPopular = popular;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public Integer getFavouriteColor() {
        return favouriteColor;
    }

    /**
     * Writes favouriteColor and pairs with getFavouriteColor, despite the different spelling.
     */
    public void setFavoriteColor(Integer favouriteColor) {
        this.favouriteColor = favouriteColor;
    }

    public boolean isShowAddFavourites() {
        return showAddFavourites;
    }

    /**
     * Set separately from isFavorite, so whether the add action shows does not follow from the
     * favourite flag.
     */
    public void setShowAddFavourites(boolean showAddFavourites) {
        this.showAddFavourites = showAddFavourites;
    }

    public int getAddFavoriteIcon() {
        return addFavoriteIcon;
    }

    public void setAddFavoriteIcon(int addFavoriteIcon) {
        this.addFavoriteIcon = addFavoriteIcon;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public void setLineColor(Integer lineColor) {
        this.lineColor = lineColor;
    }

    public int getAddFavoriteIconColor() {
        return addFavoriteIconColor;
    }

    public void setAddFavoriteIconColor(int addFavoriteIconColor) {
        this.addFavoriteIconColor = addFavoriteIconColor;
    }

}
