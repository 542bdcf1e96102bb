/*
 * Stand-in for the Dark Sky Android weather library (com.johnhiott.darkskyandroidlib), which no
 * reachable registry serves: the request model the app fills and RequestBuilder sends.
 */
package com.johnhiott.darkskyandroidlib.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One forecast request: coordinates, units, language and the response blocks to leave out.
 */
public class Request {

    /**
     * The app stores a unit by its ordinal, with index 4 (AUTO) as the default, so the order of
     * these five values must not change.
     */
    public enum Units {
        US("us"),
        SI("si"),
        CA("ca"),
        UK("uk2"),
        AUTO("auto");

        private final String text;

        Units(String text) {
            this.text = text;
        }

        /**
         * The value of the service's "units" query parameter.
         */
        public String getText() {
            return text;
        }
    }

    /**
     * Languages of the forecast summaries. getText() is the lower-case ISO 639-1 code, which the
     * app compares with Locale.getLanguage() to pick the device's language.
     */
    public enum Language {
        ENGLISH("en"),
        ITALIAN("it"),
        GERMAN("de"),
        FRENCH("fr"),
        SPANISH("es"),
        RUSSIAN("ru"),
        PORTUGUESE("pt"),
        POLISH("pl"),
        DUTCH("nl"),
        SWEDISH("sv"),
        NORWEGIAN("nb"),
        DANISH("da"),
        FINNISH("fi"),
        CZECH("cs"),
        GREEK("el"),
        TURKISH("tr"),
        UKRAINIAN("uk"),
        HUNGARIAN("hu"),
        CROATIAN("hr"),
        CHINESE("zh"),
        JAPANESE("ja"),
        ARABIC("ar");

        private final String text;

        Language(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Response blocks that can be excluded; getText() is the name the service's "exclude"
     * parameter takes.
     */
    public enum Block {
        CURRENTLY("currently"),
        MINUTELY("minutely"),
        HOURLY("hourly"),
        DAILY("daily"),
        ALERTS("alerts"),
        FLAGS("flags");

        private final String text;

        Block(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private String lat;
    private String lng;
    private Units units = Units.AUTO;
    private Language language = Language.ENGLISH;
    private final List<Block> excludeBlocks = new ArrayList<>();

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    /**
     * Adding a block twice excludes it once.
     */
    public void addExcludeBlock(Block block) {
        if (!excludeBlocks.contains(block)) {
            excludeBlocks.add(block);
        }
    }

    public void removeExcludeBlock(Block block) {
        excludeBlocks.remove(block);
    }

    /**
     * The excluded blocks as the service's comma list, or null when none is excluded so that the
     * parameter is left out of the request.
     */
    public String getExcludeBlocks() {
        if (excludeBlocks.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Block block : excludeBlocks) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(block.getText());
        }
        return builder.toString();
    }
}
