/*
 * Snapshot of the two display preferences. equals and hashCode both cover the invert flag and the
 * text size, so two snapshots from SettingsHelper.getCurrentSettings are equal exactly when both
 * values match.
 */
package com.evtero.techterms.helper;

public class Settings {
    public boolean shouldInvertColors;
    public SettingsHelper.TextSize textSize;

    public Settings(boolean shouldInvertColors, SettingsHelper.TextSize textSize) {
        this.shouldInvertColors = shouldInvertColors;
        this.textSize = textSize;
    }

    public boolean isShouldInvertColors() {
        return shouldInvertColors;
    }

    public void setShouldInvertColors(boolean shouldInvertColors) {
        this.shouldInvertColors = shouldInvertColors;
    }

    public SettingsHelper.TextSize getTextSize() {
        return textSize;
    }

    public void setTextSize(SettingsHelper.TextSize textSize) {
        this.textSize = textSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Settings settings = (Settings) o;

        if (shouldInvertColors != settings.shouldInvertColors) return false;
        // Enum constants are singletons, so == compares them correctly and also treats two null
        // sizes as equal.
        return textSize == settings.textSize;
    }

    @Override
    public int hashCode() {
        // The flag gives 1 or 0, which is multiplied by 31 and added to the size's hash; a null
        // size adds 0.
        int result = (shouldInvertColors ? 1 : 0);
        result = 31 * result + (textSize != null ? textSize.hashCode() : 0);
        return result;
    }
}
