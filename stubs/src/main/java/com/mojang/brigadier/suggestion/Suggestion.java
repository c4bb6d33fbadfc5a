// Stand-in for brigadier's Suggestion: one tab-completion candidate for the word being typed.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
