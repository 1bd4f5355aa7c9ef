/*
 * Abstract base; getLevelByProg returns "sh" unless a subclass overrides it.
 */
package com.quaneza.video.util;

/**
 * Runs shell commands; the program that runs them is the shell unless a subclass names another.
 */
public abstract class ExecProcess {

    public String getLevelByProg() {
        return "sh";
    }
}
