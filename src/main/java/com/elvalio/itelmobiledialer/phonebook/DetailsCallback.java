package com.elvalio.itelmobiledialer.phonebook;

/**
 * Implemented by the activity that hosts ContactsFragment: it shows a picked contact's details.
 */
public interface DetailsCallback {
}
