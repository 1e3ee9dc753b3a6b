/*
 * Immutable record of one app entry's display fields (name, description, links, category, label,
 * visibility, ordering and ranking), copied once from a RuleInput; every field is a reference type
 * and may be null.
 */
package unnamed;

public final class AppInfo {
    public final CategoryInfo category;
    public final Boolean featured;
    public final String iconUrl;
    public final String label;
    public final String name;
    public final Integer order;
    public final Integer rank;
    public final Boolean sponsored;
    public final String url;
    public final Boolean visible;
    public final String description;

    /**
     * Each field is cast from the matching RuleInput field, so a source value of another type
     * throws ClassCastException here.
     */
    public AppInfo(RuleInput ruleInput) {
        this.name = (String) ruleInput.name;
        this.description = (String) ruleInput.description;
        this.url = (String) ruleInput.url;
        this.iconUrl = (String) ruleInput.iconUrl;
        this.category = (CategoryInfo) ruleInput.category;
        this.label = (String) ruleInput.label;
        this.visible = (Boolean) ruleInput.visible;
        this.featured = (Boolean) ruleInput.featured;
        this.sponsored = (Boolean) ruleInput.sponsored;
        this.order = (Integer) ruleInput.order;
        this.rank = (Integer) ruleInput.rank;
    }
}
