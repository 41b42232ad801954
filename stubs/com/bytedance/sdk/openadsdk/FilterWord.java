/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): one dislike reason,
 * possibly with second-level options. Called members only.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class FilterWord {

    private final String name;
    private final List<FilterWord> options;

    public FilterWord(String name, List<FilterWord> options) {
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public boolean hasSecondOptions() {
        return options != null && !options.isEmpty();
    }
}
