/*
 * Holds one result object for each of the six downloaded documents: home, presentation, events,
 * directory, offers and news. Each is read and replaced through its own getter and setter.
 */
package com.torlarix.gicatapp.model;

/**
 * A plain container: it does no loading or checking, and a field stays null until it is set.
 */
public class TorlarixData {
    
    private HomeResult homeResult;
    private PresentationResult presentationResult;
    private EventsResult eventsResult;
    private DirectoryResult directoryResult;
    private OffersResult offersResult;
    private NewsResult newsResult;
    
    public HomeResult getHomeResult() {
        return homeResult;
    }
    
    public void setHomeResult(HomeResult homeResult) {
        this.homeResult = homeResult;
    }
    
    public PresentationResult getPresentationResult() {
        return presentationResult;
    }
    
    public void setPresentationResult(PresentationResult presentationResult) {
        this.presentationResult = presentationResult;
    }
    
    public EventsResult getEventsResult() {
        return eventsResult;
    }
    
    public void setEventsResult(EventsResult eventsResult) {
        this.eventsResult = eventsResult;
    }
    
    public DirectoryResult getDirectoryResult() {
        return directoryResult;
    }
    
    public void setDirectoryResult(DirectoryResult directoryResult) {
        this.directoryResult = directoryResult;
    }
    
    public OffersResult getOffersResult() {
        return offersResult;
    }
    
    public void setOffersResult(OffersResult offersResult) {
        this.offersResult = offersResult;
    }
    
    public NewsResult getNewsResult() {
        return newsResult;
    }
    
    public void setNewsResult(NewsResult newsResult) {
        this.newsResult = newsResult;
    }
    
    /**
     * Leaves all six results null so they can be filled one at a time through the setters.
     */
    public TorlarixData() {
    }
    
    /**
     * Arguments follow the field order: home, presentation, events, directory, offers, news.
     * Swapping two of the same position does not compile, since each has a distinct type.
     */
    public TorlarixData(HomeResult hr, PresentationResult pr, EventsResult er, DirectoryResult dr, OffersResult or, NewsResult nr) {
        homeResult = hr;
        presentationResult = pr;
        eventsResult = er;
        directoryResult = dr;
        offersResult = or;
        newsResult = nr;
    }
    
}
