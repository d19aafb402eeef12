package com.smart.data;

/**
 * Entry of the event sellers dictionary. The app only loads and caches the list and reads none
 * of its values.
 */
public class CEventSeller {
}
