/*
 * Fixed outbound URLs, all built on BaseUrl; HtmlHelper appends a term's link to TermPrefix.
 */
package com.evtero.techterms.helper;

public class Urls {

    private static final String BaseUrl = "https://links.example/ttd";

    public static final String TechTermsHome = BaseUrl + "/url/home";
    public static final String SharpenedHome = BaseUrl + "/url/sharpened";
    public static final String Contact = BaseUrl + "/url/contact";
    public static final String TermPrefix = BaseUrl + "/def/";
}
