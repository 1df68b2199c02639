package com.dralavo.aceablede_android.version;

/** App version checks; it holds no data yet. */
public class VersionManager {
}
