package com.belnevik.services;

/**
 * Leaderboards.
 */
public interface Reporter {
}
