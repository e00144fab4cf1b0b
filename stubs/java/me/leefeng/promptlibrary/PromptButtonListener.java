// Stand-in for the unserved library me.leefeng.promptlibrary, written for this app
// (only the members the app calls).
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
