package com.norvalia.model;

/**
 * Where the app keeps its files, under the name the operator adapters use; the values are
 * AppConfig's.
 */
public class StorageInfo extends AppConfig {
}
