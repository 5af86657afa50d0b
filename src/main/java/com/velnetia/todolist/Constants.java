package com.velnetia.todolist;

/**
 * Preference keys for the server addresses; each key is the name of the manifest meta-data entry
 * whose value is stored under it.
 */
public class Constants {

    public static final String QUREKA_URL = "QUREKA_URL";
    public static final String QUREKA_LITE_CREATIVES_URL = "QUREKA_LITE_CREATIVES_URL";
    public static final String QUREKA_LITE_BASE_URL = "QUREKA_LITE_BASE_URL";
    public static final String url = "url";
    public static final String url2 = "url2";
    public static final String urlFetchDates = "urlFetchDates";
    public static final String urlFetchByDates = "urlFetchByDates";
}
