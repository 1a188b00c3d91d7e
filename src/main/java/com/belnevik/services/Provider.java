package com.belnevik.services;

/**
 * Achievements.
 */
public interface Provider {
}
