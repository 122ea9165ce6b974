package com.norvalia.model;

/**
 * The app's settings under the name the receipt adapter uses; the values are AppConfig's.
 */
public class AppSettings extends AppConfig {
}
