package com.brivolio.theseafoodshack;

/**
 * A callback handed to dialogs and screens; the parameters depend on the caller.
 */
public abstract class MyDelegate {
    public abstract void execute(Object... params);
}
