/*
 * Pairs a fixed feature description with an enabled flag that the table toggles and the licence
 * generator reads when building its bit mask.
 */
package Licensing;

/**
 * One application feature of a license, and whether the license enables it.
 */
class Feature {

    private boolean enabled;
    private final String description;

    public Feature(boolean enabled, String description) {
        this.enabled = enabled;
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
