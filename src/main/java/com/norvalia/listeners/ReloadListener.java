/*
 * Single-method callback that tells a list screen to fetch its rows again.
 */
package com.norvalia.listeners;

/**
 * Asked to load its list again after a row was changed.
 */
public interface ReloadListener {
    void reload();
}
