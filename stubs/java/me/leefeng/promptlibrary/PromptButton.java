// Stand-in for the unserved library me.leefeng.promptlibrary, written for this app
// (only the members the app calls).
package me.leefeng.promptlibrary;

public class PromptButton {
    final String text;
    final PromptButtonListener listener;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
