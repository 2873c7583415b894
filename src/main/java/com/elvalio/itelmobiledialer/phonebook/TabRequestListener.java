package com.elvalio.itelmobiledialer.phonebook;

/**
 * Implemented by the activity that hosts ContactsFragment.
 */
public interface TabRequestListener {
}
