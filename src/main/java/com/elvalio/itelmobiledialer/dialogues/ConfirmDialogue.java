package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;

/**
 * Asks the user to pick one of several numbers. Takes "Action" and the bundle "ListOfNumbers"
 * (serializable "PhoneList"); returns "Return Action" and "NumberPicked".
 */
public class ConfirmDialogue extends Activity { // GAP: chat
}
