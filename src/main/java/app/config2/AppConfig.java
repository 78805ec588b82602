/*
 * Shared singleton holding a mutable language setting that defaults to "Java".
 */
package app.config2;

public class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();
    /**
     * Public, so it can be written directly as well as through setLanguage.
     */
    public String language = "Java";

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
