/*
 * Adapts Callback so that onResult simply forwards the result to onComplete, which subclasses
 * implement.
 */
package com.rensavex.core.callback;

/**
 * 只需实现 onComplete 的 Callback
 */
public abstract class SimpleCallback<T> implements Callback<T> {

    public abstract void onComplete(T result);

    @Override
    public void onResult(T result) {
        onComplete(result);
    }
}
