package be.lorrifen.letsgo.section.enums;

import java.io.Serializable;

/**
 * Enum constants serialize by name, so renaming a constant breaks values already stored or passed
 * between components.
 */
public enum AppSection implements Serializable{
    /**
     * the first page
     */
    HOME,
    /**
     * Events created by organisation
     */
    EVENTS,
    /**
     * Places from the city
     */
    PLACES,
    /**
     * Remarkable info from the city
     */
    TOURISM,
    /**
     * News
     */
    NEWS,
    /**
     * Services from the city
     */
    MY_TOWN,
    /**
     * Notifications preferences
     */
    NOTIFICATIONS,
    /**
     * used when we don't know where we are
     */
    UNKNOWN
}
